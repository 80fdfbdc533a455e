package app.core;

import android.app.Activity;

/**
 * STAND-IN for the app-store rating prompt (store review flow, a host that can't be had here).
 * It reads and clears the stored "rating pending" mark, and never prompts: no store is asked.
 */
public class RateAppManager {
    private static final RateAppManager instance = new RateAppManager();
    private boolean ratePending;

    public static RateAppManager getInstance() {
        return instance;
    }

    public void loadState() {
        ratePending = PreferenceStore.INSTANCE.getBooleanValue("rate_app_pending", false);
    }

    public void tryShowRateDialog(Activity activity) {
        VwcLogger.debug("RateAppManager", "rating pending: " + ratePending);
    }

    public void showRateDialogIfNeeded(Activity activity) {
        tryShowRateDialog(activity);
    }

    public void onRateResult(int resultCode, Activity activity) {
        ratePending = false;
        PreferenceStore.INSTANCE.setBoolean("rate_app_pending", false);
    }
}

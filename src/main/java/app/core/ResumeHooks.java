package app.core;

import android.app.Activity;

/**
 * Hook that the drawer home (de.daldazo.avacar.ui.MainActivity) runs at the end of its onResume,
 * after its own dialogs were offered. No file of the app adds work to it.
 */
public final class ResumeHooks {

    private ResumeHooks() {
    }

    public static void onResume(Activity activity) {
    }
}

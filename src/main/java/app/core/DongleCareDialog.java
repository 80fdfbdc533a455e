/*
 * Shows a one-time, non-cancelable notice about dongle care after a first install. Its state lives
 * in three PreferenceStore flags: "is_app_first_install" gates the dialog,
 * "dongle_care_info_called" decides whether the activity window stops taking touches, and
 * "dongle_care_info_shown" keeps the notice from showing again once the user confirms.
 */
package app.core;

import android.content.DialogInterface;

import de.daldazo.vwconnect.R;

public final class DongleCareDialog {

    private final ToolbarActivity activity;
    private final String TAG;

    public DongleCareDialog(ToolbarActivity activity) {
        super();
        this.activity = activity;
        this.TAG = DongleCareDialog.class.getSimpleName();
    }


    public final ToolbarActivity getActivity() {
        return this.activity;
    }

    public final void showIfNeeded() {
        // Both conditions must hold: the first-install flag is true (default false) and the notice
        // was not yet confirmed. Otherwise nothing is built or shown.
        if ((app.core.PreferenceStore.INSTANCE.getBooleanWithDefault("is_app_first_install", false)) && (!app.core.PreferenceStore.INSTANCE.getBooleanValue("dongle_care_info_shown", false))) {
            if (app.core.PreferenceStore.INSTANCE.getBooleanValue("dongle_care_info_called", false)) {
                // Block touches on the activity while the dialog is pending
                this.activity.getWindow().setFlags(16, 16);
            }
            app.core.DialogBuilder dialog = new app.core.DialogBuilder(activity);
            String string = this.activity.getString(R.string.dongle_care_popup_header);
            dialog.setTitle(string);
            dialog.setMessage(this.activity.getString(R.string.dongle_care_popup_message));
            dialog.setCancelable(false);
            // The OK button is the only way out because cancel is disabled. It resets the called
            // flag, marks the notice shown, and restores touches before dismissing.
            dialog.setPositiveButton(R.string.OK,
                    (DialogInterface dialog2, int which) -> {
                        PreferenceStore.INSTANCE.setBoolean("dongle_care_info_called", false);
                        PreferenceStore.INSTANCE.setBoolean("dongle_care_info_shown", true);
                        // Re-enable touches on the activity
                        getActivity().getWindow().clearFlags(16);
                        dialog2.dismiss();
                    });
            dialog.setTag(this.TAG);
            dialog.show();
        }
    }
}

/*
 * Tells the user that profile fields needed for service-partner contact are missing, and offers
 * one OK button that opens the profile screen. The caller builds it around an Activity and calls
 * showIncompleteProfileDialog(). That same activity is used for the destination checks, the dialog
 * itself and the later navigation.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.DialogInterface;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;

public final class ProfileIncompleteDialog {
    private final Activity activity;

    public final Activity getActivity() {
        return this.activity;
    }

    public ProfileIncompleteDialog(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final void showIncompleteProfileDialog() {
        // Shows nothing unless service-partner contact (SLI) is available and freemium is disabled. It also shows
        // nothing while either of the two screens checked below is the current destination.
        if (Feature.SLI.checkConditions() && !FreemiumManager.getInstance().isFreemiumEnabled()) {
            if (!DestinationDialogCheck.canShow(this.activity, R.id.more_settings_weid_profile) && !DestinationDialogCheck.canShow(this.activity, R.id.more_overview)) {
                DialogBuilder dialog = new DialogBuilder(this.activity);
                dialog.setMessage(R.string.not_all_fields_filled_for_sp_contact);
                dialog.setTitle(R.string.not_all_fields_filled_for_sp_contact_title);
                // The listener forwards to the static onOkClicked with the enclosing instance,
                // which supplies the activity to navigate from.
                dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        ProfileIncompleteDialog.onOkClicked(ProfileIncompleteDialog.this, dialogInterface, i);
                    }
                });
                // With cancelling turned off, the OK button is the way out the dialog offers.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    // Opens the profile screen when the dialog is confirmed.
    private static final void onOkClicked(ProfileIncompleteDialog this$0, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Only the activity is passed on; the other arguments are left null and 0.
        ProfileNavigation.openProfileScreen(this$0.activity, null, null, 0);
    }
}

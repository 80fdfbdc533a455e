/*
 * Shows two independent dialogs for an activity: a one-time GPS exploration consent prompt, and a
 * location-services hint. Both are gated by flags in the shared PreferenceStore singleton. Each
 * dialog's handle is kept in a field so that repeated calls can detect or replace an open dialog,
 * and button handlers clear that field. The consent prompt records the user's choice, whether
 * accept or decline, and marks itself as shown, so it never appears again. The hint can be
 * suppressed permanently through its "do not show anymore" button.
 */
package app.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import de.daldazo.vwconnect.R;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class LocationPermissionDialog {
    private final ToolbarActivity activity;
    private Dialog gpsDialog;
    /**
     * The click handlers write this same key as a literal, so both must change together.
     */
    private final String gpsPopupShownKey = "is_gps_popup_shown";
    private Dialog locationServicesDialog;
    private final String tag;

    public LocationPermissionDialog(ToolbarActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.tag = LocationPermissionDialog.class.getSimpleName();
    }

    public final ToolbarActivity getActivity() {
        return this.activity;
    }

    public final void checkAndShowGpsPopup() {
        // Calls made while the prompt is already on screen do nothing, which prevents stacked
        // duplicates.
        Dialog dialog = this.gpsDialog;
        if (dialog == null || !dialog.isShowing()) {
            long currentTimeMillis = System.currentTimeMillis();
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
            long onboardingFinishedAt = preferenceStore.getLongWithDefault("finish_onBoard_TimeStamp", 0L);
            long millis = TimeUnit.DAYS.toMillis(1L);
            long lastUpdateAt = preferenceStore.getLongWithDefault("last_update_timestamp", 0L);
            boolean recentlyUpdated = currentTimeMillis - lastUpdateAt < millis;
            // Requires trip GPS recording (which defaults to on) and one of two timing conditions:
            // at least a day since onboarding, or an update within the last day. For example,
            // onboarding at time T checked at T+2 days passes. A missing onboarding timestamp
            // reads as 0, so the check always passes.
            if (preferenceStore.getBooleanValue("settings_record_gps_during_trip", true) && (currentTimeMillis - onboardingFinishedAt >= millis || recentlyUpdated)) {
                boolean popupShown = preferenceStore.getBoolean(this.gpsPopupShownKey);
                boolean gpsAllowed = preferenceStore.getBoolean("settings_settings_is_exploration_gps_allowed");
                if (!popupShown && !gpsAllowed) {
                    showGpsPopup();
                }
            }
        }
    }

    private final void showGpsPopup() {
        DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
        ((AlertDialogWrapper) dialogBuilder.setTitle(R.string.settings_exploration_gps_popup_title))
                .setItemEnabled(R.drawable.mychallenges_gps, true)
                .setMessage(R.string.settings_exploration_gps_popup_description)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        LocationPermissionDialog.onGpsAccepted(LocationPermissionDialog.this, dialogInterface, i);
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        LocationPermissionDialog.onGpsDeclined(LocationPermissionDialog.this, dialogInterface, i);
                    }
                })
                .setCancelable(false);
        // The dialog is not cancelable, so it can only be closed through one of its two buttons,
        // each of which records a decision.
        this.gpsDialog = dialogBuilder.show();
    }

    /**
     * Grants exploration GPS and marks the prompt as shown before dismissing, then drops the
     * handle so a later check can evaluate again.
     */
    private static final void onGpsAccepted(LocationPermissionDialog this$0, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        preferenceStore.setBoolean("settings_settings_is_exploration_gps_allowed", true);
        preferenceStore.setBoolean("is_gps_popup_shown", true);
        dialog.dismiss();
        this$0.gpsDialog = null;
    }

    /**
     * Declining also marks the prompt as shown, so checkAndShowGpsPopup will not offer it again.
     */
    private static final void onGpsDeclined(LocationPermissionDialog this$0, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        preferenceStore.setBoolean("settings_settings_is_exploration_gps_allowed", false);
        preferenceStore.setBoolean("is_gps_popup_shown", true);
        dialog.dismiss();
        this$0.gpsDialog = null;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void showLocationServicesInfo() {
        // Any previous hint is dismissed first, even when no new one is shown, so at most one hint
        // is tracked at a time.
        Dialog dialog = this.locationServicesDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        boolean booleanWithDefault = PreferenceStore.INSTANCE.getBooleanWithDefault("location_services_show_no_more", false);
        // Nothing is shown when the helper reports location mode on, or when the user has opted
        // out.
        if (LocationHelper.isLocationModeOn(this.activity) || booleanWithDefault) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
        dialogBuilder.setTitle(R.string.location_services_info_title);
        dialogBuilder.setMessage(R.string.location_services_info_description);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(R.string.location_services_info_do_not_show_anymore, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                LocationPermissionDialog.onDoNotShowAgain(LocationPermissionDialog.this, dialogInterface, i);
            }
        });
        dialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                LocationPermissionDialog.onOpenLocationSettings(LocationPermissionDialog.this, dialogInterface, i);
            }
        });
        this.locationServicesDialog = dialogBuilder.show();
    }

    /**
     * Persists the opt-out that showLocationServicesInfo checks, suppressing every future hint.
     */
    private static final void onDoNotShowAgain(LocationPermissionDialog this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        PreferenceStore.INSTANCE.setBoolean("location_services_show_no_more", true);
        this$0.locationServicesDialog = null;
    }

    private static final void onOpenLocationSettings(LocationPermissionDialog this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // No activity may handle the location-settings intent. The exception is only logged, and
        // the handle is cleared either way.
        try {
            this$0.getActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            VwcLogger.trace(this$0.getTag(), "ActivityNotFoundException: Location");
        }
        this$0.locationServicesDialog = null;
    }
}

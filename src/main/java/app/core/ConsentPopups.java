/*
 * Shows the dialogs that ask the user for consent to share car measurement data, plus two vehicle
 * helpers. A singleton registers itself as a status listener on the app's data store, and its
 * onComplete callback clears the "teaser shown" preference so the teaser can appear again. The
 * teaser's continue button opens the consent dialog only when the data store reports
 * authorization. Allowing or declining there sets the flag, and allowing also starts the token
 * consent flow. Dialog texts come from string resources with inserted bullet points and a
 * clickable "[%info]" marker that opens a details dialog.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.LeadingMarginSpan;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentPopups implements ActionCallback {
    /**
     * Built in the static initializer, so loading this class already calls into the app instance's
     * data store to register the listener.
     */
    public static final ConsentPopups INSTANCE;

    static {
        INSTANCE = new ConsentPopups();
    }

    private ConsentPopups() {
        AvaCarApp.getInstance().getDataStore().addStatusListener((ActionCallback)this);
    }

    /**
     * Static bridge that DetailsLinkSpan uses to reach the private details dialog.
     */
    public static final void openConsentDetails(ConsentPopups $this, Context context) {
        $this.showConsentDetailInfo(context);
    }

    public static final boolean hasCarMeasurementsPermission() {
        // The result is the negation of the auth helper's answer for the "carMeasurements"
        // consent key.
        return !AuthFlowHelper.isConsentRequired("carMeasurements");
    }

    /**
     * Positive button of the consent dialog: it starts the token consent flow and sets the flag,
     * so shouldShowTeaserPopup returns false afterwards.
     */
    private static final void onConsentAccepted(Activity $context, DialogInterface $noName_0, int $noName_1) {
        Intrinsics.checkNotNullParameter($context, "$context");
        Intrinsics.checkNotNullParameter($noName_0, "$noName_0");
        AuthFlowHelper.openTokenConsent($context, "carMeasurements");
        PreferenceStore.INSTANCE.setBoolean("EGOLF_TEASER_POPUP_SHOWN", true);
    }

    /**
     * Declining also sets the flag, so the teaser is not offered again until onComplete clears it.
     */
    private static final void onDeclineClicked(DialogInterface $noName_0, int $noName_1) {
        Intrinsics.checkNotNullParameter($noName_0, "$noName_0");
        PreferenceStore.INSTANCE.setBoolean("EGOLF_TEASER_POPUP_SHOWN", true);
    }

    /**
     * With the default of false, a vehicle that is ready and a flag that was never stored make the
     * teaser due.
     */
    public static final boolean shouldShowTeaserPopup() {
        return ActiveVehicleManager.instance.isCurrentVehicleReady()
                && !PreferenceStore.INSTANCE.getBooleanValue("EGOLF_TEASER_POPUP_SHOWN", false);
    }

    private static final void onTeaserContinueClicked(Activity $context, DialogInterface $noName_0, int $noName_1) {
        Intrinsics.checkNotNullParameter($context, "$context");
        Intrinsics.checkNotNullParameter($noName_0, "$noName_0");
        // Without authorization the continue button leads to nothing further.
        if (AvaCarApp.getInstance().getDataStore().isAuthorized()) {
            INSTANCE.showConsentDialog($context);
        }
    }

    private final void showConsentDialog(Activity context) {
        SpannableStringBuilder message = insertBulletpoints(context, "egolf_consent_dialog_bulletpoint_",
                new SpannableStringBuilder(context.getString(R.string.egolf_consent_dialog_content)));
        // The marker is looked up after bullet insertion, so its index refers to the final text;
        // if the marker is absent, the dialog has no details link.
        int bulletpointTextIndex = message.toString().indexOf("[%info]");

        if (bulletpointTextIndex >= 0) {
            AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
            // "[%info]" is 7 characters long, so both spans cover exactly the marker: one aligns
            // it to the opposite side and one makes it clickable.
            message.setSpan(span, bulletpointTextIndex, bulletpointTextIndex + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new DetailsLinkSpan(context), bulletpointTextIndex, bulletpointTextIndex + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Not cancelable, so the dialog ends only through allow or decline, and both set the flag.
        new DialogBuilder(context)
                .setPositiveButton(R.string.allow, (dialog, which) -> ConsentPopups.onConsentAccepted(context, dialog, which))
                .setNegativeButton(R.string.decline, (dialog, which) -> ConsentPopups.onDeclineClicked(dialog, which))
                .setTitle(R.string.egolf_consent_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    public static final void showTeaserPopup(Activity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        new DialogBuilder(context)
                .setPositiveButton(R.string.continue_text, (dialog, which) -> ConsentPopups.onTeaserContinueClicked(context, dialog, which))
                .setTitle(R.string.egolf_teaser_dialog_title)
                .setMessage(R.string.egolf_teaser_dialog_content)
                .setCancelable(false)
                .show();
    }

    private final void showConsentDetailInfo(Context context) {
        SpannableStringBuilder message = insertBulletpoints(context, "egolf_consent_detail_info_bulletpoint_",
                new SpannableStringBuilder(context.getString(R.string.egolf_consent_detail_info_content)));

        new DialogBuilder(context)
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .setTitle(R.string.egolf_consent_detail_info_title)
                .setMessage(message)
                .show();
    }

    /**
     * Collects up to nine string resources named prefix + number as bullet points, indents the part
     * written in square brackets and puts the list in place of "{bulletpoints}" in the given text.
     */
    private final SpannableStringBuilder insertBulletpoints(Context context, String allBulletpointsString, SpannableStringBuilder text) {
        // Numbering starts at 1 and stops at the first missing resource or after 9, so prefix1 to
        // prefix9 are read and a gap ends the list.
        int i = 1;
        boolean hasNextBulletpoint = true;
        SpannableStringBuilder allBulletpoints = new SpannableStringBuilder();
        while (hasNextBulletpoint && i < 10) {
            int resourceId = context.getResources().getIdentifier(allBulletpointsString + i, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name.
            if (resourceId != 0) {
                String bulletpointText = context.getString(resourceId);
                Intrinsics.checkNotNullExpressionValue(bulletpointText, "context.getString(resId)");
                // Indexes are taken on the raw text before the brackets are removed. For "ab[cd]e"
                // start is 2 and end is 5, and the cleaned text is "abcde". Removing '[' shifts
                // the end to 4, which endIndex - 1 gives, so the span covers "cd".
                int startIndex = bulletpointText.indexOf('[');
                int endIndex = bulletpointText.lastIndexOf(']');
                String helper = bulletpointText.replace("[", "");
                String bulletpointTextCleared = helper.replace("]", "");
                SpannableStringBuilder bulletpoint = new SpannableStringBuilder(bulletpointTextCleared);
                // Indents only when both brackets exist and '[' comes before ']'.
                if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
                    bulletpoint.setSpan(new LeadingMarginSpan.Standard(100),
                            startIndex,
                            endIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Each bullet starts on a new line with a space and a bullet sign.
                allBulletpoints.append("\n \u2022 ").append(bulletpoint);
                i++;
            } else {
                hasNextBulletpoint = false;
            }
        }
        int bulletpointsIndex = text.toString().indexOf("{bulletpoints}");
        // The text must contain "{bulletpoints}", which is 14 characters long.
        // SpannableStringBuilder.replace edits the passed builder and returns it.
        SpannableStringBuilder result = text.replace(bulletpointsIndex, bulletpointsIndex + 14, allBulletpoints);
        Intrinsics.checkNotNullExpressionValue(result, "text.replace(startIndex,\u2026ndIndex, allBulletpoints)");
        return result;
    }

    @Override
    public void onComplete() {
        // Status callback from the data store: clearing the flag makes the teaser due again.
        PreferenceStore.INSTANCE.setBoolean("EGOLF_TEASER_POPUP_SHOWN", false);
    }

    /**
     * Gives ELECTRIC only for a 17-character VIN that starts with the fixed prefix after
     * upper-casing, with 'W' or '8' at index 10 and '9' at index 11. A null VIN or any other VIN
     * gives UNKNOWN.
     */
    public static final Vehicle.FuelType parseVehicleType(String vin) {
        if (vin == null) {
            return Vehicle.FuelType.UNKNOWN;
        }

        String vinUpperCaseString = vin.toUpperCase();
        Intrinsics.checkNotNullExpressionValue(vinUpperCaseString, "(this as java.lang.String).toUpperCase()");

        if (vinUpperCaseString.length() == 17
                && vinUpperCaseString.startsWith("WVWZZZAUZ")) {
            char identifier = vinUpperCaseString.charAt(10);
            char versionNumber = vinUpperCaseString.charAt(11);

            if ((identifier == 'W' || identifier =='8') && versionNumber == '9') {
                return Vehicle.FuelType.ELECTRIC;
            }
        }
        return Vehicle.FuelType.UNKNOWN;
    }

    public final void setValuesMigrated(boolean migrated) {
        PreferenceStore.INSTANCE.setBoolean("KWH_VALUES_MIGRATED", migrated);

    }

    /**
     * Runs once, guarded by the KWH_VALUES_MIGRATED preference. For every electric vehicle, each
     * refuelling stop's average consumption is rewritten and saved.
     */
    public static final void migrateKwhValues() {
        if (!INSTANCE.isValuesMigrated()) {
            for (Vehicle vehicle : VehicleDao2.Companion.getInstance().findAll()) {
                if (vehicle.isElectric()) {
                    Iterable iterable = RefuellingStopDao.getInstance().getAllForVehicle(vehicle);
                    Intrinsics.checkNotNullExpressionValue(
                            iterable,
                            "getInstance().getAllForVehicle(vehicle)"
                    );
                    for (Object element : iterable) {
                        RefuellingStop drivingObject = (RefuellingStop) element;
                        // The value is divided by 35.8 and multiplied by 100, then capped at 100.
                        // For example, 7.16 becomes 20.0, 35.8 becomes 100, and 50 would give
                        // about 139.7, so it is set to 100.
                        double newConsumption = drivingObject.getAverageFuelConsumption() / 35.8f * 100;
                        if (newConsumption > 100.0) newConsumption = 100.0;
                        drivingObject.setAverageFuelConsumption(newConsumption);
                        RefuellingStopDao.getInstance().update(drivingObject);
                    }
                }
            }
            // Set only after every vehicle is processed, so later calls skip the conversion.
            INSTANCE.setValuesMigrated(true);
        }
    }

    public final boolean isValuesMigrated() {
        return PreferenceStore.INSTANCE.getBooleanValue("KWH_VALUES_MIGRATED", false);
    }
}

/*
 * Decides whether the Shutdown WEC first dialog, after-update dialog and banner appear, and builds
 * the two non-cancelable info dialogs. The visibility checks combine the SHUTDOWN_WEC feature
 * conditions with flags kept in PreferenceStore. Dialog and banner texts are chosen by a year
 * derived from the chosen country. Pressing "understood" clears the first-dialog flag, which also
 * turns off the after-update check, while OK only runs the caller's action.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.layouts.VWConstraintLayout;
import de.daldazo.vwconnect.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helps to show Shutdown WEC dialogs and banner correctly
 */
public final class ShutdownWecDialogs {

    /**
     * Single shared instance; the click handlers also go through it to write the preference flag.
     */
    public static final ShutdownWecDialogs INSTANCE = new ShutdownWecDialogs();

    private ShutdownWecDialogs() {}

    /**
     * An unset flag counts as true, so this holds until the flag is stored as false. The feature
     * check runs first, so the preference is read only when the conditions hold.
     */
    public final boolean shouldShowFirstDialog() {
        return Feature.SHUTDOWN_WEC.checkConditions()
                && PreferenceStore.INSTANCE.getBooleanValue("settings_shutdown_wec_is_to_show_first_dialog", true);
    }


    public final void setShouldShowFirstDialog(boolean isToShow) {
        PreferenceStore.INSTANCE.setBoolean(
            "settings_shutdown_wec_is_to_show_first_dialog", isToShow
        );
    }

    /**
     * An unset flag counts as false here, so this stays off until it is set to true. It also
     * requires shouldShowFirstDialog, so once understood is pressed, both checks return false.
     */
    public final boolean shouldShowFirstDialogAfterUpdate() {
        return Feature.SHUTDOWN_WEC.checkConditions()
                && PreferenceStore.INSTANCE.getBooleanValue("SETTINGS_SHUTDOWN_WEC_IS_TO_SHOW_FIRST_DIALOG_AFTER_UPDATE", false)
                && shouldShowFirstDialog();
    }


    public final void setShouldShowFirstDialogAfterUpdate(boolean isToShow) {
        PreferenceStore.INSTANCE.setBoolean(
            "SETTINGS_SHUTDOWN_WEC_IS_TO_SHOW_FIRST_DIALOG_AFTER_UPDATE", isToShow
        );
    }

    public final int getBannerTextId() {
        // For example, Spain yields 2025 and so gets the 2025 banner; any country not mapped to
        // 2025 gets the 2024 text.
        return getShutdownYear() == 2025 ? R.string.Shutdown_banner_2025 : R.string.Shutdown_banner_2024;
    }


    public final void bindBannerVisibility(VWConstraintLayout shutdownWecBanner, int visibility) {
        Intrinsics.checkNotNullParameter(shutdownWecBanner, "shutdownWecBanner");
        // The caller's visibility applies only while the feature conditions hold; otherwise the
        // banner is GONE whatever value is passed.
        shutdownWecBanner.setVisibility(Feature.SHUTDOWN_WEC.checkConditions() ? visibility : View.GONE);
    }

    public final DialogBuilder createShutdownInfoDialog(Context context, Function0<Unit> actionOnClick) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(actionOnClick, "actionOnClick");
        DialogBuilder dialogBuilder = new DialogBuilder(context, Integer.valueOf(R.layout.fragment_we_info_dialog_shutdown));
        String message = context.getString(getOkTextId());
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(messageId)");
        // The dialog is not cancelable, so it closes only through its OK button, which runs the
        // action without changing any stored flag; the builder is returned unshown.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.Shutdown_popup_headline);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> onOkClick(actionOnClick, dialog, which));
        return dialogBuilder;
    }

    public final DialogBuilder createUnderstoodDialog(Context context, Function0<Unit> actionOnClick) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(actionOnClick, "actionOnClick");
        DialogBuilder dialogBuilder = new DialogBuilder(context, Integer.valueOf(R.layout.fragment_we_info_dialog_shutdown));
        String message = context.getString(getUnderstoodTextId());
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(messageId)");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.Shutdown_popup_headline);
        dialogBuilder.setMessage(message);
        // Pressing understood goes through onUnderstoodClick, which clears the first-dialog flag
        // before the action runs.
        dialogBuilder.setPositiveButton(R.string.understood, (dialog, which) -> onUnderstoodClick(actionOnClick, dialog, which));
        return dialogBuilder;
    }

    private static final void onUnderstoodClick(Function0<Unit> actionOnClick, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(actionOnClick, "$actionOnClick");
        // The flag is cleared before the action is invoked, so code run by the action already sees
        // the first dialog as turned off.
        INSTANCE.setShouldShowFirstDialog(false);
        actionOnClick.invoke();
    }

    private final int getOkTextId() {
        return getShutdownYear() == 2025 ? R.string.Shutdown_popup_ok_text_2025 : R.string.Shutdown_popup_ok_text_2024;
    }

    private final int getUnderstoodTextId() {
        return getShutdownYear() == 2025 ? R.string.Shutdown_popup_understood_text_2025 : R.string.Shutdown_popup_understood_text_2024;
    }

    private static final void onOkClick(Function0<Unit> actionOnClick, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(actionOnClick, "$actionOnClick");
        actionOnClick.invoke();
    }

    // callers only compare against 2025; any other value means 2024
    private final int getShutdownYear() {
        // Germany, Mexico, South_Africa and Spain map to 2025; every other listed country maps to
        // 2024.
        Country chosenCountry = AvaCarApp.getChosenCountry();
        if (chosenCountry == null) {
            // This returns a string resource id, not a year. Android resource ids are large
            // values, so the comparison with 2025 fails and the 2024 texts are used.
            return R.string.Shutdown_popup_understood_text_2024;
        }
        switch (chosenCountry) {
            case Argentina:
                return 2024;
            case Austria:
                return 2024;
            case Brazil:
                return 2024;
            case Canary_Island:
                return 2024;
            case Croatia:
                return 2024;
            case Czech:
                return 2024;
            case Finland:
                return 2024;
            case France:
                return 2024;
            case Germany:
                return 2025;
            case Greece:
                return 2024;
            case India:
                return 2024;
            case Ireland:
                return 2024;
            case Italy:
                return 2024;
            case Luxembourg:
                return 2024;
            case Mexico:
                return 2025;
            case Poland:
                return 2024;
            case Portugal:
                return 2024;
            case Romania:
                return 2024;
            case Slovakia:
                return 2024;
            case South_Africa:
                return 2025;
            case Spain:
                return 2025;
            case Sweden:
                return 2024;
            case Taiwan:
                return 2024;
            case United_Kingdom:
                return 2024;
            default:
                // Countries not listed above fall back the same way as a missing country, so they
                // get the 2024 texts.
                return R.string.Shutdown_popup_understood_text_2024;
        }
    }

}

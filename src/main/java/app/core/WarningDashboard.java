package app.core;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing a state for dashboard indicators (DI) and displaying the detail screen of the selected warning
 */
public final class WarningDashboard {

    /**
     * Keys of the warnings shown on the dashboard
     */
    private static List<? extends ServiceType> keysForWarnings = new ArrayList<>();

    /**
     * Active warnings by key
     */
    private static Map<ServiceType,Warning> activeWarnings = new HashMap<>();

    /**
     * State lives in static fields shared by all callers. The setters store the given collections
     * without copying them.
     */
    public static final WarningDashboard INSTANCE = new WarningDashboard();

    /**
     * This stays null until setActionHandler is called, so the getter may return null.
     */
    private static de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer actionHandler;

    private WarningDashboard() { }

    /**
     * Forwards the result of the important note dialog
     */
    public static final void onDialogResult(WarningDashboard this$0, boolean isChecked, DashboardIndicator indicator, Activity activity) {
        // This is a static entry point that takes the instance explicitly. WarningDialogCallback
        // passes INSTANCE.
        this$0.handleDialogChoice(isChecked, indicator, activity);
    }

    /**
     * Opens the detail screen of the indicator
     *
     * @param indicator     actual DI on which to act
     * @param activity      the current activity instance
     */
    private final void startDetailScreen(DashboardIndicator indicator, Activity activity) {
        Warning warning = new Warning(indicator.name(), true, 1L, indicator.getImageId(), indicator.getTitleId(), indicator.getDescriptionTitleId(), indicator.getDescriptionId(), indicator.getType());
        if (Feature.REDESIGN.checkConditions()) {
            NavActions.ActionGlobalDashboardDetail actionGlobalDashboardDetail = NavActions.dashboardDetail(indicator);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(actionGlobalDashboardDetail, "actionGlobalDashboardDetail(indicator)");
            // BREAKDOWN_SERVICE marks the warning critical and NONE hides the contact button.
            // Other categories keep the navigation defaults.
            if (indicator.getContact() == IndicatorCategory.BREAKDOWN_SERVICE) {
                actionGlobalDashboardDetail.setStateOfDiWarningCriticality(true);
            } else if (indicator.getContact() == IndicatorCategory.NONE) {
                actionGlobalDashboardDetail.setHideContactButton(true);
            }
            NavigationHelper.navigateWithOptions(activity, actionGlobalDashboardDetail, null);
        } else {
            Intent intent = new Intent(activity, DashboardIndicatorDetailActivity.class);
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if a detail screen is already in the
            // task, the activities above it are closed.
            intent.setFlags(67108864);
            intent.putExtra("DI_WARNING", warning);
            IndicatorCategory contact = indicator.getContact();
            // SLI and NONE send an explicit false criticality. Categories not listed here send no
            // criticality extra.
            switch (contact) {
                case BREAKDOWN_SERVICE:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", true);
                    break;
                case SLI:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                    break;
                case NONE:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                    intent.putExtra("HIDE_CONTACT_BUTTON", true);
                    break;
                default:
                    break;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the detail screen if the user chose to continue, otherwise stores that the important note is not shown anymore
     *
     * @param isChecked signals the user's choice
     * @param indicator actual DI on which to act
     * @param activity  the current activity instance
     */
    private final void handleDialogChoice(boolean isChecked, DashboardIndicator indicator, Activity activity) {
        // Declining stores 2, which makes showImportantNote skip the note from then on. The detail
        // screen is not opened in this case.
        if (isChecked) {
            startDetailScreen(indicator, activity);
        } else {
            PreferenceStore.INSTANCE.setInt("version_dashboard_indicator_text", 2);
        }
    }

    /**
     * This is an unchecked cast of the stored wildcard list. Elements may be a narrower type, so
     * only read from the result.
     */
    public final List<ServiceType> getKeysForWarnings() {
        return (List<ServiceType>) keysForWarnings;
    }

    /**
     * This returns the shared map itself, so a caller's changes affect every other user.
     */
    public final Map<ServiceType, Warning> getActiveWarnings() {
        return activeWarnings;
    }

    public final void setKeysForWarnings(List<? extends ServiceType> keysForWarningsWithEnum) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keysForWarningsWithEnum, "keysForWarningsWithEnum");
        keysForWarnings = keysForWarningsWithEnum;
    }

    public final void setActionHandler(de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer warningActionHandler) {
        actionHandler = warningActionHandler;
    }

    public final de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer getActionHandler(){
        return actionHandler;
    }

    public final void setActiveWarnings(Map<ServiceType, Warning> activeWarningsWithEnum) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activeWarningsWithEnum, "activeWarningsWithEnum");
        activeWarnings = activeWarningsWithEnum;
    }

    /**
     * Displays the important note
     * <p>
     * Unless the user chose not to see it anymore, the important note is shown as a dialog.
     * Otherwise the detail view of the dashboard indicator (DI) is opened directly.
     *
     * @param indicator the actual DI on which action is triggered
     * @param activity the current activity instance
     */
    public final void showImportantNote(DashboardIndicator indicator, Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(indicator, "indicator");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");

        // Stored values below 2, including the default 0, still show the note. A value of 2 or
        // more opens the detail screen directly.
        if (2 > PreferenceStore.INSTANCE.getInt("version_dashboard_indicator_text", 0)) {
            // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            FragmentManager supportFragmentManager = compatActivity.getSupportFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "compatActivity.supportFragmentManager");
            // If a note is already showing under this tag, no second one is added and the call
            // does nothing.
            if (supportFragmentManager.findFragmentByTag(TwoOptionsNotificationFragment.class.getSimpleName()) == null) {
                String title = compatActivity.getString(R.string.important_note);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "compatActivity.getString(R.string.important_note)");
                String message = compatActivity.getString(R.string.dbi_important_note);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "compatActivity.getString…tring.dbi_important_note)");
                String acceptTitle = compatActivity.getString(R.string.OK);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(acceptTitle, "compatActivity.getString(R.string.OK)");
                String declineTitle = compatActivity.getString(R.string.location_services_info_do_not_show_anymore);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(declineTitle, "compatActivity.getString…info_do_not_show_anymore)");
                // The user's choice comes back through onDialogResult on INSTANCE.
                WarningDialogCallback warningDialogCallback = new WarningDialogCallback(indicator, activity);
                new TwoOptionsNotificationFragment(title, message, acceptTitle, declineTitle, warningDialogCallback, true, true).show(supportFragmentManager, TwoOptionsNotificationFragment.class.getSimpleName());
            }
        } else {
            startDetailScreen(indicator, activity);
        }
    }

}

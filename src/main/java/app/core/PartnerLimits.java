package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.service_lead.ServiceLeadActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.vwconnect.R;

/**
 * Entry points of the service partner flows: the service lead screen for a warning, the partner
 * chooser, the cap on listed partners, and the network check that partner search and contact need.
 */
public final class PartnerLimits {

    /** Most partners a partner list or map shows. */
    private static final int MAX_PARTNERS = 20;

    private PartnerLimits() {
    }

    public static int getMaxPartners() {
        return MAX_PARTNERS;
    }

    /** Opens the service lead screen for the warning. */
    public static void show(Activity activity, Warning warning) {
        showReminder(activity, warning, null, -1);
    }

    public static void showLimitDialog(Activity activity, Warning warning, Fragment fragment, int requestCode) {
        showReminder(activity, warning, fragment, requestCode);
    }

    /** Opens the service lead screen for the warning; for a result when requestCode >= 0. */
    public static void showReminder(Activity activity, Warning warning, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, ServiceLeadActivity.class);
        intent.putExtra("warningSpReminder", warning);
        start(activity, fragment, intent, requestCode);
    }

    /** Opens the partner chooser; its result carries CHOSEN_SERVICE_PARTNER. */
    public static void startForResult(Activity activity, Warning warning, int requestCode) {
        startPartnerSelection(activity, null, warning, requestCode, true);
    }

    public static void openPartnerChooser(Activity activity, Fragment fragment, Warning warning, int requestCode, boolean choose) {
        startPartnerSelection(activity, fragment, warning, requestCode, choose);
    }

    public static void startPartnerSelection(Activity activity, Fragment fragment, Warning warning, int requestCode, boolean choose) {
        Intent intent = new Intent(activity, ServicePartnerActivity.class);
        intent.putExtra("START_SERVICE_PARTNER_MASK", choose);
        intent.putExtra("warningSpReminder", warning);
        start(activity, fragment, intent, requestCode);
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** True when a network connection is up; partner search and contact need one. */
    public static boolean isAllowed(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isPartnerAllowed(Context context) {
        return isAllowed(context);
    }

    /** As {@link #isAllowed}, telling the user when there is no connection and showDialog is set. */
    public static boolean isWithinLimit(Activity activity, boolean showDialog) {
        boolean online = isAllowed(activity);
        if (!online && showDialog) {
            AlertHelper.showErrorMessage(activity, R.string.no_internet, R.string.alert_warning_title);
        }
        return online;
    }

    public static boolean isActivityAllowed(Activity activity, boolean showDialog) {
        return isWithinLimit(activity, showDialog);
    }
}

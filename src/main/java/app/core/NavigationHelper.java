/*
 * Routes navigation through the activity's bottom navigation host. Callers pass generated
 * directions, drawer menu entries, deep-link referrers or legal texts. Every path that finds a
 * controller by id expects main_bottom_nav_host_fragment in the activity layout; navigateView
 * instead uses the controller that owns a view. Menu entries go to MainActivity's own section
 * handling when possible, and otherwise to the controller, with a login check for freemium
 * entries. The $default helper reproduces default-argument dispatch, letting callers omit
 * NavOptions.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.vwconnect.R;

public final class NavigationHelper {
    public static final NavigationHelper INSTANCE;

    /**
     * Simple class name, used only as the debug log tag for blocked menu navigation.
     */
    private static final String TAG;

    static {
        INSTANCE = new NavigationHelper();
        TAG = INSTANCE.getClass().getSimpleName();
    }

    private NavigationHelper() {}

    public static final void handleDeepLink(final Activity activity) {
        Uri referringUri = null;
        Intrinsics.checkNotNullParameter(activity, "<this>");

        // The referrer is read from the launching intent's extras; a missing bundle or a non-Uri
        // value leaves referringUri null, and nothing happens.
        final Bundle extras = activity.getIntent().getExtras();
        final Object referrer = extras == null ? null : extras.get(Intent.EXTRA_REFERRER);
        referringUri = referrer instanceof Uri ? (Uri) referrer : null;

        // Open the map overview when the referrer's host is the maps app.
        if (referringUri != null && Intrinsics.areEqual(referringUri.getHost(), PlacesService.INSTANCE.getMapsPackageName())) {
            final NavActions.ActionGlobalMapOverview action = NavActions.mapOverview();
            Intrinsics.checkNotNullExpressionValue(action, "actionGlobalMapOverview()");
            // Mask 2 marks options as omitted, so the map overview opens with null NavOptions.
            navigateWithDefaults$default(activity, action, null, 2, null);
        }
    }

    public static final void navigate(final Activity activity, final NavDirections direction) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(direction, "direction");
        navigateWithDefaults$default(activity, direction, null, 2, null);
    }

    public static final void navigateTo(final Activity activity, final NavigationItem menuEntry) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(menuEntry, "menuEntry");
        // Passes false, so freemium entries are blocked for logged-out users on this path.
        navigateToMenuEntry(activity, menuEntry, false);
    }

    /**
     * Bit 2 of mask replaces options with null and marker is ignored. Example: mask 2 with any
     * options calls navigateWithOptions(activity, direction, null), while mask 0 keeps the given
     * options.
     */
    public static void navigateWithDefaults$default(final Activity activity, final NavDirections direction, NavOptions options, int mask, final Object marker) {
        if ((mask & 2) != 0) {
            options = null;
        }

        navigateWithOptions(activity, direction, options);
    }

    public static final void navigateView(final View view, final NavDirections direction) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(direction, "direction");
        Navigation.findNavController(view).navigate(direction);
    }

    public static final void navigateToMenuEntry(final Activity activity, final NavigationItem menuEntry, final boolean unauthorizedPermission) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(menuEntry, "menuEntry");

        // MainActivity takes over section switching itself, so no login check runs here.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).navigateToSection(menuEntry);
            return;
        }

        // Activities that are neither MainActivity nor AppCompatActivity fall through without
        // navigating.
        if (activity instanceof AppCompatActivity) {
            final NavController navController = Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment);

            // The third flag lets callers bypass the login requirement for freemium entries.
            if (menuEntry.getAccess() == NavigationItem.Type.FREEMIUM && !AvaCarApp.getInstance().getDataStore().isLoggedIn() && !unauthorizedPermission) {
                VwcLogger.debug(TAG,
                    "Did not navigate to " + menuEntry + " because user is not authenticated");
                return;
            }

            if (menuEntry.getDestinationId() != R.id.main_homescreen) {
                navController.navigate(menuEntry.getDestinationId());
                return;
            }

            // Inclusive pop-up-to removes the existing home screen entry and everything above it,
            // so going home leaves a single home destination instead of stacking another.
            NavOptions.Builder builder = new NavOptions.Builder().setPopUpTo(R.id.main_homescreen, true);
            NavOptions options = builder.build();

            navController.navigate(menuEntry.getDestinationId(), null, options);
        }
    }

    public static final void navigateWithOptions(final Activity activity, final NavDirections direction, final NavOptions options) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(direction, "direction");
        Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment).navigate(direction, options);
    }

    public final void openLegalText(final LegalText legalText, final Activity activity) {
        int title = 0;
        Intrinsics.checkNotNullParameter(legalText, "<this>");
        Intrinsics.checkNotNullParameter(activity, "activity");

        switch(legalText) {
            case SERVICES:{
                // The services title is looked up by resource name at runtime; all other legal
                // texts use their own title resource id.
                final int id = activity.getResources().getIdentifier(
                    "title_section_services", "string", activity.getPackageName());
                title = id;
                break;
            }
            default:{
                title = legalText.getTitleResId();
                break;
            }
        }

        final String title2 = activity.getString(title);
        Intrinsics.checkNotNullExpressionValue(title2, "when (this) {\n          …his.titleResId)\n        }");

        // The destination receives the text's URL, the resolved title string and the legal text
        // itself.
        final NavActions.ActionGlobalMoreLegal action = NavActions.moreLegal(legalText.getUrl(), title2, legalText);
        Intrinsics.checkNotNullExpressionValue(action, "actionGlobalMoreLegal(this.url, title, this)");

        Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment).navigate(action);
    }
}

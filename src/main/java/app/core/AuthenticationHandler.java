/*
 * Turns authentication callbacks into user-facing steps on a MainActivity: dialogs for expired
 * sessions, soft logouts, primary-device and incomplete-profile cases, fragment refreshes, and
 * launches of the token screen. Each UI step is posted through runOnUiThread because the callbacks
 * may arrive off the UI thread. Two flags link the dialogs. authPending, set by a soft
 * deauthentication, lets the next cancel skip the session-expired dialog. confirmed, set when the
 * user accepts logout there, decides whether the soft-logout dialog's OK reopens the token screen.
 * The held intent collects the START_CONNECT_WITH_LOGIN extra.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.settings.SettingsFragment;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;

public final class AuthenticationHandler implements AuthListener, ConsentListener {
    private final MainActivity activity;
    private final Intent intent;
    /**
     * Set true by the session-expired dialog's OK, then read and cleared by the soft-logout
     * dialog's OK, so one confirmation allows one token-screen launch.
     */
    private boolean confirmed;
    /**
     * Volatile because the callbacks that write it are not tied to the UI thread; it marks that a
     * soft deauthentication happened since the last cancel.
     */
    private volatile boolean authPending;

    public AuthenticationHandler(MainActivity activity, Intent intent) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.activity = activity;
        this.intent = intent;
    }

    public final Intent getIntent() {
        return this.intent;
    }

    @Override
    public void onCancel(ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // After a soft deauthentication the user has already seen a logout dialog, so the expiry
        // dialog is skipped. The flag is cleared below either way, so only one cancel is
        // suppressed.
        if (!this.authPending) {
            MainActivity mainActivity = this.activity;
            final AuthenticationHandler authenticationHandler = this;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AuthenticationHandler.showSessionExpiredDialog(authenticationHandler);
                }
            });
        }
        this.authPending = false;
    }

    private static final void showSessionExpiredDialog(final AuthenticationHandler handler) {
        Intrinsics.checkNotNullParameter(handler, "this$0");
        DialogBuilder dialogBuilder = new DialogBuilder(handler.getActivity());

        String fieldValue = handler.getActivity().getString(R.string.profile_loading_failed_title);

        String string = handler.getActivity().getString(R.string.token_expired_text_401);

        String string2 = handler.getActivity().getString(R.string.cancel);

        String string3 = handler.getActivity().getResources().getString(R.string.OK);

        // Not cancelable, so the user must pick a button; Cancel has no listener and only closes
        // the dialog.
        dialogBuilder.setCancelable(false)
                .setTitle(fieldValue)
                .setMessage(string)
                .setNegativeButton(string2, null)
                .setPositiveButton(string3, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogI, int i) {
                        // Recorded before logout, which lets a later soft-logout dialog's OK open
                        // the token screen.
                        handler.setConfirmed(true);
                        AvaCarApp.getInstance().getServiceManager().logout();
                    }
                }).show();
    }

    public final MainActivity getActivity() {
        return this.activity;
    }

    @Override
    public void onSoftDeauthentication(final net.openid.appauth.AuthorizationException error) {
        Intrinsics.checkNotNullParameter(error, "e");
        MainActivity mainActivity = this.activity;
        final AuthenticationHandler authenticationHandler = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DialogBuilder dialogBuilder = new DialogBuilder(authenticationHandler.getActivity());
                String fieldValue = error.errorDescription;
                dialogBuilder.setMessage(fieldValue);
                dialogBuilder.setTitle(R.string.title_section_logout);

                dialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Without an earlier confirmation, OK only closes the dialog; clearing the
                        // flag keeps a second OK from launching the screen again.
                        if (authenticationHandler.isConfirmed()) {
                            authenticationHandler.setConfirmed(false);
                            authenticationHandler.startTokenActivity();
                        }
                    }
                });
                dialogBuilder.show();
            }
        });
        // Set on the calling thread right after posting, so the next onCancel sees it even though
        // the dialog appears later.
        this.authPending = true;
    }

    @Override
    public void onAuthenticated() {
        MainActivity mainActivity = this.activity;
        final AuthenticationHandler authenticationHandler = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                refreshSettingsFragment(authenticationHandler);
            }
        });
    }

    public final void setConfirmed(boolean z) {
        this.confirmed = z;
    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        UserProfile profile = null;
        if (response != null) {
            profile = response.getData();
        }
        // Acts only when a profile was returned but lacks a valid phone profile; a non-null
        // profile also means response is non-null for the second getData call.
        if (profile != null && !ProfileNavigation.hasValidPhoneProfile(response.getData())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    checkNavigationState(AuthenticationHandler.this);
                }
            });
        }
    }

    @Override
    public void onConsentPending() {
        MainActivity mainActivity = this.activity;
        final AuthenticationHandler authenticationHandler = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                refreshCurrentFragment(authenticationHandler);
            }
        });
    }

    @Override
    public void onDeauthenticated() {
        // Unlike the soft case, a hard deauthentication opens the token screen at once, with no
        // dialog or flag check.
        startTokenActivity();
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    private final void startTokenActivity() {
        Intent intent = new Intent(this.activity, TokenActivity.class);
        // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP, so a token activity already on top is
        // reused rather than stacked.
        intent.setFlags(536870912);
        intent.putExtra("FIRST_START", false);
        ProfileNavigation.startActivityOrShowError(this.activity, intent, 791);
    }

    private static final void refreshSettingsFragment(AuthenticationHandler handler) {
        Intrinsics.checkNotNullParameter(handler, "this$0");
        Fragment currentNavFragment = handler.getActivity().getCurrentNavFragment();
        if (currentNavFragment instanceof SettingsFragment) {
            ((SettingsFragment) currentNavFragment).updateEnabledStates();
        }
    }

    /**
     * Refreshes the settings screen if it is shown. Otherwise it loads the test-data fragment
     * class by name and refreshes test data when that fragment is shown; if the class cannot be
     * loaded, it prints a stack trace and continues. The primary-device check then runs in every
     * case.
     */
    private static final void refreshCurrentFragment(AuthenticationHandler handler) {
        Intrinsics.checkNotNullParameter(handler, "this$0");
        Fragment currentNavFragment = handler.getActivity().getCurrentNavFragment();
        if (currentNavFragment instanceof SettingsFragment) {
            ((SettingsFragment) currentNavFragment).updateEnabledStates();
        } else {
            try {
                Class<?> aClass = Class.forName("de.daldazo.avacar.test.testscreens.TestdatenFragment");
                if (aClass.isInstance(currentNavFragment)) {
                    AvaCarApp.getInstance().refreshTestData();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        handler.checkPrimaryDevice(true);
    }

    /**
     * Reads a stored failure flag. With showDialog, it shows the primary-device dialog, clears the
     * flag and returns true. Without it, it leaves the flag set, tags the intent to connect with
     * login and returns false. When the flag is absent, it returns false and changes nothing. The
     * only caller here passes true.
     */
    private final boolean checkPrimaryDevice(boolean showDialog) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        if (preferenceStore.getBooleanValue("primary_device_check_fail_status", false)) {
            if (showDialog) {
                showPrimaryDeviceDialog();
                preferenceStore.setBoolean("primary_device_check_fail_status", false);
            } else {
                this.intent.putExtra("START_CONNECT_WITH_LOGIN", true);
            }
            return showDialog ? true : false;
        }
        return false;
    }

    private final void showPrimaryDeviceDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.login);
        dialogBuilder.setMessage(R.string.not_primary_device);

        String string = this.activity.getString(R.string.OK);
        Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.OK)");
        dialogBuilder.setPositiveButton(string, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                onPrimaryDeviceAcknowledged(AuthenticationHandler.this, dialog, which);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Acknowledging opens the token screen and resets the intent's connect-with-login extra to
     * false.
     */
    private static final void onPrimaryDeviceAcknowledged(AuthenticationHandler handler, DialogInterface dialogI, int intt) {
        Intrinsics.checkNotNullParameter(handler, "this$0");
        handler.startTokenActivity();
        handler.getIntent().putExtra("START_CONNECT_WITH_LOGIN", false);
    }

    private static void checkNavigationState(final AuthenticationHandler handler) {
        int destinationId;
        Intrinsics.checkNotNullParameter(handler, "$this_run");
        // Without a current fragment there is nothing to check against, so it logs and returns.
        if (handler.getActivity().getCurrentNavFragment() == null) {
            Log.e("Authenticationlistener", "CurrentFragment is null");
            return;
        }
        try {
            // findNavController throws IllegalStateException when no controller is found, and the
            // catch below absorbs it.
            NavDestination currentDestination = Navigation.findNavController(handler.getActivity(), R.id.main_bottom_nav_host_fragment).getCurrentDestination();
            if (currentDestination == null) {
                // -1 matches none of the profile screen ids, so an unknown destination still shows
                // the dialog.
                destinationId = -1;
            } else {
                destinationId = currentDestination.getId();
            }
            // The profile screens themselves don't prompt again
            if (destinationId != R.id.more_settings_weid_profile && destinationId != R.id.weid_profile_email && destinationId != R.id.weid_profile_phone && destinationId != R.id.weid_profile_name) {
                // This already runs on the UI thread, so runOnUiThread executes the action
                // immediately.
                handler.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        openProfileOnMain(handler);
                    }
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static final void openProfileOnMain(AuthenticationHandler handler) {
        Intrinsics.checkNotNullParameter(handler, "$this_run");
        new ProfileIncompleteDialog(handler.getActivity()).showIncompleteProfileDialog();
    }
}

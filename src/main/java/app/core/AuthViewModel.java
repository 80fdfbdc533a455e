/*
 * Keeps an observable login state in step with the app's auth manager and turns the UI's login,
 * logout and legal-text requests into actions. The constructor registers this model as an auth
 * listener and posts the starting state, the listener callbacks post later changes, and onCleared
 * unregisters. handleLoginAction reads the current state to choose between logout and onboarding.
 * openLegalText either opens the terms-of-use screen or navigates inside the bottom-nav host.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import androidx.navigation.NavController;
import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.Navigation;

public final class AuthViewModel extends ViewModel implements AuthListener {
    private MutableLiveData<LoginState> loginState;
    private final AvaCarApp app;

    public AuthViewModel() {
        this.loginState = new MutableLiveData<>();
        this.app = AvaCarApp.getInstance();

        final AuthManager authManager = this.app.getDataStore();
        authManager.addAuthListener(this);

        // postValue hands the value to the main thread later, so getValue may still return null
        // right after construction; handleLoginAction then matches neither state and does nothing.
        this.loginState.postValue(authManager.isLoggedIn() ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT);
    }

    public final LiveData<LoginState> getLoginState() {
        return this.loginState;
    }

    public final void handleLoginAction(final androidx.appcompat.app.AppCompatActivity activity) {
        LoginState state;
        if (activity != null) {
            state = this.loginState.getValue();
            if (state == LoginState.LOGGED_IN) {
                (new BackupDialogController(activity)).onLogoutRequested();
            } else if (state == LoginState.LOGGED_OUT) {
                if (NetworkUtils.isOnline(activity)) {
                    // The backend is initialised only after the online check passes and before the
                    // onboarding screen opens; offline, only the toast is shown.
                    this.app.initBackend();
                    ProfileNavigation.openOnboardingTokenScreen(activity);
                } else {
                    DialogHelper.showToast(R.string.no_internet_connection);
                }
            }
        }
    }

    @Override
    public void onLoggedIn() {
        this.loginState.postValue(LoginState.LOGGED_IN);
    }

    @Override
    public void onDeauthenticated() {
        this.loginState.postValue(LoginState.LOGGED_OUT);
    }

    @Override
    protected void onCleared() {
        // Balances the registration in the constructor so the data store stops calling back into a
        // cleared model.
        this.app.getDataStore().removeAuthListener(this);
    }

    public final void openLegalText(LegalText legalText, Activity activity) {
        Intrinsics.checkNotNullParameter(legalText, "legalText");
        Intrinsics.checkNotNullParameter(activity, "activity");
        int titleResId;
        String title;
        Intent intent;
        // Whenever the terms of use are newer, the terms-of-use screen opens in mode 0, whatever
        // legalText was requested.
        if (LegalConsentDialogs.isTermsOfUseNewer(legalText)) {
            intent = LegalText.TERMS_OF_USE.createIntent(activity);
            intent.putExtra("mode", 0);
            activity.startActivity(intent);
        } else {
            switch (legalText) {
                case SERVICES:
                    titleResId = activity.getResources().getIdentifier("title_section_services", "string", activity.getPackageName());
                    break;
                default:
                    titleResId = legalText.getTitleResId();
            }

            title = activity.getString(titleResId);
            Intrinsics.checkNotNullExpressionValue(title, "when (legalText) {\n     …titleResId)\n            }");
            // The activity must host a navigation host with this id, or findNavController throws;
            // the URL, title and legal text travel as navigation arguments.
            NavController controller = Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment);
            NavActions.ActionGlobalMoreLegal action = NavActions.moreLegal(legalText.getUrl(), title, legalText);
            Intrinsics.checkNotNullExpressionValue(action, "actionGlobalMoreLegal(le…xt.url, title, legalText)");
            controller.navigate(action);
        }

    }

    public enum LoginState {
        LOGGED_IN,
        LOGGED_OUT
    }
}

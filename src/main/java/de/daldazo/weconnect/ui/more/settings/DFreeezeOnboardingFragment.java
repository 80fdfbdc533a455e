/*
 * Runs a pre-heater onboarding flow as a chain of child screens swapped inside one container, plus
 * a registration web view laid over them. setupFragments builds and wires every screen and starts
 * on the question screen; showFragment swaps screens and remembers the previous one on
 * fragmentStack, which isActive pops to step backwards. The registration page opens in the web
 * view after an external-link dialog, and webViewClient hides it and moves to the login screen
 * once navigation hits the service's login or base URL. rootView must be set in onCreateView
 * before setupFragments, loadOnboardingPage or isActive touch the views.
 */
package de.daldazo.weconnect.ui.more.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.util.Stack;

import de.daldazo.avacar.ui.dfreeeze.onboarding.BaseOnboardingFragment;
import app.core.CarHeaterClient;
import app.core.ClickHandler;
import de.daldazo.avacar.ui.dfreeeze.onboarding.NeutralOnboardingFragment;
import app.core.DialogBuilder;
import app.core.HomeFragment;
import app.core.LegalConsentDialogs;
import de.daldazo.avacar.ui.dfreeeze.onboarding.PositiveOnboardingFragment;
import de.daldazo.avacar.ui.dfreeeze.onboarding.NegativeOnboardingFragment;
import de.daldazo.avacar.ui.dfreeeze.onboarding.QuestionOnboardingFragment;
import de.daldazo.avacar.ui.dfreeeze.onboarding.SignInOnboardingFragment;
import de.daldazo.avacar.ui.dfreeeze.onboarding.LoginFragment;
import app.core.SslErrorHelper;

public class DFreeezeOnboardingFragment extends HomeFragment {

    /**
     * Screens left behind by forward steps, most recent on top; showFragment pushes onto it and
     * isActive pops from it to go back one screen.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();
    private final static String TAG = DFreeezeOnboardingFragment.class.getSimpleName();

    private View rootView;
    /**
     * The screen shown last; showFragment pushes it onto fragmentStack on the next forward step
     * and replaces it even when its lifecycle check skips the transaction.
     */
    private Fragment currentFragment;
    private LoginFragment webFragment;
    private Fragment disclaimerFragment;

    /**
     * Used by the registration web view: SSL errors go to SslErrorHelper, and navigation is
     * watched for the URLs that return control to the native screens.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            SslErrorHelper.handleSslError(getContext(), handler, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Both URLs are fetched from CarHeaterClient on every navigation and compared as exact
            // strings, so a trailing slash or query string makes them not match.
            String loginUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getLoginUrl();
            String baseUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getBaseUrl();
            // Check for the url that leads back to the app
            if (url.equals(loginUrl) || url.equals(baseUrl)) {
                // Loading is stopped and the web view hidden before the login screen is shown;
                // returning true keeps the WebView from loading that URL itself.
                view.stopLoading();
                view.setVisibility(View.GONE);

                showFragment(webFragment, true);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    };

    private void onDisclaimerAccepted(BaseOnboardingFragment signinFragment, DialogInterface dialog, int which) {
        showFragment(signinFragment, true);
    }

    private void onWebPageClicked(View view) {
        showFragment(webFragment, true);
    }

    private void onExternalLinkConfirmed(DialogInterface dialogInterface, int i) {
        loadOnboardingPage();
    }

    private void onNextClicked(View view) {
        // Simply open the disclaimer.
        showFragment(disclaimerFragment, true);
    }

    private void onWarningOneClicked(BaseOnboardingFragment infoFragment, View view) {
        showFragment(infoFragment, true);
    }

    private void onWarningTwoClicked(BaseOnboardingFragment infoFragment, View view) {
        showFragment(infoFragment, true);
    }

    /**
     * Middle step of question, disclaimer, sign-in: the sign-in screen appears only on OK, while
     * cancelling leaves the disclaimer screen in place.
     */
    private void showDisclaimerDialog(BaseOnboardingFragment signinFragment, View view) {
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(getContext());
        alertDialogBuilder.setTitle(R.string.disclaimer);
        alertDialogBuilder.setMessage(R.string.disclaimer_for_dfreeeze_content);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> onDisclaimerAccepted(signinFragment, dialog, which));
        alertDialogBuilder.show();
    }

    private void showExternalLinkDialog(View view) {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        builder.setMessage(R.string.forwarded_external_website);
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> onExternalLinkConfirmed(dialogInterface, i));
        // Cancel has no listener, so it only closes the dialog and nothing is loaded.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * JavaScript is enabled and webViewClient attached before loadUrl so the first navigations are
     * already watched; the web view then becomes visible over the screens until isActive or the
     * client hides it.
     */
    private void loadOnboardingPage() {
        String registerUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getRegisterUrl();

        WebView webView = rootView.findViewById(R.id.dfreeeze_onboarding_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(registerUrl);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * forward=true pushes the current screen and slides right-in/left-out; forward=false, used
     * when popping, pushes nothing and uses the mirrored animations.
     */
    private void showFragment(Fragment fragment, boolean forward) {
        if (forward) {
            fragmentStack.push(currentFragment);
        }

        currentFragment = fragment;
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
            .setCustomAnimations(
                    forward ? R.anim.slide_right_in : R.anim.slide_left_in,
                    forward ? R.anim.slide_left_out : R.anim.slide_right_out
            );

        // NOTE: Sanity check if the fragment gets added and replaced
        //  when we didn't finish the lifecycle, yet
        Lifecycle.State state = fragment.getLifecycle().getCurrentState();
        // Only a fragment still in INITIALIZED state, one never added yet, is committed; for any
        // other state this logs and returns after currentFragment and the stack were already
        // updated.
        if (state != Lifecycle.State.INITIALIZED) {
            Log.w(TAG, String.format("Fragment: \"%s\" wasn't initialized yet", fragment.getClass().getName()));
            return;
        }
        transaction.replace(R.id.dfreeeze_container, fragment);
        transaction.commit();
    }

    /**
     * Builds every screen once per view creation and links them: the question screen's primary
     * leads to the disclaimer, neutral to the neutral info screen, secondary to the negative info
     * screen; the disclaimer leads via its dialog to sign-in, whose primary opens the registration
     * page and secondary the login screen.
     */
    private void setupFragments() {
        webFragment = new LoginFragment();
        BaseOnboardingFragment signinFragment = new SignInOnboardingFragment()
                .setPrimaryClickListener(this::showExternalLinkDialog)
                .setSecondaryClickListener(this::onWebPageClicked);
        Warning warningThree = createWarning("WN_dfreeeze_2");
        Warning warningOne = createWarning("WN_dfreeeze_1");
        Warning warningTwo = createWarning("WN_dfreeeze_3");
        // All three warnings get the same pre-heater short text; they are then passed to the
        // ClickHandlers on the disclaimer and info screens.
        warningThree.setShortText(R.string.pre_heater);
        warningOne.setShortText(R.string.pre_heater);
        warningTwo.setShortText(R.string.pre_heater);

        disclaimerFragment = new PositiveOnboardingFragment()
                .setPrimaryClickListener((it) -> this.showDisclaimerDialog(signinFragment, it))
                .setSecondaryClickListener(new ClickHandler(getContext(), warningThree, null));
        BaseOnboardingFragment infoOneFragment = new NegativeOnboardingFragment()
                .setPrimaryClickListener(new ClickHandler(getContext(), warningOne, null));
        BaseOnboardingFragment infoTwoFragment = new NeutralOnboardingFragment()
                .setPrimaryClickListener(new ClickHandler(getContext(), warningTwo, null));
        BaseOnboardingFragment questionFragment = new QuestionOnboardingFragment()
                .setPrimaryClickListener(this::onNextClicked)
                .setNeutralClickListener((view) -> onWarningTwoClicked(infoTwoFragment, view))
                .setSecondaryClickListener((view) -> this.onWarningOneClicked(infoOneFragment, view));

        // The first screen is committed directly instead of through showFragment, so nothing is
        // pushed and the stack starts empty.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
            .replace(R.id.dfreeeze_container, questionFragment)
            .commit();

        currentFragment = questionFragment;
    }

    /**
     * Consumes one back step in this order: web history back, then hiding a visible web view with
     * no history, then the previous screen from the stack with reverse animation; returns false
     * when none applies, e.g. on the question screen with the web view hidden.
     */
    @Override
    public boolean isActive() {
        WebView webView = rootView.findViewById(R.id.dfreeeze_onboarding_webview);
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            return true;
        } else if (!fragmentStack.empty()) {
            showFragment(fragmentStack.pop(), false);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dfreeeze_onboarding, container, false);
        rootView = view;
        // setupFragments runs after inflation because later lookups and transactions need rootView
        // and the hosting activity.
        setupFragments();

        return view;
    }

    private Warning createWarning(String warningId) {
        Warning warning = new Warning();
        warning.setName(warningId);
        return warning;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // The terms dialog needs an activity, so it is skipped when getActivity returns null.
        if (LegalText.TERMS_OF_USE.isNewerThanNewSettingDate() && activity != null) {
            LegalConsentDialogs.getInstance().forceShowTerms(activity, true);
        }

        setActivityTitle(getString(R.string.pre_heater));
    }
}

/*
 * Runs an onboarding flow for the pre-heater service. It builds a set of onboarding fragments
 * linked by click listeners and swaps them one at a time into a single container with slide
 * animations. It keeps its own stack of earlier fragments for back navigation. After the user
 * confirms leaving for an external site, a registration page is shown in a WebView on top of the
 * fragments. The WebViewClient hides that view and shows the login fragment once navigation
 * reaches the client's login or base URL. Back presses go first to the web view history, then hide
 * the web view, then pop the fragment stack, and only then fall back to the default.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import java.util.Stack;

import app.core.CarHeaterClient;
import app.core.ChallengeIconLoader;
import app.core.ClickHandler;
import app.core.DialogBuilder;
import app.core.LegalConsentDialogs;
import app.core.SslErrorHelper;

public class DFOnboardingActivity extends BaseHomeActivity {

    /**
     * Created in setupFragments. It is reached both from the question flow's skip path and from
     * the end of the web flow.
     */
    private LoginFragment dfreezeFragment;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Passes the application context rather than the activity, and leaves the
            // proceed-or-cancel decision to the helper.
            SslErrorHelper.INSTANCE.handleSslError(getApplicationContext(), handler, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Both URLs are read again on every navigation and compared by exact string equality,
            // so a URL with any extra query or trailing slash does not count as a match.
            String loginUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getLoginUrl();
            String baseUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getBaseUrl();
            // Leave the web flow once the login or base URL is reached
            if (url.equals(loginUrl) || url.equals(baseUrl)) {
                view.stopLoading();
                view.setVisibility(View.GONE);
                // Pushes whatever fragment was showing, so a later back press returns to it.
                showFragment(dfreezeFragment, true);
                return true;
            }
            // Any other URL gets the default handling, and the WebView loads it itself.
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    private Fragment currentFragment;
    /**
     * Holds fragments replaced through forward navigation. A popped fragment is shown without
     * being pushed again, so entries never repeat from going back.
     */
    private Stack<Fragment> backStack = new Stack<>();
    private Fragment disclaimerFragment;

    /**
     * The dialog arguments are ignored; confirming only starts loading the register page.
     */
    private void onExternalWebsiteConfirmed(DialogInterface dialogInterface, int i) {
        loadOnboardingUrl();
    }

    private void showExternalWebsiteDialog(View view) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setMessage(R.string.forwarded_external_website);
        dialogBuilder.setPositiveButton(R.string.OK, (i, j) -> onExternalWebsiteConfirmed(i, j));
        // A null listener on cancel just dismisses the dialog and leaves the current screen.
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    private void openWarningTwoFragment(BaseOnboardingFragment
                                                actionButtonsFragment, View view) {
        showFragment(actionButtonsFragment, true);
    }

    private void openWarningOneFragment(BaseOnboardingFragment
                                                actionButtonsFragment, View view) {
        showFragment(actionButtonsFragment, true);
    }

    /**
     * The fragment passed in is the sign-in onboarding screen. It is shown only if the user
     * accepts the disclaimer.
     */
    private void showDisclaimerDialog(BaseOnboardingFragment fragment, View view) {
        new DialogBuilder(this)
                .setTitle(R.string.disclaimer)
                .setMessage(R.string.disclaimer_for_dfreeeze_content)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.OK, (i, j) -> onDisclaimerConfirmed(fragment, i, j))
                .show();
    }

    private void onDisclaimerConfirmed(BaseOnboardingFragment fragment,
            DialogInterface dialogInterface, int i) {
        showFragment(fragment, true);
    }

    private void openDfreezeFragment(View view) {
        showFragment(dfreezeFragment, true);
    }

    private void openDisclaimerFragment(View view) {
        showFragment(disclaimerFragment, true);
    }

    /**
     * Uses replace, so the container holds one fragment at a time, and the FragmentManager back
     * stack is never used. A forward move pushes the current fragment and slides in from the
     * right. A backward move (allowBackStack false) skips the push and uses the opposite
     * animations.
     */
    private void showFragment(Fragment fragment, boolean allowBackStack) {
        // Example: on the question screen, opening the disclaimer makes the stack [question] with
        // the disclaimer current. Accepting the dialog makes it [question, disclaimer] with
        // sign-in current. Back then pops the disclaimer with the reverse animation, leaving
        // [question].
        if (allowBackStack) backStack.push(currentFragment);
        currentFragment = fragment;
        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        int enter, exit;
        if (allowBackStack) {
            enter = R.anim.slide_right_in;
            exit = R.anim.slide_left_out;
        } else {
            enter = R.anim.slide_left_in;
            exit = R.anim.slide_right_out;
        }
        fragmentTransaction.setCustomAnimations(enter, exit);
        fragmentTransaction.replace(R.id.dfreeeze_container, fragment)
                .commit();
    }

    private void setupToolbar() {
        LinearLayout layout = findViewById(R.id.tool_bar_layout);
        setSupportActionBar((Toolbar) layout.findViewById(R.id.tool_bar));
        // setSupportActionBar was just called, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.dfreeeze_onboarding_webview);
        // The web view is checked first because it covers the fragment container while visible.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else if (webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
        } else if (!backStack.empty()) {
            showFragment(backStack.pop(), false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfreeeze_onboarding);
        // The terms dialog is forced before the toolbar and fragments are built, whenever the
        // terms are newer than the new-settings date.
        if (LegalText.TERMS_OF_USE.isNewerThanNewSettingDate())
            LegalConsentDialogs.getInstance().forceShowTerms(this, true);
        setupToolbar();
        setupFragments();
    }

    private void setupFragments() {
        // On small screens the title image gets 10dp top and bottom margins, converted to pixels.
        if (AvaCarApp.isSmallScreen()) {
            ((ViewGroup.MarginLayoutParams)
                    ((ImageView) findViewById(R.id.challenge_simple_dialog_titleImage))
                            .getLayoutParams())
                    .setMargins(0, ChallengeIconLoader.dpToPx(this, 10), 0,
                            ChallengeIconLoader.dpToPx(this, 10));
        }
        dfreezeFragment = new LoginFragment();
        BaseOnboardingFragment onboardingWarning =
                new SignInOnboardingFragment()
                        .setPrimaryClickListener(this::showExternalWebsiteDialog)
                        .setSecondaryClickListener(this::openDfreezeFragment);
        // Each warning is identified only by its name, and all three share the pre-heater short
        // text.
        Warning warningTwo = createWarning("WN_dfreeeze_2");
        Warning warningOne = createWarning("WN_dfreeeze_1");
        Warning warningThree = createWarning("WN_dfreeeze_3");
        warningTwo.setShortText(R.string.pre_heater);
        warningOne.setShortText(R.string.pre_heater);
        warningThree.setShortText(R.string.pre_heater);
        // Primary opens the disclaimer dialog, which leads to sign-in. Secondary passes warningTwo
        // to a ClickHandler.
        disclaimerFragment = new PositiveOnboardingFragment()
                .setPrimaryClickListener(view -> showDisclaimerDialog(onboardingWarning, view))
                .setSecondaryClickListener(new ClickHandler(this, warningTwo, null));

        BaseOnboardingFragment onboardingWarningTwo = new NegativeOnboardingFragment()
                .setPrimaryClickListener(new ClickHandler(this, warningOne, null));
        BaseOnboardingFragment thirdFragment =
                new NeutralOnboardingFragment()
                        .setPrimaryClickListener(
                                new ClickHandler(this, warningThree, null));

        // This is the entry screen. Primary goes to the disclaimer, neutral to the neutral warning
        // fragment, and secondary to the negative warning fragment.
        BaseOnboardingFragment dfreezeOnboardingFragment =
                new QuestionOnboardingFragment()
                        .setPrimaryClickListener(this::openDisclaimerFragment)
                        .setNeutralClickListener(view -> openWarningTwoFragment(thirdFragment,
                                view))
                        .setSecondaryClickListener(
                                view -> openWarningOneFragment(onboardingWarningTwo, view));
        // Committed directly rather than through showFragment, so nothing is pushed. Setting
        // currentFragment lets the first forward move push this screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dfreeeze_container, dfreezeOnboardingFragment).commit();
        currentFragment = dfreezeOnboardingFragment;
    }

    private Warning createWarning(String id) {
        Warning warning = new Warning();
        warning.setName(id);
        return warning;
    }

    private void loadOnboardingUrl() {
        // The page loaded is the client's register URL.
        String loginUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getRegisterUrl();
        WebView webView = findViewById(R.id.dfreeeze_onboarding_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so URL interception applies from the first navigation.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(loginUrl);
        // onBackPressed relies on this visibility to decide whether back belongs to the web flow.
        webView.setVisibility(View.VISIBLE);
    }
}

/*
 * Offers two actions for a pre-heater connection: removing it, which logs out through
 * CarHeaterClient, sets the DFREEEZE_SHOW_ONBOARDING preference to true and leaves the screen, and
 * deleting the account, which after a confirm dialog opens the service's users page in a web view.
 * The web view client leaves the screen and logs out once navigation reaches the base URL.
 * isActive lets the web view consume back steps first. rootView is set in onCreateView and every
 * view lookup depends on it.
 */
package de.daldazo.weconnect.ui.more.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.CarHeaterClient;
import app.core.DialogBuilder;
import app.core.HomeFragment;
import app.core.PreferenceStore;
import app.core.SslErrorHelper;

public class DFreeezeSettingsFragment extends HomeFragment {

    View rootView;

    /**
     * Attached only when the account page opens; SSL errors go to SslErrorHelper, and reaching the
     * exact base URL string ends the flow.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            SslErrorHelper.handleSslError(getContext(), handler, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            String baseUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getBaseUrl();
            // Check for the url that leads back to the app
            if (url.equals(baseUrl)) {
                view.stopLoading();
                view.setVisibility(View.GONE);

                // Leave the settings
                getActivity().onBackPressed();
                CarHeaterClient.getInstance(AvaCarApp.getInstance()).logout();
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

    };

    private void showDeleteConnectionDialog(View view) {
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(getContext());
        alertDialogBuilder.setTitle(R.string.dfreeeze_delete_connection_dialog_title);
        alertDialogBuilder.setMessage(R.string.dfreeeze_delete_connection_dialog_msg);
        // Removing the connection happens only on the positive button; cancel just closes the
        // dialog.
        alertDialogBuilder.setPositiveButton(R.string.remove, (dialog, which) -> onDeleteConnectionConfirmed(dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    private void showDeleteAccountDialog(View view) {
        AlertDialog.Builder builder = new DialogBuilder(getContext(), false);
        builder.setMessage(R.string.forwarded_external_website);
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> onDeleteAccountConfirmed(dialogInterface, i));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void onDeleteAccountConfirmed(DialogInterface dialogInterface, int i) {
        // JavaScript is enabled and the users page loaded, with the client attached right after
        // loadUrl and the web view shown last.
        String accountDeletePage = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getUsersUrl();

        WebView webView = rootView.findViewById(R.id.dfreeeze_settings_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(accountDeletePage);
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.VISIBLE);
    }

    private void onDeleteConnectionConfirmed(DialogInterface dialogInterface, int i) {
        CarHeaterClient.getInstance(AvaCarApp.getInstance()).logout();
        // Logout runs before the flag is written and the screen is left; the key is a literal
        // string that readers of the preference must match exactly.
        PreferenceStore.INSTANCE.setBoolean("DFREEEZE_SHOW_ONBOARDING", true);
        getActivity().onBackPressed();
    }

    private void setupButtons() {
        Button deleteConnectionButton = rootView.findViewById(R.id.dfreeeze_delete_connection_button);
        deleteConnectionButton.setOnClickListener(this::showDeleteConnectionDialog);
        Button deleteAccountButton = rootView.findViewById(R.id.dfreeeze_delete_account_button);
        deleteAccountButton.setOnClickListener(this::showDeleteAccountDialog);
    }

    /**
     * Unlike the onboarding screen, history is checked whatever the visibility, so even a hidden
     * web view with history goes back and consumes the step; false only when it has no history and
     * is hidden.
     */
    @Override
    public boolean isActive() {
        WebView webView = rootView.findViewById(R.id.dfreeeze_settings_webview);
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            return true;
        }
        return  false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dfreeeze_settings, container, false);
        rootView = view;
        // Buttons are looked up through rootView, so this runs only after rootView is assigned.
        setupButtons();

        return view;
    }
}

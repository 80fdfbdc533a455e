/*
 * Settings screen for the DFreeeze heater connection, with two buttons. One removes the connection
 * after a confirmation dialog by logging out and re-flagging onboarding. The other, after a notice
 * about an external website, opens the client's users page in an embedded WebView. The shared
 * webViewClient watches that WebView's navigation and closes the screen with a logout once the
 * client's base URL is reached. The back key first steps back through WebView history, then hides
 * the WebView, and only then falls back to the default behaviour. Every action reaches the service
 * through the CarHeaterClient singleton.
 */
package de.daldazo.avacar.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.CarHeaterClient;
import app.core.ClimateControl;
import app.core.DialogBuilder;
import app.core.PreferenceStore;
import app.core.SslErrorHelper;

/**
 * Settings for the DFreeeze connection
 */
public class DFreeezeSettingsActivity extends BaseHomeActivity {

	/**
	 * One client instance is shared by every load and is installed on the WebView in
	 * loadSettingsWebPage; SSL errors are passed to SslErrorHelper with the application context.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			SslErrorHelper.INSTANCE.handleSslError(getApplicationContext(), handler, view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			//close the webview as soon as the base url is reached.
			if (request.getUrl().toString().equals(CarHeaterClient.getInstance(AvaCarApp.getInstance()).getBaseUrl())) {
				view.stopLoading();
				view.setVisibility(View.GONE);
				// finish() only schedules the activity to close, so the logout on the next line
				// still runs.
				finish();
				CarHeaterClient.getInstance(AvaCarApp.getInstance()).logout();
				return false;
			} else {
				return super.shouldOverrideUrlLoading(view, request);
			}
		}
	};

	private void showDeleteConnectionDialog(View view) {
		AlertDialog.Builder alertDialog = new DialogBuilder(this);
		alertDialog.setTitle(R.string.dfreeeze_delete_connection_dialog_title);
		alertDialog.setMessage(R.string.dfreeeze_delete_connection_dialog_msg);
		alertDialog.setPositiveButton(R.string.remove, this::confirmDeleteConnection);
		alertDialog.setNegativeButton(R.string.cancel, null);
		alertDialog.show();
	}

	private void bindButtons() {
		Button deleteConnectionButton = findViewById(R.id.dfreeeze_delete_connection_button);
		deleteConnectionButton.setOnClickListener(view -> showDeleteConnectionDialog(view));

		Button deleteAccountButton = findViewById(R.id.dfreeeze_delete_account_button);
		deleteAccountButton.setOnClickListener(view -> showExternalWebsiteDialog(view));

	}

	/**
	 * The parameters match DialogInterface.OnClickListener so this can be passed as a method
	 * reference from showExternalWebsiteDialog; the dialog and button index are ignored.
	 */
	private void loadSettingsWebPage(DialogInterface dialog, int which) {
		ClimateControl carHeaterClient = CarHeaterClient.getInstance(AvaCarApp.getInstance());
		String url = carHeaterClient.getUsersUrl();

		WebView webView = findViewById(R.id.dfreeeze_settings_webview);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is switched on for the users page, which is loaded by the client configured
		// above.
		webSettings.setJavaScriptEnabled(true);

		webView.loadUrl(url);
		webView.setWebViewClient(webViewClient);
		webView.setVisibility(View.VISIBLE);

	}

	/**
	 * Runs as the positive button of the delete dialog: it logs out, sets DFREEEZE_SHOW_ONBOARDING
	 * to true and then closes the screen.
	 */
	private void confirmDeleteConnection(DialogInterface dialog, int which) {
		ClimateControl carHeaterClient = CarHeaterClient.getInstance(AvaCarApp.getInstance());
		carHeaterClient.logout();

		PreferenceStore.INSTANCE.setBoolean("DFREEEZE_SHOW_ONBOARDING", true);
		finish();
	}

	private void setupToolbar() {
		LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void showExternalWebsiteDialog(View view) {
		AlertDialog.Builder alertDialog = new DialogBuilder(this, false);
		alertDialog.setMessage(R.string.forwarded_external_website);
		alertDialog.setPositiveButton(R.string.OK, this::loadSettingsWebPage);
		alertDialog.setNegativeButton(R.string.cancel, null);
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfreeeze_settings);
		bindButtons();
		setupToolbar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key-down events also pass this check, so holding back can step through several
		// history entries.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// When there is no history and the WebView is already hidden, neither branch
					// returns, and the key falls through to the default handling, which leaves the
					// screen.
					WebView webView = findViewById(R.id.dfreeeze_settings_webview);
					//only on hitting the back button, check if the back page is in the history.
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
					//go back to the settings page.	Hide the webview from view.
					if (webView.getVisibility() == View.VISIBLE) {
						webView.stopLoading();
						webView.setVisibility(View.GONE);
						return true;
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Intercepts every link tapped in a WebView and hands it to another activity instead of loading it
 * in place. mailto links open a send-to intent, two fixed pseudo-URLs open the in-app cookie and
 * privacy texts, and anything else goes to ACTION_VIEW.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.daldazo.avacar.model.lawfull.LegalText;

public class LinkHandlingWebViewClient extends WebViewClient {

    private Activity activity;

    public LinkHandlingWebViewClient(Activity activity) {

        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Intent intent;

        if (url.startsWith("mailto:")) {
            intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
        } else {

            // Matched with equals, so the scheme and trailing slash must be exactly as written
            // here.
            if (url.equals("http://cookie-guideline_in_app/")) {
                intent = LegalText.COOKIE.createIntent(activity);
            } else if (url.equals("http://datenschutzerklaerung_in_app/")) {
                intent = LegalText.PRIVACY.createIntent(activity);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }

        // If no app handles the intent, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);

        // Returning true tells the WebView the link was handled, so it never navigates itself.
        return true;
    }
}

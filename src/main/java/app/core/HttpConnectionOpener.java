/*
 * Opens an HttpURLConnection for a URI and extends the AppAuth connection builder contract.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpConnectionOpener extends net.openid.appauth.connectivity.ConnectionBuilder {
    HttpURLConnection openConnection(Uri uri) throws IOException;
}

/*
 * Single-method contract that opens an HttpURLConnection for a Uri and may throw IOException.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface UrlConnectionOpener {
    HttpURLConnection openConnection(Uri uri) throws IOException;
}

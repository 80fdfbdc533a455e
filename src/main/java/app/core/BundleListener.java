/*
 * Callback that receives a request identifier together with an Android Bundle.
 */
package app.core;

import android.os.Bundle;

public interface BundleListener {
    void onBundleReceived(String request, Bundle bundle);
}

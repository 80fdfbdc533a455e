/*
 * Binds to the Chrome Custom Tabs service and keeps the connected client plus one session, used to
 * pre-warm URLs. bindCustomTabs only starts the bind. Once the system calls
 * onCustomTabsServiceConnected, the client is stored and a session is opened with the shared
 * logging callback. warmUp returns false and getSession returns null until that happens.
 * onServiceDisconnected clears both fields, so the next connection starts a new session.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabsConnector extends CustomTabsServiceConnection {
    private static final String TAG = CustomTabsConnector.class.getSimpleName();
    /**
     * Null until onCustomTabsServiceConnected runs, and again after onServiceDisconnected. It is
     * the gate that warmUp and getSession check.
     */
    private CustomTabsClient customTabsService;
    private CustomTabsSession session;
    /**
     * Static, so every session from every instance shares it. Besides calling the base methods, it
     * only logs navigation events: codes 1 to 6 get their own message and any other code is logged
     * as unknown.
     */
    private static final CustomTabsCallback navigationCallback = new CustomTabsCallback() {
        @Override
        public void onMessageChannelReady(Bundle bundle) {
            super.onMessageChannelReady(bundle);
        }

        @Override
        public void onPostMessage(String str, Bundle bundle) {
            super.onPostMessage(str, bundle);
        }

        @Override
        public void onNavigationEvent(int i, Bundle bundle) {
            super.onNavigationEvent(i, bundle);
            String tag;
            String msg;
            // Navigation event codes reported by the Custom Tabs service
            switch (i) {
                case 4:
                    tag = TAG;
                    msg = "Navigator Aborted";
                    break;
                case 3:
                    tag = TAG;
                    msg = "Navigator Failed";
                    break;
                case 2:
                    tag = TAG;
                    msg = "Navigator finished";
                    break;
                case 1:
                    tag = TAG;
                    msg = "Navigator started";
                    break;
                case 6:
                    tag = TAG;
                    msg = "Tab hidden";
                    break;
                case 5:
                    tag = TAG;
                    msg = "Tab shown";
                    break;
                default:
                    tag = TAG;
                    msg = "Unknown NavigationEvent";
                    break;
            }

            VwcLogger.debug(tag, msg);
        }
    };

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        VwcLogger.debug(TAG, "onCustomTabsServiceConnected() called");
        this.customTabsService = client;
        // Opens the session as soon as the client arrives. getSession creates one later if this is
        // still null.
        this.session = client.newSession(navigationCallback);
    }

    public boolean bindCustomTabs(Context context) {
        // Binds only to the package in str. The result says whether the bind was started, and the
        // client arrives later through onCustomTabsServiceConnected.
        String str = "com.android.chrome";
        VwcLogger.debug(TAG, "bindCustomTabsService() called");
        return CustomTabsClient.bindCustomTabsService(context, str, this);
    }

    public boolean warmUp(Uri uri) {
        String str;
        VwcLogger.debug(TAG, "Called warmUp()");
        CustomTabsClient session2 = this.customTabsService;
        if (session2 == null) {
            str = "Failed to warmUp. CustomTabsService not connected yet.";
        } else {
            // Only when the browser accepts the warmup is the uri preloaded through mayLaunchUrl,
            // with no extras and no list of other likely URLs.
            if (session2.warmup(0)) {
                boolean mayLaunchUrl = getSession().mayLaunchUrl(uri, null, null);
                // The result of mayLaunchUrl is returned in both branches; only the log level and
                // text differ.
                if (!mayLaunchUrl) {
                    VwcLogger.trace(TAG, "Failed to call mayLaunchUrl.");
                    return mayLaunchUrl;
                }
                VwcLogger.debug(TAG, "WarmUp successful");
                return mayLaunchUrl;
            }
            str = "Failed to warmUp. ";
        }
        VwcLogger.trace(TAG, str);
        return false;
    }

    public void unbindCustomTabs(Context context) {
        VwcLogger.debug(TAG, "unbindCustomTabsService() called");
        // Call only after a successful bindCustomTabs, because Context.unbindService throws
        // IllegalArgumentException for a connection that was never registered.
        context.unbindService(this);
    }

    public CustomTabsSession getSession() {
        // The session is created on first use when onCustomTabsServiceConnected has not made one,
        // then cached. While no client is connected it logs and returns null.
        if (this.session == null) {
            CustomTabsClient customTabsClient = this.customTabsService;
            if (customTabsClient == null) {
                VwcLogger.trace(TAG, "Failed to get Session. CustomTabsService not connected yet.");
                return null;
            }
            this.session = customTabsClient.newSession(navigationCallback);
            VwcLogger.debug(TAG, "Created CustomTabsSession successfully");
        }
        return this.session;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        VwcLogger.debug(TAG, "onServiceDisconnected() called");
        // Clearing both makes warmUp and getSession fail at once until a new connection arrives,
        // instead of using a session tied to the lost service.
        this.customTabsService = null;
        this.session = null;
    }
}

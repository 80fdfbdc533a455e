/*
 * Binds to the Chrome custom tabs service, keeps the connected client and one session, and logs
 * navigation events reported through a shared callback. `bind` starts the binding. `onConnected`
 * stores the client and creates a session, and `onServiceDisconnected` clears both. `getSession`
 * and `warmUp` depend on that connected state. Until `onConnected` has run, or after a disconnect,
 * they log a warning and return null or false.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class CustomTabsServiceConnection extends BinderServiceConnection {
    private static final String TAG = "SerNUqY830";
    /**
     * One static callback is shared by every instance and every session it creates; only the
     * int-coded `handle` adds behaviour beyond the superclass.
     */
    private static final AppointmentTracker callback = new AppointmentTracker() {
        @Override
        public void track(String str, Bundle bundle) {
            super.track(str, bundle);
        }

        @Override
        public void handle(int i, Bundle bundle) {
            final String tagLabel;
            String str;
            super.handle(i, bundle);
            // Codes 1 to 6 each map to a fixed message and any other value falls to the unknown
            // case; for example 3 logs "Navigation Failed". All of them are logged through
            // `AppLog.error`.
            switch (i) {
                case 1:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Navigation started";
                    break;
                case 2:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Navigation finished";
                    break;
                case 3:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Navigation Failed";
                    break;
                case 4:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Navigation Aborted";
                    break;
                case 5:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Tab shown";
                    break;
                case 6:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Tab hidden";
                    break;
                default:
                    tagLabel = CustomTabsServiceConnection.TAG;
                    str = "Unknown NavigationEvent";
                    break;
            }
            AppLog.error(tagLabel, str);
        }

        @Override
        public void handle(Bundle bundle) {
            super.handle(bundle);
        }
    };
    private ServiceProxy client;
    private ProviderServiceConnection session;

    public boolean bind(Context context) {
        AppLog.error(TAG, "bindCustomTabsService() called");
        // The package name is fixed, so only that browser's service is bound; the boolean comes
        // straight from `ServiceProxy.bindService`.
        return ServiceProxy.bindService(context, "com.android.chrome", this);
    }

    public void unbind(Context context) {
        AppLog.error(TAG, "unbindCustomTabsService() called");
        // Android's `unbindService` throws `IllegalArgumentException` if this connection is not
        // currently bound.
        context.unbindService(this);
    }

    /**
     * Returns the cached session, creating one from the client if none is cached; returns null
     * while no client is connected.
     */
    public ProviderServiceConnection getSession() {
        if (this.session == null) {
            if (this.client == null) {
                AppLog.warn(TAG, "Failed to get Session. CustomTabsService not connected yet.");
                return null;
            }
            this.session = this.client.newSession(callback);
            AppLog.error(TAG, "Created CustomTabsSession successfully");
        }
        return this.session;
    }

    @Override
    public void onConnected(ComponentName componentName, ServiceProxy serviceProxy) {
        AppLog.error(TAG, "onCustomTabsServiceConnected() called");
        this.client = serviceProxy;
        // A fresh session is created on each connect, replacing any session kept from before.
        this.session = this.client.newSession(callback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        AppLog.error(TAG, "onServiceDisconnected() called");
        // Both fields are cleared together, so later calls take the not-connected path until the
        // next `onConnected`.
        this.client = null;
        this.session = null;
    }

    /**
     * Returns false if there is no client, if `warmup` refuses, or if the URI hint fails; true
     * only when all three steps succeed.
     */
    public boolean warmUp(Uri uri) {
        AppLog.error(TAG, "Called warmUp()");
        if (this.client == null) {
            AppLog.warn(TAG, "Failed to warmUp. CustomTabsService not connected yet.");
            return false;
        } else if (!this.client.warmup(0L)) {
            AppLog.warn(TAG, "Failed to warmUp. ");
            return false;
        } else {
            // The client is non-null on this branch, so `getSession` uses its cached-or-create
            // path rather than returning the not-connected null.
            boolean queryProvider = getSession().queryProvider(uri, null, null);
            if (queryProvider) {
                AppLog.error(TAG, "WarmUp successful");
                return queryProvider;
            }
            AppLog.warn(TAG, "Failed to call mayLaunchUrl.");
            return queryProvider;
        }
    }
}

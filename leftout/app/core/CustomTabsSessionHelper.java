/*
 * Wraps a Custom Tabs service binder together with the callback, component name and optional
 * pending intent that identify one session. Calls to the service build their extras through
 * createExtras, which copies the caller's bundle into a new one and adds the session id, so the
 * caller's bundle is left unchanged.
 */
package app.core;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public final class CustomTabsSessionHelper {

    private final ICustomTabsService service;
    private final CustomTabsCallbackStub callback;
    private final ComponentName componentName;
    private final PendingIntent pendingIntent;

    CustomTabsSessionHelper(ICustomTabsService service, CustomTabsCallbackStub callback,
                               ComponentName componentName, PendingIntent pendingIntent) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Without a pending intent no session id is added, and the extras carry only what the caller
     * passed.
     */
    private void addSessionId(Bundle bundle) {
        if (pendingIntent != null) {
            bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", pendingIntent);
        }
    }

    /**
     * A null bundle gives extras holding only the session id, or an empty bundle when
     * pendingIntent is null.
     */
    private Bundle createExtras(Bundle bundle) {
        Bundle extras = new Bundle();
        if (bundle != null) {
            extras.putAll(bundle);
        }
        addSessionId(extras);
        return extras;
    }

    ComponentName getComponentName() {
        return this.componentName;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle bundle, List<Bundle> list) {
        Bundle extras = createExtras(bundle);
        try {
            return this.service.mayLaunchUrl(this.callback, uri, extras, list);
        } catch (RemoteException e) {
            return false;
        }
    }

    IBinder getBinder() {
        return this.callback.asBinder();
    }

    PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }
}

/*
 * Holds a bound Custom Tabs service together with the callback and component name the session was
 * created with, and forwards URL hints to it. getComponentName and getBinder expose the session's
 * identity, and queryProvider passes the callback to mayLaunchUrl so the service can tie the hint
 * to this session.
 */
package app.core;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public final class ProviderServiceConnection {
    private final Object lock = new Object();
    private final ICustomTabsService connector;
    private final ICustomTabsCallback binder;
    private final ComponentName componentName;

    ProviderServiceConnection(ICustomTabsService connectorIn, ICustomTabsCallback binderIn, ComponentName componentNameIn) {
        this.connector = connectorIn;
        this.binder = binderIn;
        this.componentName = componentNameIn;
    }

    ComponentName getComponentName() {
        return this.componentName;
    }

    IBinder getBinder() {
        return binder.asBinder();
    }

    public boolean queryProvider(
            Uri data,
            Bundle order,
            List<Bundle> results
    ) {
        try {
            return this.connector.mayLaunchUrl(
                    this.binder,
                    data,
                    order,
                    results
            );
        } catch (RemoteException e) {
            // A dead or failing remote service is reported as false, the same as a refused hint.
            return false;
        }
    }
}

/*
 * Bridges Android's service-binding callback to a session callback. Once bound, the raw binder is
 * wrapped in a Custom Tabs service interface and handed, together with the component name and
 * stored context, to onSessionConnected.
 */
package app.core;

import android.support.customtabs.ICustomTabsService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class TabsServiceConnection implements ServiceConnection {
    private Context context;

    void setApplicationContext(Context context) {
        this.context = context;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // setApplicationContext must run before binding completes; without a context this method
        // throws instead of building a client.
        if (this.context != null) {
            onSessionConnected(name, new TabsClient(ICustomTabsService.Stub.asInterface(service), name, this.context) {
            });
            return;
        }
        throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
    }

    public abstract void onSessionConnected(ComponentName componentName, TabsClient client);
}

package app.core;

import android.support.customtabs.ICustomTabsService;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands subclasses a wrapped TabsClient instead of the raw binder. Subclasses still implement
 * onServiceDisconnected.
 */
public abstract class BinderServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.onConnected(componentName, new TabsClient(ICustomTabsService.Stub.asInterface(binder), componentName) {});
    }
    
    public abstract void onConnected(final ComponentName componentName, final TabsClient client);
}

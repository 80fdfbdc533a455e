package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

/**
 * A connection to a Custom Tabs service: the service, its component and the app context.
 */
public abstract class TabsClient {
    private final ICustomTabsService service;
    private final ComponentName componentName;
    private final Context applicationContext;

    TabsClient(ICustomTabsService service, ComponentName componentName, Context applicationContext) {
        this.service = service;
        this.componentName = componentName;
        this.applicationContext = applicationContext;
    }

    TabsClient(ICustomTabsService service, ComponentName componentName) {
        this(service, componentName, null);
    }
}

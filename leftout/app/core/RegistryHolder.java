/*
 * Creates two ServiceRegistry handles once, when the class is first loaded. Only the second handle
 * is registered with the registry, and only the first is exposed through getPrimaryHandle.
 */
package app.core;

public final class RegistryHolder {
    public static final RegistryHolder INSTANCE = new RegistryHolder();
    private static final ServiceRegistry.Handle primaryHandle;
    private static final ServiceRegistry.Handle secondaryHandle;

    static {
        ServiceRegistry.Handle createHandle = ServiceRegistry.INSTANCE.createHandle();
        primaryHandle = createHandle;
        ServiceRegistry.Handle createHandle2 = ServiceRegistry.INSTANCE.createHandle();
        secondaryHandle = createHandle2;
        // Registration happens for the secondary handle alone; the primary handle is created but
        // not registered here.
        ServiceRegistry.INSTANCE.register(createHandle2);
    }

    private RegistryHolder() {
    }

    public final ServiceRegistry.Handle getPrimaryHandle() {
        return primaryHandle;
    }
}

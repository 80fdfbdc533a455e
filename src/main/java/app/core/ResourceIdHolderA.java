/*
 * Exposes one resource id as a constant assigned once when the class loads.
 */
package app.core;

public final class ResourceIdHolderA {

    public static final int resourceId;

    static {
        resourceId = 0x7f05000a;
    }
}

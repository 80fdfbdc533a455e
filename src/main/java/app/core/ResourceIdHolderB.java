/*
 * Exposes twenty resource ids as constants, each assigned once in the static initializer when the
 * class first loads.
 */
package app.core;

public final class ResourceIdHolderB {

    /**
     * Because they are assigned in a static block and not at declaration, these are not
     * compile-time constants. Callers read them at run time and cannot use them as switch case
     * labels.
     */
    public static final int resourceId01;
    public static final int resourceId02;
    public static final int resourceId03;
    public static final int resourceId04;
    public static final int resourceId05;
    public static final int resourceId06;
    public static final int resourceId07;
    public static final int resourceId08;
    public static final int resourceId09;
    public static final int resourceId10;
    public static final int resourceId11;
    public static final int resourceId12;
    public static final int resourceId13;
    public static final int resourceId14;
    public static final int resourceId15;
    public static final int resourceId16;
    public static final int resourceId17;
    public static final int resourceId18;
    public static final int resourceId19;
    public static final int resourceId20;

    static {
        // The values do not rise with the field numbers, so no field can be computed from another
        // by an offset. Each one must be read by name.
        resourceId01 = 0x7f0d0000;
        resourceId02 = 0x7f0d0214;
        resourceId03 = 0x7f0d0015;
        resourceId04 = 0x7f0d0018;
        resourceId05 = 0x7f0d0011;
        resourceId06 = 0x7f0d0012;
        resourceId07 = 0x7f0d0017;
        resourceId08 = 0x7f0d0005;
        resourceId09 = 0x7f0d0019;
        resourceId10 = 0x7f0d0002;
        resourceId11 = 0x7f0d000f;
        resourceId12 = 0x7f0d000e;
        resourceId13 = 0x7f0d001b;
        resourceId14 = 0x7f0d000d;
        resourceId15 = 0x7f0d0016;
        resourceId16 = 0x7f0d0013;
        resourceId17 = 0x7f0d0010;
        resourceId18 = 0x7f0d000c;
        resourceId19 = 0x7f0d0003;
        resourceId20 = 0x7f0d000b;
    }
}

package app.core;

import kotlin.reflect.KParameter;

// Case numbers used by switches over parameter kinds
public final class ParameterKindMap {
    /**
     * Indexed by ordinal; kinds not set below stay 0, which matches no case.
     */
    public static final int[] SWITCH_MAP = new int[KParameter.Kind.values().length];

    static {
        SWITCH_MAP[KParameter.Kind.EXTENSION_RECEIVER.ordinal()] = 1;
        SWITCH_MAP[KParameter.Kind.INSTANCE.ordinal()] = 2;
        SWITCH_MAP[KParameter.Kind.VALUE.ordinal()] = 3;
    }
}

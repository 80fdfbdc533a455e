package app.core;

import app.core.w3;

// Case numbers used by switches over parameter kinds
public final class ParameterKindMap {
    /**
     * Indexed by ordinal; kinds not set below stay 0, which matches no case.
     */
    public static final int[] SWITCH_MAP = new int[w3.DgSrW82yFS.values().length];

    static {
        SWITCH_MAP[w3.DgSrW82yFS.EXTENSION_RECEIVER.ordinal()] = 1;
        SWITCH_MAP[w3.DgSrW82yFS.INSTANCE.ordinal()] = 2;
        SWITCH_MAP[w3.DgSrW82yFS.VALUE.ordinal()] = 3;
    }
}

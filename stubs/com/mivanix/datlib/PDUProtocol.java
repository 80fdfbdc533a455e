// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public enum PDUProtocol {
    UDS_ON_CAN, KWP2000_ON_CAN, TP20, KWP2000_ON_KLINE;

    public int getValue() {
        return ordinal();
    }

    public static PDUProtocol fromValue(int value) {
        for (PDUProtocol p : values()) {
            if (p.getValue() == value) return p;
        }
        throw new IllegalArgumentException("Unknown PDU protocol " + value);
    }
}

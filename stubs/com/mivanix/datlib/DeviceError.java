// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public class DeviceError extends CymlibException {
    private final int code;

    public DeviceError(String name, int code) {
        super(name);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

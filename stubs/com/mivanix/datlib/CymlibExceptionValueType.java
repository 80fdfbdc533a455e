// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public class CymlibExceptionValueType extends CymlibException {
    private final Object value;

    public CymlibExceptionValueType(String message, Object value) {
        super(message);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

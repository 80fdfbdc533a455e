// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public class CymlibExceptionValueType extends CymlibException {
    public CymlibExceptionValueType(String message, Object value) {
        super(message);
    }
}

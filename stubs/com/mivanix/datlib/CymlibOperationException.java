// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public class CymlibOperationException extends CymlibException {
    public enum ErrorCode { OP_TIMEOUT, OP_CONFIGUPDATE_OPEN, OP_CONFIGUPDATE_SEND, OP_CONFIGUPDATE_CLOSE }

    private final ErrorCode errorCode;
    private final int value;

    public CymlibOperationException(ErrorCode errorCode, int value, String message) {
        super(message);
        this.errorCode = errorCode;
        this.value = value;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getValue() {
        return value;
    }
}

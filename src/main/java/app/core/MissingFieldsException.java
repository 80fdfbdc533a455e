/*
 * Unchecked error for a message lacking required fields. The message argument is not used, so the
 * text never names the missing fields. asInvalidProtocolBufferException turns it into the checked
 * protobuf exception with the same text.
 */
package app.core;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class MissingFieldsException extends RuntimeException {
    public MissingFieldsException(MessageLite messageBase) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

    public InvalidProtocolBufferException asInvalidProtocolBufferException() {
        return new InvalidProtocolBufferException(getMessage());
    }
}

package app.core;

public class MissingFieldsException extends RuntimeException {
    /**
     * The argument is not used. The message text is fixed.
     */
    public MissingFieldsException(MessageBase messageBase) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

    /**
     * Gives the same message text as a ParseException2.
     */
    public ParseException2 asInvalidProtocolBufferException() {
        return new ParseException2(getMessage());
    }
}

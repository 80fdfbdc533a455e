package app.core;

/**
 * A successful kotlin.Result as Java passes it to Continuation.resumeWith: the value itself.
 */
final class ResultValue {
    private ResultValue() {
    }

    static Object of(Object value) {
        return value;
    }
}

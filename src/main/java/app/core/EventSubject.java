package app.core;

/**
 * Keeps the last event emitted and the last result, for whoever reads them.
 */
public final class EventSubject<T> {
    private T event;
    private Object result;

    private EventSubject() {
    }

    public static <T> EventSubject<T> create() {
        return new EventSubject<>();
    }

    public synchronized void emit(T event) {
        this.event = event;
    }

    public synchronized void emitResult(Object result) {
        this.result = result;
    }
}

package app.core;

/**
 * Holder for a value that can be accessed only from the same thread.
 */
class ThreadBoundValue<T> {

    private final Thread ownerThread;
    private final T value;

    ThreadBoundValue(T value) {
        this.value = value;
        ownerThread = Thread.currentThread();
    }

    public T getValue() {
        if (!hasValue()) {
            throw new IllegalStateException("No value in this thread (hasValue should be checked before)");
        }

        return this.value;
    }

    public boolean hasValue() {
        // Reference comparison: only the thread that built this holder sees a value, and every
        // other thread gets false.
        return ownerThread == Thread.currentThread();
    }
}

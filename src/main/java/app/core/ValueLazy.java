package app.core;

import kotlin.Lazy;

/**
 * A Lazy whose value is known from the start.
 */
final class ValueLazy<T> implements Lazy<T> {
    private final T value;

    ValueLazy(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

/*
 * Singleton iterator that yields nothing: hasNext always reports false and next always throws.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
final class EmptyIterator implements Iterator<Object> {
    /**
     * One shared instance suffices because the iterator holds no state.
     */
    static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}

/*
 * Singleton empty sequence: iteration yields the shared empty iterator, and get with any count
 * returns this same instance, so slicing stays empty.
 */
package app.core;

import java.util.Iterator;

import kotlin.sequences.Sequence;

final class EmptyList implements Sequence, SliceableSequence {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public EmptyList get(int count) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}

/*
 * Wraps a sequence so that its iterator can be obtained a single time. The first iterator() call
 * takes and clears the stored reference, and every later call throws.
 */
package app.core;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sequence that can be iterated only once.
 */
public final class OnceSequence<T> implements ItemSequence<T> {
    private final AtomicReference<ItemSequence<T>> sequenceRef;

    @Override
    public Iterator<T> iterator() {
        // getAndSet reads and clears in one atomic step, so among concurrent callers exactly one
        // gets the wrapped sequence.
        ItemSequence<T> sequence = this.sequenceRef.getAndSet(null);

        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        } else
            return sequence.iterator();
    }

    public OnceSequence(ItemSequence<? extends T> sequence) {

        super();
        this.sequenceRef = new AtomicReference<>((ItemSequence<T>) sequence);
    }

}

/*
 * Lazily turns each source element into an inner iterator by applying transformer and then
 * iterator, and yields the inner iterators' elements in source order. Nothing is pulled from the
 * source until hasNext() or next() is called. Each call to iterator() starts a fresh pass over the
 * source.
 */
package app.core;

import kotlin.jvm.functions.Function1;

// Maps each element of the source sequence and flattens the resulting iterators.
public final class FlatMapSequence<T, R, E> implements Sequence<E> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;
    private final Function1<R, java.util.Iterator<E>> iterator;

    public FlatMapSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer,
                           Function1<? super R, ? extends java.util.Iterator<? extends E>> iterator) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        Intrinsics.checkNotNullParameter(iterator, "iterator");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
        this.iterator = (Function1<R, java.util.Iterator<E>>) iterator;
    }

    @Override
    public java.util.Iterator<E> iterator() {
        return new java.util.Iterator<E>() {
            private final java.util.Iterator<T> sourceIterator = sequence.iterator();
            private java.util.Iterator<? extends E> current;

            // Moves on to the next inner iterator that has elements, skipping empty ones, and
            // returns false once the source is exhausted. While current still has elements it
            // changes nothing, so repeated hasNext() calls consume nothing. Example: source
            // elements that map to empty, [1, 2] and empty yield 1 and 2. After that, the third
            // element is pulled, found empty, and advance returns false.
            private boolean advance() {
                if (current != null && !current.hasNext()) {
                    current = null;
                }
                while (current == null) {
                    if (!sourceIterator.hasNext()) {
                        return false;
                    }
                    T element = sourceIterator.next();
                    java.util.Iterator<? extends E> candidate = iterator.invoke(transformer.invoke(element));
                    if (candidate.hasNext()) {
                        this.current = candidate;
                        return true;
                    }
                }
                // Reached only when current already had elements on entry, since the loop sets
                // current only just before returning.
                return true;
            }

            @Override
            public boolean hasNext() {
                return advance();
            }

            @Override
            public E next() {
                // Runs the same advance step, so next() works without a prior hasNext() and throws
                // once everything is consumed.
                if (!advance()) throw new java.util.NoSuchElementException();
                //noinspection ConstantConditions
                return current.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}

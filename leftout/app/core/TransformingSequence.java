/*
 * Wraps a source sequence and lazily applies a function to each element as it is iterated, giving
 * a read-only mapped view where nothing is computed until next() is called.
 */
package app.core;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class TransformingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        // The casts drop the wildcards; the source is only read from and the function is only
        // applied to its elements.
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            private final Iterator<T> sourceIterator = sequence.iterator();

            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }

            @Override
            public R next() {
                return transformer.invoke(sourceIterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    /**
     * Hands the original source and mapping function straight to FlatMapSequence rather than this
     * wrapper, so each element is mapped and then expanded through the returned iterator.
     */
    public final <E> Sequence<E> flatMap(Function1<? super R, ? extends Iterator<? extends E>> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "iterator");
        return new FlatMapSequence<>(this.sequence, this.transformer, iterator);
    }
}

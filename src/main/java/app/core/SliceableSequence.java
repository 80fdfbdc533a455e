package app.core;

import kotlin.sequences.Sequence;

/**
 * A sequence that can hand out a sequence of its first elements.
 */
public interface SliceableSequence<T> extends Sequence<T> {
    Sequence<T> get(int count);
}

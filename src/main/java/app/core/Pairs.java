package app.core;

import kotlin.Pair;

public final class Pairs {

    /**
     * Type-inferring shorthand for the Pair constructor; each call returns a new instance.
     */
    public static final <A, B> Pair<A, B> pairOf(A first, B second) {
        return new Pair<>(first, second);
    }
}

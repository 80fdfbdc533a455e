package app.core;

public final class Pairs {

    /**
     * Type-inferring shorthand for the Pair2 constructor; each call returns a new instance.
     */
    public static final <A, B> Pair2<A, B> pairOf(A first, B second) {
        return new Pair2<>(first, second);
    }
}

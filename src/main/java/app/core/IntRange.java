/*
 * An inclusive integer range with step 1, built on Kotlin's IntProgression. Every empty range
 * equals every other empty range and hashes to -1, so equals and hashCode stay consistent whatever
 * bounds an empty range carries.
 */
package app.core;

import kotlin.ranges.IntProgression;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);
    /**
     * 1..0 is empty because its first value is greater than its last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int i, int i2) {
        super(i, i2, 1);
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IntRange) {
            // Empty ranges match whatever their bounds, so 5..2 equals 1..0.
            if (isEmpty() && ((IntRange) o).isEmpty()) {
                return true;
            }
            if (getFirst() != ((IntRange) o).getFirst() || getLast() != ((IntRange) o).getLast()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 3..7 hashes to 3 * 31 + 7 = 100.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public String toString() {
        // Empty ranges print their raw bounds, for example "1..0".
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder emptyHolder) {
            this();
        }
    }
}

/*
 * Finds the last value a stepped progression reaches without passing its end; start 1, end 10,
 * step 4 gives 10 - 1 = 9, from 1, 5, 9.
 */
package app.core;

public final class ProgressionMath {
    private static final int modulo(int a, int b) {
        int mod = a % b;
        // Shifts a negative remainder into 0..b-1, so modulo(-3, 4) is 1.
        return mod >= 0 ? mod : mod + b;
    }

    private static final int differenceModulo(int a, int b, int c) {
        return modulo(modulo(a, c) - modulo(b, c), c);
    }

    public static final int progressionLast(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - differenceModulo(end, start, step);
        } else if (step < 0) {
            return start <= end ? end : end + differenceModulo(start, end, -step);
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }
}

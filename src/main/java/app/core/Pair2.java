/*
 * A serializable pair of two values with value equality. Two pairs are equal when both parts match
 * under Intrinsics.areEqual, which treats two nulls as equal.
 */
package app.core;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair2<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair2(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    /**
     * Both Copy getters return the same references as getFirst and getSecond.
     */
    public final A getFirstCopy() {
        return this.first;
    }

    public final B getSecondCopy() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Pair2) && Intrinsics.areEqual(this.first, ((Pair2) obj).first) && Intrinsics.areEqual(this.second, ((Pair2) obj).second);
        }
        return true;
    }

    @Override
    public int hashCode() {
        A a = this.first;
        // A null part counts as 0. For ("a", null): 97 * 31 + 0 = 3007.
        int hashCode = (a != null ? a.hashCode() : 0) * 31;
        B b = this.second;
        return hashCode + (b != null ? b.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints each part with String concatenation, so a null part shows as "null".
        return "(" + this.first + ", " + this.second + ")";
    }
}

/*
 * Treats every Flexibility except INFLEXIBLE as flexible; a null receiver fails the not-null
 * check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class FlexibilityKt {
    public static final boolean isFlexible(Flexibility flexibility) {
        Intrinsics.checkNotNullParameter(flexibility, "<this>");
        return flexibility != Flexibility.INFLEXIBLE ? true : false;
    }
}

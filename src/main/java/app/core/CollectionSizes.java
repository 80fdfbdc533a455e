/*
 * Returns how many parameters a Kotlin callable declares; a null callable fails Kotlin's parameter
 * null check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KCallable;

public final class CollectionSizes {
    public static final int sizeOf(KCallable<?> arity) {
        Intrinsics.checkNotNullParameter(arity, "$this$arity");
        return arity.getParameters().size();
    }
}

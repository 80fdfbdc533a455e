package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class CollectionSizes {
    /**
     * Counts the source's items; a null source fails the not-null check.
     */
    public static final int sizeOf(SizedSource<?> arity) {
        Intrinsics.checkNotNullParameter(arity, "$this$arity");
        return arity.getItems().size();
    }
}

/*
 * Helpers that append an element only when it is not null. Both throw at once if the list itself
 * is null, and they differ only in taking an ArrayList or any List.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class ListUtilsKt {
    public static final <E> void addIfNotNull(ArrayList<E> list, E element) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (element != null) {
            list.add(element);
        }
    }

    public static final <E> void addToListIfNotNull(List<E> list, E element) {
        Intrinsics.checkNotNullParameter(list, "list");
        if (element != null) {
            list.add(element);
        }
    }
}

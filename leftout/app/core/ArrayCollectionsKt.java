/*
 * Static helpers that build lists from arrays and shrink read-only lists by size. arrayListOf and
 * asList both wrap the array in ArrayAsCollection and differ only in the boolean flag they pass.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ArrayCollectionsKt extends BaseCollections {
    public static final <T> ArrayList<T> arrayListOf(T... elements) {
        Checks.checkNotNullParameter(elements, "elements");
        // An empty varargs array skips the wrapper and yields a fresh empty ArrayList.
        if (elements.length == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>((Collection<? extends T>) new ArrayAsCollection(elements, true));
    }

    public static final <T> Collection<T> asList(T[] receiver) {
        Checks.checkNotNullParameter(receiver, "$receiver");
        return (Collection) new ArrayAsCollection(receiver, false);
    }

    public static final <T> List<T> emptyList() {
        return (List) EmptyList.INSTANCE;
    }

    public static final <T> List<T> optimizeReadOnlyList(List<? extends T> receiver) {
        Checks.checkNotNullParameter(receiver, "$receiver");
        // Size 0 and size 1 get replacement lists from VehicleRecord; two or more elements return
        // the given list itself, not a copy.
        switch (receiver.size()) {
            case 0:
                return VehicleRecord.emptyList();
            case 1:
                return VehicleRecord.singletonList(receiver.get(0));
            default:
                return (List<T>) receiver;
        }
    }
}

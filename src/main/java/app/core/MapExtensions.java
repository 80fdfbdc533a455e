/*
 * Looks up a key and returns the default instead whenever the lookup yields null, whether the key
 * is absent or mapped to null.
 */
package app.core;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MapExtensions {
    public static final <T, K> K getOrDefault(Map<T, ? extends K> map, T key, K defaultValue) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        K value = map.get(key);

        if (value == null) {
            value = defaultValue;
        }
        return value;
    }
}

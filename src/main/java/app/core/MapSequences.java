/*
 * Exposes a map's entries as a Kotlin sequence by wrapping its entry set, so iterating the
 * sequence walks the live entry set.
 */
package app.core;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class MapSequences extends BaseMapExtensions {
    public static <K, V> Sequence<Map.Entry<K, V>> asSequence(Map<? extends K, ? extends V> map) {
        Intrinsics.checkNotNullParameter(map, "$this$asSequence");
        return kotlin.collections.CollectionsKt.asSequence((Iterable) map.entrySet());
    }
}

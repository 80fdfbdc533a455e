/*
 * Gathers map helpers behind one final class of static methods. Each one forwards its arguments
 * unchanged to BaseMapExtensions, MapsJvm or MapSequences and returns that result as is. Because
 * the class extends MapSequences, that class's other static members can also be reached through
 * MapUtils.
 */
package app.core;

import kotlin.Pair;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * Static facade forwarding to the map helper classes.
 */
public final class MapUtils extends MapSequences {

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        return BaseMapExtensions.unmodifiableMap(map);
    }

    /**
     * Takes and returns raw types, so key and value types are not checked at compile time;
     * hashMapOf below is raw in the same way.
     */
    public static Map mapOf(Pair... pairs) {
        return BaseMapExtensions.mapOf(pairs);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> iterable) {
        return BaseMapExtensions.toMap(iterable);
    }

    public static int hashMapCapacity(int i) {
        return MapsJvm.hashMapCapacity(i);
    }

    public static <K, V> Map<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return BaseMapExtensions.copyOf(map);
    }

    public static <K, V> Map<K, V> optimizeReadOnlyMap(Map<K, V> map) {
        return MapsJvm.optimizeReadOnlyMap(map);
    }

    public static <K, V> V getOrThrow(Map<K, ? extends V> map, K k) {
        return BaseMapExtensions.getOrThrow(map, k);
    }

    public static <K, V> Map<K, V> emptyMap() {
        return BaseMapExtensions.emptyMap();
    }

    public static <K, V> SortedMap<K, V> toSortedMap(Map<? extends K, ? extends V> map, Comparator<? super K> comparator) {
        return MapsJvm.toSortedMap(map, comparator);
    }

    public static <K, V> Sequence<Map.Entry<K, V>> asSequence(Map<? extends K, ? extends V> map) {
        return MapSequences.asSequence(map);
    }

    /**
     * Passes the arguments on in the same order, other first and map second, so swapping them at a
     * call site changes which map BaseMapExtensions.combineMaps receives first.
     */
    public static <K, V> Map<K, V> combineMaps(Map<? extends K, ? extends V> other, Map<? extends K, ? extends V> map) {
        return BaseMapExtensions.combineMaps(other, map);
    }

    public static HashMap hashMapOf(Pair... pairArr) {
        return BaseMapExtensions.hashMapOf(pairArr);
    }

    public static <K, V> Map<K, V> emptyLinkedMap() {
        return MapsJvm.emptyLinkedMap();
    }

    public static <K, V> Map<K, V> mapOfPair(Pair<? extends K, ? extends V> pair) {
        return MapsJvm.mapOfPair(pair);
    }
}

package app.core;

import kotlin.reflect.KCallable;

/**
 * Subtype of KCallable for values of type V that adds no members.
 */
public interface TypedValue2<V> extends KCallable<V> {
}

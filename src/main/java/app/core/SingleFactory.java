/*
 * Wraps an already available value in a ValueLazy, returned as a Kotlin Lazy.
 */
package app.core;

import kotlin.Lazy;

class SingleFactory extends FactoryBase {
    public static <T> Lazy<T> of(T t) {
        return new ValueLazy<>(t);
    }
}

package app.core;

import kotlin.Function;

/**
 * Kotlin function type with six typed parameters and result R; it declares no invoke.
 */
public interface SixArgFunction<P1, P2, P3, P4, P5, P6, R> extends Function<R> {
}

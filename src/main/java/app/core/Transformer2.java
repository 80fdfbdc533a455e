/*
 * A one-argument Kotlin function type from P to R that adds no members.
 */
package app.core;

import kotlin.jvm.functions.Function1;

public interface Transformer2<P, R> extends Function1<P, R> {
}

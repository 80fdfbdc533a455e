/*
 * Ties nine parameter types to a ResultHandler without adding methods.
 */
package app.core;

public interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends ResultHandler<R> {
}

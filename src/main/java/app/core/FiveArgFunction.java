/*
 * Interface with five parameter types and a result type that adds nothing beyond ResultHandler.
 */
package app.core;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> extends ResultHandler<R> {
}

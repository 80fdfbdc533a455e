/*
 * Adds ten type parameters, P1 to P10, to ResultHandler of R and declares no members of its own.
 */
package app.core;

public interface Function11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> extends ResultHandler<R> {

}

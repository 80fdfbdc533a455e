/*
 * Empty generic interface: implementers gain the type parameter R but define nothing.
 */
package app.core;

public interface ResultHandler<R> {
}

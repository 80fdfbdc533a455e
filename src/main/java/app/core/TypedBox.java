/*
 * A generic class with one type parameter T and no members of its own.
 */
package app.core;

public class TypedBox<T> {
}

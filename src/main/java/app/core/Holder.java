/*
 * Declares an empty generic class with type parameter D and no members.
 */
package app.core;

public class Holder<D> {
}

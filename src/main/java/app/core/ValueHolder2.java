/*
 * Extends BaseMatcher with a getter for a held value of type T.
 */
package app.core;

public interface ValueHolder2<T> extends BaseMatcher<T> {
    T getValue();
}

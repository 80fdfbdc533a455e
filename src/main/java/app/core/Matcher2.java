/*
 * Matcher contract that adds one test of whether a value matches.
 */
package app.core;

public interface Matcher2<T> extends BaseMatcher<T> {
    boolean matches(T t);
}

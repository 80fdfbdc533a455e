/*
 * Contract for an object that reports an integer count and can be reset.
 */
package app.core;

public interface CountedResettable {
    int getCount();

    void reset();
}

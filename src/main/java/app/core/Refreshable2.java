package app.core;

/**
 * Single-method interface, so implementations can be supplied as lambdas.
 */
public interface Refreshable2 {
    void refresh();
}

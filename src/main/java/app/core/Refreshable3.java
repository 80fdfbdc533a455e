package app.core;

/**
 * For objects that can reload their own content on request.
 */
public interface Refreshable3 {
    void refresh();
}

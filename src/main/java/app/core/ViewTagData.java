package app.core;

/**
 * A value kept in a view's tag.
 */
public interface ViewTagData {
}

package app.core;

/**
 * The style a list item is built with.
 */
public interface ListItemStyle {
}

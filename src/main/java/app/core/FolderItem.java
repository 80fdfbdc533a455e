package app.core;

/**
 * A folder element that an element visitor visits.
 */
public interface FolderItem {
}

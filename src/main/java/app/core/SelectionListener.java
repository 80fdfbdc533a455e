/*
 * Declares callbacks for selection changes and for clearing the selection.
 */
package app.core;

public interface SelectionListener {
    void onSelectionChanged();
    void onSelectionCleared();
}

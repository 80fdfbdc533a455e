/*
 * A FileItem whose selection factory is narrowed to produce Selectable items.
 */
package app.core;

public interface Selectable extends FileItem {
    @Override
    FileItem.Factory<? extends Selectable> getSelectionFactory();
}

/*
 * Declares a file item exposing its card's folder model and an active flag.
 */
package app.core;

public interface CardStateProvider extends FileItem {

    FolderItem getCardModel();

    boolean isActive();
}

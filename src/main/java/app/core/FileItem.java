package app.core;

import java.util.List;

/**
 * A declaration of the type model: its constructors, its type, its annotations and how a selection
 * of it is made.
 */
public interface FileItem {
    List<Constructor> getConstructors();

    ActionResult getResult();

    Annotations getAnnotations();

    Factory<? extends FileItem> getSelectionFactory();

    /**
     * Makes a selection of a declaration.
     */
    interface Factory<T extends FileItem> {
    }
}

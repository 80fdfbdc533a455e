package app.core;

/**
 * A dialog the home screen may show when it is opened with arguments; the home screen asks each
 * presenter in turn and stops at the first that shows something.
 */
public abstract class BaseDialogPresenter<T> {
    /**
     * Shows the dialog if the arguments ask for it; true when something was shown.
     */
    public abstract boolean showIfNeeded(T args);
}

package app.core;

/**
 * The dialog types a home screen may still owe the user; BaseHomeActivity marks each cleared
 * when it pauses or stops. No file in the tree names a dialog type or reads the flag yet.
 */
public enum PendingDialog {
    ;

    private boolean cleared;

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }
}

/*
 * Callback through which a child asks its host to close it.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

public interface DismissListener {
    void requestDismiss ();
}

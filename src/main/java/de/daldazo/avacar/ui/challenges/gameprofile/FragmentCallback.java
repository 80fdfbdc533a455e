/*
 * Declares a single callback, onFragmentReady, that is handed a Fragment.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {
    void onFragmentReady(Fragment fragment);
}

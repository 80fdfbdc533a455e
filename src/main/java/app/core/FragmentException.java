package app.core;

import androidx.fragment.app.Fragment;

/**
 * A misuse of a fragment's target fragment API.
 */
public abstract class FragmentException extends FragmentController {
    public FragmentException(Fragment fragment, String message) {
        super(fragment, message);
    }
}

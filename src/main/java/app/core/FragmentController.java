package app.core;

import androidx.fragment.app.Fragment;

/**
 * A misuse of a fragment API, raised for the fragment it concerns.
 */
public abstract class FragmentController extends RuntimeException {
    private final Fragment fragment;

    public FragmentController(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return fragment;
    }
}

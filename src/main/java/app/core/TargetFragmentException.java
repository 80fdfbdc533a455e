package app.core;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

/**
 * Reports a failed target-fragment lookup by passing the fragment and a message naming it to
 * FragmentException.
 */
public final class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment) {
        // message runs before the superclass constructor, so a null fragment fails its check
        // first.
        super(fragment, message(fragment));
    }

    private static String message(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return "Attempting to get target fragment from fragment " + fragment;
    }
}

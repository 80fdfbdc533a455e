/*
 * Fragment exception whose message is a fixed prefix followed by the fragment's string form.
 */
package app.core;

import androidx.fragment.app.Fragment;

public final class TargetRequestCodeException extends FragmentException {
    public TargetRequestCodeException(Fragment fragment) {
        super(fragment, kotlin.jvm.internal.Intrinsics.stringPlus("Attempting to get target request code from fragment ", fragment));
    }
}

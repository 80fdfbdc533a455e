/*
 * Error raised for a request to set a fragment's user visible hint. It passes the fragment and a
 * message naming the requested value and the fragment to FragmentController.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

public final class FragmentUserVisibleHintException extends FragmentController {

    public FragmentUserVisibleHintException(final Fragment fragment, boolean isVisibleToUser) {
        super(fragment,
            "Attempting to set user visible hint to " + isVisibleToUser + " for fragment " +
                fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}

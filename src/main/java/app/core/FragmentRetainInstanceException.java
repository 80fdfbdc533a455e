package app.core;

import androidx.fragment.app.Fragment;

/** Reports an attempt to set retain instance for a fragment. */
public final class FragmentRetainInstanceException extends FragmentBase {

  public FragmentRetainInstanceException(Fragment fragment) {
    // The message includes the fragment's string form, so the offending instance can be
    // identified.
    super(fragment, "Attempting to set retain instance for fragment " + fragment);
  }
}

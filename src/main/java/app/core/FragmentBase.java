/*
 * Abstract base that passes fragment and screenAt to FragmentController, then rejects a null
 * fragment through Kotlin's parameter check.
 */
package app.core;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentBase extends FragmentController {

  public FragmentBase(final Fragment fragment, final String screenAt) {
    super(fragment, screenAt);
    Intrinsics.checkNotNullParameter(fragment, "fragment");
  }

}

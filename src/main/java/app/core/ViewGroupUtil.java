/*
 * Decides whether a container acts as a transition group: from API 21 the platform flag answers,
 * and earlier a set transition-group tag, a background or a transition name counts.
 */
package app.core;

import android.os.Build;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public final class ViewGroupUtil {
  public static boolean hasBackground(ViewGroup container) {
    if (Build.VERSION.SDK_INT >= 21) return container.isTransitionGroup();
    final Boolean bvalue = (Boolean) container.getTag(androidx.core.R.id.tag_transition_group);
    return ((bvalue != null && bvalue) || container.getBackground() != null || ViewCompat.getTransitionName(container) != null);
  }
}

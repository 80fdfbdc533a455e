/*
 * Scrolls a ListView by a pixel amount, using scrollListBy on API 19 and later and otherwise
 * re-placing the first visible row.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

public final class ListViews {
  
  public static void scrollListByPixels(final ListView list, final int pixels) {
    if (Build.VERSION.SDK_INT >= 19) {
      list.scrollListBy(pixels);
    } else {
      final int firstVisiblePosition = list.getFirstVisiblePosition();
      if (firstVisiblePosition == ListView.INVALID_POSITION) {
        return;
      }
      final View firstVisibleView = list.getChildAt(0);
      if (firstVisibleView == null) {
        return;
      }
      // Moves the first row's top up by pixels, e.g. top -10 and pixels 30 put it at -40.
      list.setSelectionFromTop(firstVisiblePosition, firstVisibleView.getTop() - pixels);
    }
  }
}

package app.core;

import android.view.View;

/**
 * The callbacks do nothing, so subclasses override only the ones they need.
 */
public class EmptyViewListener implements ViewActionListener {

  @Override
  public void onViewCreated(View view) {

  }

  @Override
  public void onViewChanged(View view) {

  }

  @Override
  public void onViewReset(View view) {

  }
}

package com.google.android.m4b.maps.camera;

/**
 * Callback used by the {@link FetchTimeTracker} when it has been long enough that data must be
 * refreshed.
 */
public interface RefreshCallback {
  /**
   * Called only when the fetch gate is not blocked and the stored fetch time is past expiry.
   */
  void onRefreshNeeded();
}

package com.google.android.m4b.maps.camera;

import android.content.SharedPreferences;

import com.google.android.m4b.maps.fetch.FetchEvent;

import java.util.concurrent.TimeUnit;

/**
 * Persists the wall-clock time of the last fetch and asks for a refresh once that time is older
 * than a caller-given expiry.
 */
public final class FetchTimeTracker extends com.google.android.m4b.maps.fetch.FetchListener {
  /** Gate checked before stale data is refreshed. */
  private FetchGate fetchGate;

  /** A RefreshCallback called when a refresh is needed. */
  private RefreshCallback refreshCallback;

  /** Last time we recorded fetching data. Used to reduce writes to disk. */
  private long lastFetchTime = 0;

  /** SharedPreferences holding the last fetch time. */
  private SharedPreferences prefs;

  public FetchTimeTracker(
      FetchGate fetchGate,
      SharedPreferences prefs,
      RefreshCallback refreshCallback) {
    this.fetchGate = fetchGate;
    this.prefs = prefs;
    this.refreshCallback = refreshCallback;
  }

  /**
   * Called when we should check if we're caching potentially stale data and a refresh is
   * needed.  Causes refreshCallback to be called if the cached data is older than given expiryTimeMs.
   * The callback is not called while the fetch gate is blocked.
   *
   * @param expiryTimeMs if the cached data is older than this it is considered stale
   */
  public final void refreshIfStale(long expiryTimeMs) {
    // Skip the check while the fetch gate is blocked.
    if (fetchGate.isBlocked(false)) {
      return;
    }

    // Refresh if the last recorded fetch is older than the expiry time.
    long now = System.currentTimeMillis();
    // When no fetch time has been stored yet, the default is now, so the age is zero and no
    // refresh fires until a fetch has been recorded.
    long lastFetchWallClockTime = prefs.getLong("LAST_FETCH_PERSISTENT_TAG", now);
    if (now - lastFetchWallClockTime > expiryTimeMs) {
      refreshCallback.onRefreshNeeded();
    }
  }

  @Override
  public final void recordFetchTime(FetchEvent event) {
    long now = System.currentTimeMillis();
    // Writes are throttled by the in-memory lastFetchTime, which starts at 0, so the first fetch
    // after construction is always stored. Fetches at 0, 30 and 70 minutes store only the first
    // and the last.
    if (now - lastFetchTime > TimeUnit.HOURS.toMillis(1)) {
      // Record the fetch time in the preferences at most once an hour.
      prefs.edit().putLong("LAST_FETCH_PERSISTENT_TAG", now).commit();
      lastFetchTime = now;
    }
  }
}

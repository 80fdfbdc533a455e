package com.google.android.m4b.maps.cache;

import java.lang.ref.SoftReference;

/**
 * A simple thread-local cache provider.
 * It allows a caller to enable a thread to put cache buffers into a thread-local object cache.<br>
 */
public final class BufferCache {
  /** Token value to indicate the buffer cache is enabled */
  private static final Object ENABLED_TOKEN = new Object();

  /** Token value to indicate the buffer cache is disabled */
  static final Object DISABLED_TOKEN = new Object();

  /**
   * Thread-local structure to hold a sentinel to indicate whether the current thread supports
   * buffer caching or not. It is initialized to DISABLED by default. If it is ENABLED, then the
   * thread will be free to recycle and <pre>get</pre> objects from the buffer cache. Otherwise
   * all requested operations on the buffer cache will be ignored.
   */
  private static final ThreadLocal<Object> markers = new SentinelThreadLocal();

  /**
   * Thread-local structure to hold a byte buffer which may be recycled. The buffer is held
   * through a {@link SoftReference} so it can be reclaimed under memory pressure.
   */
  private static final ThreadLocal<SoftReference<byte[]>> buffers =
      new ThreadLocal<SoftReference<byte[]>>();

  /**
   * Tells the buffer cache that we are now in a known state to benefit from a buffer cache, and
   * future requests to buffer cache operations should be fully executed.
   */
  public static void enable() {
    markers.set(ENABLED_TOKEN);
  }

  /**
   * Stores a buffer for future reuse, if the buffer cache is enabled.
   */
  public static void recycle(byte[] data) {
    // Compared by identity. A thread that has not called enable(), or has called disable(), holds
    // DISABLED_TOKEN.
    if (markers.get() != ENABLED_TOKEN) {
      return;
    }
    // Only one buffer is kept per thread, so this replaces any buffer recycled earlier.
    buffers.set(new SoftReference<byte[]>(data));
  }

  /**
   *  Returns a buffer from the cache of sufficient size, or <pre> null </pre> if no
   *  such buffer is found. The caller does not need to detect the ENABLED or DISABLED
   *  states. Only checks for ENABLED, and will otherwise return null.<br>
   */
  public static byte[] obtain(int minimumSize) {
    if (markers.get() != ENABLED_TOKEN) {
      return null;
    }
    SoftReference<byte[]> ref = buffers.get();
    if (ref != null) {
      byte[] buf = ref.get();
      // The soft reference may already be cleared. A buffer that is too small stays cached for a
      // later, smaller request.
      if (buf != null && buf.length >= minimumSize) {
        // Removed so the same buffer is never handed out twice.
        buffers.remove();
        return buf;
      }
    }
    return null;
  }

  /**
   * Disables buffer caching for the current thread and drops its cached buffer.<br>
   */
  public static void disable() {
    // After remove, the next get falls back to the initial DISABLED_TOKEN.
    markers.remove();
    buffers.remove();
  }
}

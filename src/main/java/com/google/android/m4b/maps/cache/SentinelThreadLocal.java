package com.google.android.m4b.maps.cache;

/**
 * A thread-local sentinel that defaults to off
 */
final class SentinelThreadLocal extends ThreadLocal<Object> {
  @Override
  protected final Object initialValue() {
    // Threads that never call BufferCache.enable() see this token, so recycle and obtain do
    // nothing for them.
    return BufferCache.DISABLED_TOKEN;
  }
}

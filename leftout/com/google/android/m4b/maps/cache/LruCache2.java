package com.google.android.m4b.maps.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * An LRU cache backed by a hash map and a doubly linked list.
 *
 * @param <Key> type of key.
 * @param <Value> type of value.
 */
public class LruCache2<Key, Value> {

  private final HashMap<Key, LruEntry<Key, Value>> map = new HashMap<Key, LruEntry<Key, Value>>();
  /**
   * head is the least recently used entry and tail the most recent; both are null only when the
   * cache is empty.
   */
  private LruEntry<Key, Value> head;
  private LruEntry<Key, Value> tail;
  private int maxSize;

  public LruCache2(int maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * Links an entry at the end of the list
   */
  private final void linkLast(LruEntry<Key, Value> entry) {
    // Requires entry.prev and entry.next to be null. New entries start that way, and unlink clears
    // them.
    if (tail == null) {
      head = entry;
    } else {
      entry.prev = tail;
      tail.next = entry;
    }
    tail = entry;
  }

  /**
   * Unlinks an entry from the list.
   */
  private final void unlink(LruEntry<Key, Value> entry) {
    LruEntry<Key, Value> entryPrev = entry.prev;
    LruEntry<Key, Value> entryNext = entry.next;

    if (entryPrev != null) {
      entryPrev.next = entryNext;
    }
    if (entryNext != null) {
      entryNext.prev = entryPrev;
    }
    // Cleared so that linkLast can relink the entry without stale neighbours.
    entry.next = entry.prev = null;
    if (head == entry) {
      head = entryNext;
    }
    if (tail == entry) {
      tail = entryPrev;
    }
  }

  /**
   * Return the value associated with a key, without changing its position
   * in the LRU ordering.
   *
   * @param key object to find in cache
   */
  public final Value get(Key key) {
    LruEntry<Key, Value> result = map.get(key);
    if (result == null) {
      return null;
    }
    return result.value;
  }

  /**
   * Immediately removes all entries from the cache.
   */
  public final void evictAll() {
    trimToSize(0);
  }

  /**
   * Ejects the least recently used elements until the number of elements
   * in the cache is at most the target size.
   *
   * @param targetSize the maximum number of elements to keep
   */
  public final void trimToSize(int targetSize) {
    while (map.size() > targetSize) {
      // For a targetSize of zero or more, head is non-null here because the map still holds at
      // least one entry.
      LruEntry<Key, Value> toEvict = head;
      // An eviction fires both callbacks: remove calls entryEvicted, then entryRemoved follows.
      remove(toEvict.key);
      entryRemoved(toEvict.key, toEvict.value);
    }
  }

  /**
   * Called after an entry is ejected by {@link #trimToSize(int)} or its value
   * is replaced by {@link #put(Object, Object)}.
   */
  protected void entryRemoved(Key toEvict, Value value) {
    // by default does nothing
  }

  /**
   * Returns the number of items in the cache.
   */
  public final int size() {
    return map.size();
  }

  /**
   * Returns the value associated with a key and marks it as the most
   * recently used entry.
   *
   * @param key the key / reference
   */
  public final Value getRecent(Key key) {
    LruEntry<Key, Value> result = map.get(key);
    if (result == null) {
      return null;
    }
    // Moving the entry to the tail makes it the last one trimToSize will evict.
    unlink(result);
    linkLast(result);
    return result.value;
  }

  /**
   * Called with the old value when an entry is removed from the structure, or when the value
   * for a known key is replaced with a different value. For example, say we put with the
   * following sequence: <pre>
   *      cache.put(a, apples)
   *      cache.put(a, bananas)
   * </pre>
   * This callback will be invoked with <tt>apples</tt> as the value argument.
   *
   * @param key The key being evicted
   * @param value The value that has been changed or removed
   */
  protected void entryEvicted(Key key, Value value) {
  }

  /**
   * Removes the most recently used entry and returns its value, or null if
   * the cache is empty.
   */
  public final Value removeLast() {
    if (tail == null) {
      return null;
    }
    Key key = tail.key;
    LruEntry<Key, Value> entry = map.remove(key);
    if (entry == null) {
      return null;
    }
    unlink(entry);
    entryEvicted(key, entry.value);
    return entry.value;
  }

  /**
   * Removes a given object from the cache and returns its value, or null if
   * the key is not present.
   *
   * @param key the key / reference
   */
  public final Value remove(Key key) {
    LruEntry<Key, Value> entry = map.remove(key);
    if (entry == null) {
      return null;
    }
    unlink(entry);
    entryEvicted(key, entry.value);
    return entry.value;
  }

  /**
   * Inserts an object into the cache as the most recently used entry,
   * ejecting the least recently used entries if the cache is full.
   *
   * @param key the key / reference
   * @param value the value to associate to the given key
   */
  public final void put(Key key, Value value) {
    LruEntry<Key, Value> oldEntry = map.get(key);
    // Make room for a new key
    if (oldEntry == null) {
      trimToSize(maxSize - 1);
    }
    // Insert value
    LruEntry<Key, Value> newEntry = new LruEntry<Key, Value>();
    newEntry.value = value;
    newEntry.key = key;
    if (oldEntry != null) {
      // The old entry is discarded rather than reused. The replacement goes to the tail as most
      // recently used, and both callbacks receive the old value.
      unlink(oldEntry);
      entryEvicted(key, oldEntry.value);
      entryRemoved(key, oldEntry.value);
    }
    map.put(newEntry.key, newEntry);
    linkLast(newEntry);
  }

  /**
   * Returns a Java {@link Collection} of the values stored in the cache,
   * from least to most recently used.
   */
  public final Collection<Value> values() {
    // Walks the linked list rather than the map, so values come out from least to most recently
    // used.
    ArrayList<Value> values = new ArrayList<Value>(map.size());
    LruEntry<Key, Value> entry = head;
    while (entry != null) {
      values.add(entry.value);
      entry = entry.next;
    }
    return values;
  }

  /**
   * An iterator over the cache, starting at the least recently used entry.
   */
  public final LruIterator<Key, Value> iterator() {
    return new LruIterator<Key, Value>(head);
  }
}

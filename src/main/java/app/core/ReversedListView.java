/*
 * Wraps a delegate list and keeps no copy, so changes made through either one show in the other.
 * get, set and removeAt translate the index with ListIndexes.reverseIndex, add uses
 * ListIndexes.indexForInsert, and count and clear go straight to the delegate.
 */
package app.core;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class ReversedListView<T> extends AbstractCountedList<T> {
  private final List<T> delegate;

  public ReversedListView(List<T> delegate) {
    super();
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    this.delegate = delegate;
  }

  @Override
  public int count() {
    return delegate.size();
  }

  @Override
  public void add(int index, T element) {
    delegate.add(ListIndexes.indexForInsert(this, index), element);
  }

  @Override
  public void clear() {
    delegate.clear();
  }

  @Override
  public T get(int index) {
    return delegate.get(ListIndexes.reverseIndex(this, index));
  }

  @Override
  public T removeAt(int index) {
    return delegate.remove(ListIndexes.reverseIndex(this, index));
  }

  @Override
  public T set(int index, T element) {
    return delegate.set(ListIndexes.reverseIndex(this, index), element);
  }
}

/*
 * Adapts java.util.AbstractList so that subclasses supply count() and removeAt(int), which the
 * final size() and remove(int) forward to.
 */
package app.core;

import java.util.AbstractList;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class AbstractCountedList<E> extends AbstractList<E> implements KMutableList {
  protected AbstractCountedList() {
  }

  public abstract int count();

  @Override
  public final E remove(int index) {
    return this.removeAt(index);
  }

  public abstract E removeAt(int index);

  @Override
  public final int size() {
    return this.count();
  }
}

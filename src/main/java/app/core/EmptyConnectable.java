/*
 * Connectable with no node-list handle, whose readiness is a flag fixed at construction.
 */
package app.core;

import kotlinx.coroutines.NodeList;

final class EmptyConnectable implements Connectable {
  private final boolean active;

  @Override
  public boolean isReady() {
    return this.active;
  }

  @Override
  public NodeList getHandle() {
    return null;
  }

  @Override
  public String toString() {
    // For example, active true gives "Empty{Active}" and false gives "Empty{New}".
    return "Empty{" + (this.isReady() ? "Active" : "New") + '}';
  }

  public EmptyConnectable(boolean active) {
    this.active = active;
  }
}

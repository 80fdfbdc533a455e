package app.core;

final class EmptyConnectable implements Connectable {
  private final boolean active;

  @Override
  public boolean isReady() {
    return this.active;
  }

  /**
   * Always returns null, so callers must not dereference the handle.
   */
  @Override
  public Handle getHandle() {
    return null;
  }

  @Override
  public String toString() {
    return "Empty{" + (this.isReady() ? "Active" : "New") + '}';
  }

  public EmptyConnectable(boolean active) {
    this.active = active;
  }
}

package app.core;

import java.io.IOException;

/**
 * This class eases that implementation of {@link Source}'s forwarding classes
 */
public abstract class ForwardingSource implements Source {
  private final Source delegate;

  public ForwardingSource(Source delegate) {
    // Rejecting null at construction means no later call can meet a null delegate.
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  /** Returns the delegate {@link Source} of this ForwardingSource. */
  public final Source getDelegate() {
    return delegate;
  }

  @Override public void close() throws IOException {
    delegate.close();
  }

  /**
   * Passes both arguments through unchanged and returns the delegate's result. Subclasses override
   * this to inspect or alter the data read.
   */
  @Override
  public long read(Buffer buffer, long l) throws IOException {
    return delegate.read(buffer, l);
  }

  @Override public Timeout timeout() {
    return delegate.timeout();
  }

  /**
   * getSimpleName names the subclass, so nested wrappers print as a chain such as
   * "Outer(Inner(...))".
   */
  @Override public String toString() {
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}

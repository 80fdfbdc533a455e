package app.core;

import java.util.concurrent.Executor;

final class ExecutorAdapter implements Executor {
  /**
   * Must be assigned before execute or toString is called, since both dereference it.
   */
  public CoroutineDispatcher delegate;

  @Override
  public void execute(Runnable command) {
    this.delegate.dispatch(EmptyContext.INSTANCE, command);
  }

  @Override
  public String toString() {
    return this.delegate.toString();
  }
}

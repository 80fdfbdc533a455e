/*
 * Exposes a coroutine dispatcher as a plain Executor: each command is dispatched with an empty
 * coroutine context.
 */
package app.core;

import java.util.concurrent.Executor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

final class ExecutorAdapter implements Executor {
  /**
   * Public and mutable; it must be set before execute or toString runs.
   */
  public CoroutineDispatcher delegate;

  @Override
  public void execute(Runnable command) {
    this.delegate.dispatch(EmptyCoroutineContext.INSTANCE, command);
  }

  @Override
  public String toString() {
    return this.delegate.toString();
  }
}

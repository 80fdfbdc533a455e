/*
 * Base for a coroutine that is also its own job. Its context is the parent context plus this job.
 * resumeWith turns the resumption result into a completion state through makeCompletingOnce.
 * Unless children are still running, that state goes to afterResume, which by default calls
 * afterCompletion. onCompletedValue passes a completed value to one of two hooks that subclasses
 * may override: onCompleted for a success, onCancellation for a failure.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public abstract class CoroutineJob<T> extends JobBase implements Continuation<T>, CoroutineContextHolder {
  private final CoroutineContext context;

  @Override
  public boolean isActive() {
    return super.isActive();
  }

  @Override
  protected final void onCompletedValue(Object value) {
    // A HandledThrowable marks a failure, so its exception and handled flag go to onCancellation;
    // any other value is cast unchecked to T.
    if (value instanceof HandledThrowable failed) {
      this.onCancellation(failed.exception, failed.isHandled());
    } else {
      this.onCompleted((T) value);
    }

  }

  protected void onCompleted(T value) {
  }

  protected void onCancellation(Throwable cause, boolean handled) {
  }

  @Override
  protected String nameString() {
    return Intrinsics.stringPlus(DebugStringsKt.classSimpleName(this), " was cancelled");
  }

  protected void afterResume(Object result) {
    this.afterCompletion(result);
  }

  @Override
  public final CoroutineContext getContext() {
    return this.context;
  }

  public final <R> void startCoroutine(CoroutineStart start, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
    start.invoke(block, receiver, this);
  }

  @Override
  public CoroutineContext getCoroutineContext() {
    return this.context;
  }

  @Override
  public final void resumeWith(Object result) {
    Object state = this.makeCompletingOnce(CompletionStates.toState(result, null, 1, null));
    // still waiting for child jobs to finish
    if (state == JobStateMarkers.WAITING_CHILDREN) {
      return;
    }

    this.afterResume(state);
  }

  @Override
  public final void handleException(Throwable exception) {
    CoroutineExceptions.handleCoroutineException(this.context, exception);
  }

  @Override
  public String debugName() {
    String debugString = ContextDebug.coroutineName(this.context);
    // For example, a coroutine named worker gives "worker": followed by the base debug name.
    return debugString == null ? super.debugName() : "\"" + debugString + "\":" + super.debugName();
  }

  public CoroutineJob(CoroutineContext parentContext, boolean autoStart, boolean active) {
    super(active);
    if (autoStart) {
      // attach to the job found in the parent context
      this.initParentJob(parentContext.get(JobElement.KEY));
    }

    // Adding this job to the parent context lets getContext and getCoroutineContext return a
    // context that contains this job.
    this.context = parentContext.plus(this);
  }
}

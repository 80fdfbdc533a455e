/*
 * Static helpers that look up the Job in a CoroutineContext to cancel it, check that a Job is
 * still active, or wrap a Job as a LeafNode scope. The two overloads taking an int mask choose by
 * bit 0 between the given argument and null, then delegate to ContinuationUtils.
 */
package app.core;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

final class CoroutineJobsKt {
  // Bit 0 of the mask selects the default (null) cause
  public static void cancelContext(CoroutineContext $receiver, CancellationException cause, int i, Object obj) {
    CancellationException cancellationException;
    // Example: i = 1 passes a null cause, while i = 0 or i = 2 passes the given cause.
    if ((i & 1) == 0) {
      cancellationException = cause;
    } else {
      cancellationException = null;
    }
    ContinuationUtils.cancelContext($receiver, cancellationException);
  }

  // Bit 0 of the mask selects the default (null) parent job
  public static LeafMarker createScopeDefault(Job $receiver, int i, Object obj2) {
    Job job;
    if ((i & 1) == 0) {
      job = $receiver;
    } else {
      job = null;
    }
    return ContinuationUtils.createScope(job);
  }

  public static final void ensureActive(Job $receiver) {
    if (!$receiver.isActive()) {
      // The exception comes from the job itself, not a new one built here.
      throw $receiver.getCancellationException();
    }
  }

  public static final LeafMarker createScope(Job $receiver) {
    return new LeafNode($receiver);
  }

  public static final void cancelContext(CoroutineContext $receiver, CancellationException cause) {
    Job job = $receiver.get(Job.Key);
    // A context without a Job has nothing to cancel, so the call does nothing.
    if (job != null) {
      job.cancel(cause);
    }
  }

  public static final void cancelJob(CoroutineContext $receiver) {
    Job job = $receiver.get(Job.Key);
    if (job != null) {
      ContinuationUtils.cancelJob(job);
    }
  }
}

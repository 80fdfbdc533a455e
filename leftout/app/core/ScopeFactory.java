package app.core;

import kotlin.coroutines.CoroutineContext;

/** Creates a holder for the given context, adding a new job when the context has none. */
public final class ScopeFactory {

    /**
     * @param context Coroutine context
     * @return holder wrapping the context
     */
    public static final CoroutineContextHolder create(CoroutineContext context) {
        // Reuses the context unchanged when it already has a Job, so an existing parent job is
        // kept.
        return new DefaultContextHolder(context.get(Job.Key) != null ? context : context.plus(ContinuationUtils.createJob(null, 1, null)));
    }
}

/*
 * Implements the async, launch and withContext builders. async and launch merge the scope's
 * context with the given one, pick a lazy or eager coroutine object by start mode, start it with
 * the block and return it as the handle. withContext runs the block under a merged context and
 * picks one of three strategies by what changed against the caller's context, returning the
 * block's result or the suspension marker.
 */
package kotlinx.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import app.core.AbstractCoroutine;
import app.core.CancellableKt;
import app.core.ContinuationInterceptor;
import app.core.CoroutineContextKt;
import app.core.CoroutineScope;
import app.core.DebugProbesKt;
import app.core.Deferred;
import app.core.DispatchedCoroutine;
import app.core.EmptyCoroutineContext;
import app.core.Function2;
import app.core.Intrinsics;
import app.core.IntrinsicsKt;
import app.core.Job;
import app.core.JobKt;
import app.core.ScopeCoroutine;
import app.core.ThreadContextKt;
import app.core.UndispatchedCoroutine;
import app.core.UndispatchedKt;
import app.core.Unit;

final class BuildersKt__Builders_commonKt {
   public static final <T> Deferred<T> async(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block) {
      CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
      DeferredCoroutine coroutine;
      // Only the lazy variant receives the block at construction; the eager one gets the context
      // and the flag true.
      if (start.isLazy()) {
         coroutine = new LazyDeferredCoroutine<>(newContext, block);
      } else {
         coroutine = new DeferredCoroutine<>(newContext, true);
      }

      // The coroutine is passed twice, as the receiver the block runs on and as the completion
      // that receives its result.
      coroutine.start(start, coroutine, block);
      return coroutine;
   }

   // Fills in the arguments left out according to mask, then delegates to async
   public static Deferred async$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      // Example: mask 2 keeps the given context but replaces start with DEFAULT, and mask 3
      // replaces both; marker is never read.
      if ((mask & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }

      if ((mask & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }

      // Calls back through the public facade, which reaches the async method in this class.
      return BuildersKt.async(scope, context, start, block);
   }

   // Fills in the arguments left out according to mask, then delegates to launch
   public static Job launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      if ((mask & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }

      if ((mask & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }

      return BuildersKt.launch(scope, context, start, block);
   }

   public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
      CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
      AbstractCoroutine coroutine;
      // Mirrors async, but the coroutine types here give back a Job with no result value.
      if (start.isLazy()) {
         coroutine = new LazyStandaloneCoroutine(newContext, block);
      } else {
         coroutine = new StandaloneCoroutine(newContext, true);
      }

      coroutine.start(start, coroutine, block);
      return coroutine;
   }

   public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block, Continuation<? super T> completion) {
      CoroutineContext oldContext = completion.getContext();
      // plus lets elements of context replace same-key elements of the caller's context.
      CoroutineContext newContext = oldContext.plus(context);
      JobKt.nXPUVnol11(newContext);
      Object result;
      // This is an identity check, so only a merge that yields the very same object takes this
      // path.
      if (newContext == oldContext) {
         // Same context: run the block directly in the caller's frame
         ScopeCoroutine coroutine = new ScopeCoroutine<>(newContext, completion);
         result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
      } else {
         ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
         // Interceptors are compared by key with null-safe equality, so two contexts that both
         // lack one count as equal.
         if (!Intrinsics.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
            // Different dispatcher: dispatch the block and suspend until it completes
            DispatchedCoroutine coroutine = new DispatchedCoroutine<>(newContext, completion);
            // The trailing 4 and null follow the same mask-and-marker form as the $default methods
            // above.
            CancellableKt.startCoroutineCancellable$default(block, coroutine, coroutine, null, 4, null);
            result = coroutine.getResult();
         } else {
            // Same dispatcher but other elements changed: run undispatched with the new thread context installed
            UndispatchedCoroutine coroutine = new UndispatchedCoroutine<>(newContext, completion);
            // The new thread context is installed before the block starts and restored in finally,
            // so it is undone even when the block throws.
            Object oldValue = ThreadContextKt.updateThreadContext(newContext, null);

            try {
               result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
            } finally {
               ThreadContextKt.restoreThreadContext(newContext, oldValue);
            }
         }
      }

      // The probe sees only suspended calls, with the caller's completion; the marker is still
      // returned so the caller suspends too.
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         DebugProbesKt.probeCoroutineSuspended(completion);
      }

      return result;
   }
}

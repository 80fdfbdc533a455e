/*
 * Base for continuations that carry their own coroutine context and cache a view of themselves
 * wrapped by the context's interceptor. intercepted() builds that wrapper on its first call and
 * keeps it in a field. releaseIntercepted() hands the wrapper back to the same interceptor and
 * then stores ReleasedContinuation in the field, so a later intercepted() returns that marker
 * instead of building a new wrapper.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class SuspendLambdaBase extends BaseContinuation {
   private final CoroutineContext _context;
   private transient Continuation<Object> intercepted;

   public SuspendLambdaBase(Continuation<Object> completion) {
      // With a null completion the stored context is null, and getContext then fails its not-null
      // check.
      this(completion, completion != null ? completion.getContext() : null);
   }

   public SuspendLambdaBase(Continuation<Object> $completion, CoroutineContext context) {
      super($completion);
      this._context = context;
   }

   @Override
   public CoroutineContext getContext() {
      CoroutineContext context = this._context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   // Lazily wraps this continuation with the context's interceptor, falling back to itself.
   public final Continuation<Object> intercepted() {
      Continuation current = this.intercepted;
      if(current == null) {
         Interceptor interceptor = this.getContext().get(Interceptor.KEY);
         if(interceptor != null) {
            current = interceptor.interceptContinuation(this);
         } else {
            current = null;
         }

         if(current == null) {
            current = this;
         }

         this.intercepted = current;
      }

      return current;
   }

   @Override
   protected void releaseIntercepted() {
      Continuation current = this.intercepted;
      // When the context had no interceptor, the cached value is this object itself and there is
      // nothing to release; otherwise the interceptor must still be in the context, as checked
      // below.
      if(current != null && current != this) {
         CoroutineContext.Element element = this.getContext().get(Interceptor.KEY);
         Intrinsics.checkNotNull(element);
         ((Interceptor)element).releaseInterceptedContinuation(current);
      }

      this.intercepted = ReleasedContinuation.INSTANCE;
   }
}

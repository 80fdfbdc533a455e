/*
 * Public entry points for coroutine builders, each forwarding its arguments unchanged to a
 * package-private class: async, launch and withContext go to BuildersKt__Builders_commonKt, and
 * runBlocking goes to BuildersKt__BuildersKt. The $default variants take a bitmask of omitted
 * arguments plus a marker object. For async and launch, the implementation fills in the defaults
 * and then calls back into this class, so control runs facade, implementation default, facade,
 * implementation.
 */
package kotlinx.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import app.core.CoroutineScope;
import app.core.Deferred;
import app.core.Function2;
import app.core.Job;
import app.core.Unit;

public final class BuildersKt {
   public static final <T> Deferred<T> async(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block) {
      return BuildersKt__Builders_commonKt.async(scope, context, start, block);
   }

   /**
    * Bit 1 of mask stands for an omitted context and bit 2 for an omitted start, as the
    * implementation decodes them.
    */
   public static Deferred async$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return BuildersKt__Builders_commonKt.async$default(scope, context, start, block, mask, marker);
   }

   public static Job launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return BuildersKt__Builders_commonKt.launch$default(scope, context, start, block, mask, marker);
   }

   /**
    * Returns either the block's value or the suspension marker, and the caller passes that on
    * unchanged.
    */
   public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block, Continuation<? super T> completion) {
      return BuildersKt__Builders_commonKt.withContext(context, block, completion);
   }

   public static Object runBlocking$default(CoroutineContext context, Function2 block, int mask, Object marker) throws InterruptedException {
      return BuildersKt__BuildersKt.runBlocking$default(context, block, mask, marker);
   }

   public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
      return BuildersKt__Builders_commonKt.launch(scope, context, start, block);
   }

   public static final <T> T runBlocking(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block) throws InterruptedException {
      return BuildersKt__BuildersKt.runBlocking(context, block);
   }
}

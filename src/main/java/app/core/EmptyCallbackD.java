/*
 * Shared no-op Function0 that fadeOutDefault puts in place of an omitted start callback; invoke
 * does nothing and returns Unit.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class EmptyCallbackD extends Lambda implements Function0 {
   public static final EmptyCallbackD INSTANCE = new EmptyCallbackD();

   EmptyCallbackD() {
      super(0);
   }

   public final void doNothing() {
   }

   @Override
   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }
}

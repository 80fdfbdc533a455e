package app.core;

import app.core.L0rNl3Zoee;
import app.core.x5;
import app.core.xi1;

/**
 * Shared no-op used as fadeOut's default start callback.
 */
final class EmptyCallbackD extends x5 implements L0rNl3Zoee {
   public static final EmptyCallbackD INSTANCE = new EmptyCallbackD();

   EmptyCallbackD() {
      super(0);
   }

   public final void doNothing() {
   }

   @Override
   public Object oATsNxZSRt() {
      this.doNothing();
      return xi1.DgSrW82yFS;
   }
}

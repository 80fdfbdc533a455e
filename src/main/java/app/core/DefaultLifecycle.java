/*
 * Interface extending ConnectionListener, with a static helper whose onCreate rejects a null
 * receiver and then runs ConnectionListener's default receiver check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public interface DefaultLifecycle extends ConnectionListener {

   public static final class DefaultLifecycleHelper {
      public static void onCreate(DefaultLifecycle self) {
         Intrinsics.checkNotNullParameter(self, "this");
         ConnectionListener.DefaultImpls.checkReceiver(self);
      }
   }
}

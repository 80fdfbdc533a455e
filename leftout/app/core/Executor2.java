/*
 * Defines an execute contract that takes an ItemStore and finish and exception callbacks and
 * returns a boolean. Defaults.isWorking is a static fallback that gives false once its three
 * arguments pass null checks.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public interface Executor2 {
    boolean execute(ItemStore strategy,
                    Callback<UnitValue> finishCallback,
                    ExceptionCallback<? super Exception, UnitValue> exceptionCallback);

    final class Defaults {
        // Default implementation: checks the arguments and reports that nothing was handled
        public static boolean isWorking(Executor2 executor, ItemStore strategy,
                                                                             Callback<UnitValue> finishCallback,
                                                                             ExceptionCallback<? super Exception, UnitValue> exceptionCallback) {
            // Intrinsics.checkNotNull throws on a null argument, naming it in the message, so a
            // null here stops the call before false is returned.
            Intrinsics.checkNotNull(strategy, "strategy");
            Intrinsics.checkNotNull(finishCallback, "finishCallback");
            Intrinsics.checkNotNull(exceptionCallback, "exceptionCallback");
            return false;
        }
    }
}

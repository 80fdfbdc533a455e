/*
 * Runs a callback when an Android transition ends, via a listener added to it.
 */
package app.core;

import android.transition.Transition;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import static java.util.Objects.requireNonNull;

public final class TransitionUtils {

    public static void runOnTransitionEnd(Transition transition, Function0<Unit> runnable) {
        requireNonNull(transition, "<this>");
        requireNonNull(runnable, "runnable");
        // Nothing here removes the listener, so every later end reruns the callback.
        transition.addListener(new Reply() {
            @Override
            public void onTransitionEnd(final Transition transition) {
                runnable.invoke();
            }
        });
    }
}

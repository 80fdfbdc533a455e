/*
 * Singleton one-argument callback that unboxes its argument to a boolean and does nothing with it;
 * a null argument fails on unboxing.
 */
package app.core;

import kotlin.jvm.functions.Function1;

final class EmptyResultCallback extends kotlin.jvm.internal.Lambda implements Function1 {

    public static final EmptyResultCallback instance = new EmptyResultCallback();

    EmptyResultCallback() {
        super(1);
    }

    public final void onEmptyResult(boolean success) {}

    @Override
    public Object invoke(Object success) {
        onEmptyResult((Boolean) success);
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * Shared single-argument callback that accepts an Exception, rejects only a null one, and
 * otherwise discards it, returning Unit.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

final class IgnoreErrorCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    public final static IgnoreErrorCallback INSTANCE = new IgnoreErrorCallback();

    IgnoreErrorCallback() {
        super(1);
    }

    public final void ignore(Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        ignore((Exception) o);
        return kotlin.Unit.INSTANCE;
    }
}

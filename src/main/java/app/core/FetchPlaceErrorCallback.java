/*
 * Provides one shared error handler for place-detail fetches that only null-checks the exception;
 * the generic invoke casts its argument to Exception, so a non-Exception argument fails with
 * ClassCastException, and it returns Unit.
 */
package app.core;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Default error callback of {@link PlacesService#fetchPlace}; ignores the exception.
 */
final class FetchPlaceErrorCallback extends Lambda implements Function1 {
    public static final FetchPlaceErrorCallback INSTANCE = new FetchPlaceErrorCallback();

    FetchPlaceErrorCallback() {
        super(1);
    }

    public final void invoke(@NonNull Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object exception) {
        invoke((Exception) exception);
        return Unit.INSTANCE;
    }
}

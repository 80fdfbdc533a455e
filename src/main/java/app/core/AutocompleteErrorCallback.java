/*
 * Provides one shared error handler for autocomplete calls that does nothing with the exception
 * beyond a null check; the generic invoke casts its argument to Exception and returns Unit, as
 * Function1 requires.
 */
package app.core;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Default error callback of {@link PlacesService#autocomplete}; ignores the exception.
 */
final class AutocompleteErrorCallback extends Lambda implements Function1 {
    public static final AutocompleteErrorCallback INSTANCE = new AutocompleteErrorCallback();

    AutocompleteErrorCallback() {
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

/*
 * Singleton helpers for material TextInputLayout fields that reject null arguments. The two error
 * setters change a field only when the requested error state differs from its current one.
 * Repeated calls with the same flag therefore leave the hint and text alone.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.textfield.TextInputLayout;

import de.daldazo.vwconnect.R;

public final class TextFieldHelper {
    public static final TextFieldHelper INSTANCE = new TextFieldHelper();

    private TextFieldHelper() {
    }

    public final void setHintSafe(TextInputLayout textInputLayout, String hint) {
        Intrinsics.checkNotNullParameter(textInputLayout, "<this>");
        Intrinsics.checkNotNullParameter(hint, "text");
        textInputLayout.setHint(Intrinsics.areEqual(hint, " ") ? " " : hint);
    }

    public final void setMandatoryError(TextInputLayout textInputLayout, boolean isErrorEnabled) {
        Intrinsics.checkNotNullParameter(textInputLayout, "<this>");
        if (textInputLayout.isErrorEnabled() != isErrorEnabled) {
            textInputLayout.setErrorEnabled(isErrorEnabled);
            String error;
            if (isErrorEnabled) {
                // When the mandatory error is switched on, the hint is set to a single space and
                // the error text comes from a string resource.
                setHintSafe(textInputLayout, " ");
                error = textInputLayout.getResources().getString(R.string.textfield_error_mandatory_field);
            } else {
                // When the error is switched off, the error text is cleared to an empty string,
                // and the hint is not restored.
                error = "";
            }
            textInputLayout.setError(error);
        }
    }

    public final void setInvalidDateError(TextInputLayout textInputLayout, boolean isErrorEnabled) {
        Intrinsics.checkNotNullParameter(textInputLayout, "<this>");
        if (textInputLayout.isErrorEnabled() != isErrorEnabled) {
            textInputLayout.setErrorEnabled(isErrorEnabled);
            // Unlike the mandatory error, this one leaves the hint as it was.
            textInputLayout.setError(isErrorEnabled ? "Invalid date" : "");
        }
    }
}

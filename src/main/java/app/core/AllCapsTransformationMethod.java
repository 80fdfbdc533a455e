/*
 * A TextView transformation that shows text in upper case, using the locale read from the
 * Context's configuration when the object is built. The underlying text is left unchanged, and
 * focus changes are ignored.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformationMethod implements TransformationMethod {

    private Locale locale;

    public AllCapsTransformationMethod(Context context) {
        // The locale is read once here, and every later transformation keeps using it.
        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Null input returns null. Upper-casing follows the locale's rules, so the same letters
        // can map differently under different locales.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {}

}

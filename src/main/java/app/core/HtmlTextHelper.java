package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * A static helper to generate HTML formatted text.
 */
@SuppressLint("InlinedApi")
public final class HtmlTextHelper {
    /**
     * Generates HTML formatted styled text even for older devices / API levels.
     *
     * @param htmlForm String in HTML text form.
     * @param format   Specifies how to handle tags in the html form string; ignored below API 24
     * @return Styled text ready to be source for a TextView.
     */
    public static Spanned fromHtml(String htmlForm, int format) {
        // The format flags apply only from API 24. Older devices use the single-argument form and
        // ignore format.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(htmlForm, format);
        } else {
            return Html.fromHtml(htmlForm);
        }
    }
}

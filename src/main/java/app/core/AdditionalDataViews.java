/*
 * Fills a shared "additional data" row found under the given view with an optional left image, an
 * optional description and a main text. The right-image variant runs the common binding first and
 * then sets the right-hand image.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

public class AdditionalDataViews {
    public static void bindAdditionalData(View view, int imageResId, String description, String text) {
        // A resource id of zero or less leaves whatever image the layout already shows.
        if (imageResId > 0) {
            ((ImageView) view.findViewById(R.id.layoutAdditionalDataImage)).setImageResource(imageResId);
        }
        if (description != null) {
            TextView textView = (TextView) view.findViewById(R.id.layoutAdditionalDataDescription);
            textView.setText(description);
            // 0 is View.VISIBLE. The null branch below only clears the text and leaves the
            // visibility as it was.
            textView.setVisibility(0);
        } else {
            ((TextView) view.findViewById(R.id.layoutAdditionalDataDescription)).setText("");
        }
        ((TextView) view.findViewById(R.id.layoutAdditionalTextView)).setText(text);
    }

    public static void bindAdditionalDataWithRightImage(View view, int imageResId, String description, String text, int rightImageResId) {
        bindAdditionalData(view, imageResId, description, text);
        ((ImageView) view.findViewById(R.id.layoutAdditionalImageRight)).setImageResource(rightImageResId);
    }
}

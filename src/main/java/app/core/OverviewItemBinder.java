package app.core;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

/**
 * Fills one row of the statistics overview: its icon, its label as description, its value as
 * title (the load tasks replace it later) and the arrow mini icon.
 */
public final class OverviewItemBinder {

    private OverviewItemBinder() {
    }

    public static void bind(View view, int imageRes, String label, String value, int miniIconRes) {
        LayoutViewTextInfoImage row = (LayoutViewTextInfoImage) view;
        row.setImageLogo(imageRes);
        row.setDescriptionText(label);
        row.setTitleText(value);
        row.setMiniicon(miniIconRes);
    }

    /** As bind, with the icon tinted in the given colour. */
    public static void bindWithTint(View view, int imageRes, String label, String value, int miniIconRes, int tintColor) {
        bind(view, imageRes, label, value, miniIconRes);
        ImageView logo = view.findViewById(R.id.layoutAdditionalDataImage);
        if (logo != null) {
            ImageViewCompat.setImageTintList(logo, ColorStateList.valueOf(tintColor));
        }
    }
}

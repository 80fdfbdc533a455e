/*
 * Keeps a reference to each drawable passed to setThumb so callers can read where the thumb is
 * drawn.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class BubbleSeekBar extends AppCompatSeekBar {

    private Drawable thumb;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs setThumb to have run first; until then the field is null.
     */
    public Rect getThumbBounds() {
        return this.thumb.getBounds();
    }

    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}

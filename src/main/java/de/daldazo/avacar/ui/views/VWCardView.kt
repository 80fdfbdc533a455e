/*
 * A CardView that reads one boolean from its layout attributes at construction. When the boolean
 * is set, the card gets a smooth shadow and a fixed shadow level from ViewStyler each time it is
 * attached to a window.
 */
package de.daldazo.avacar.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import app.core.StyleableAttrs
import app.core.ViewStyler

class VWCardView(context: Context, attrs: AttributeSet?) :
    CardView(context, attrs) {

    private var smoothShadowEnabled: Boolean = false

    init {
        applyAttributes(context, attrs)
    }

    /**
     * With null attrs nothing is read and the flag stays false. recycle sits in finally, so the
     * TypedArray is returned even if reading throws.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray =
                context.theme.obtainStyledAttributes(
                    it,
                    StyleableAttrs.layoutSmoothShadow,
                    0,
                    0
                )
            try {
                smoothShadowEnabled =
                    typedArray.getBoolean(1, false)
            } finally {
                typedArray.recycle()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (smoothShadowEnabled) {
            ViewStyler.applySmoothShadow(this, context)
            ViewStyler.applyShadowLevel(this, 6)
        }
    }
}

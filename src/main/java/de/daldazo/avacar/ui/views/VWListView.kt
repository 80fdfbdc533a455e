/*
 * A ListView that reads a boolean from StyleableAttrs.vwListView at construction. That boolean
 * decides whether onMeasure replaces the height spec with a large AT_MOST bound.
 */
package de.daldazo.avacar.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView
import app.core.StyleableAttrs

class VWListView(context: Context, attrs: AttributeSet?) : ListView(
    context, attrs
) {
    private var heightConstrained = true

    init {
        val xmlA = context.obtainStyledAttributes(attrs, StyleableAttrs.vwListView, 0, 0)

        heightConstrained = xmlA.getBoolean(0, true)

        xmlA.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        // Int.MAX_VALUE shr 2 is 2147483647 / 4 = 536870911 pixels. The width spec is always
        // passed through unchanged.
        if (!heightConstrained) {
            // Largest size a MeasureSpec can hold, so the list is not constrained in height
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                Int.MAX_VALUE shr 2,
                View.MeasureSpec.AT_MOST
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

/*
 * An ExpandableListView whose height limit can be lifted by a boolean layout attribute, read once
 * at construction. When the limit is lifted, onMeasure replaces the parent's height spec with a
 * very large AT_MOST bound before measuring.
 */
package de.daldazo.avacar.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ExpandableListView
import app.core.StyleableAttrs

class VWExpandableListView(context: Context, attrs: AttributeSet?) : ExpandableListView(
    context, attrs
) {
    private var heightConstrained = true

    init {
        val xmlA = context.obtainStyledAttributes(attrs, StyleableAttrs.vwExpandableListView, 0, 0)

        // The default is true, which leaves the parent's height spec untouched.
        heightConstrained = xmlA.getBoolean(0, true)

        xmlA.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (!heightConstrained) {
            // Largest size a MeasureSpec can hold, so the list takes its full height
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                Int.MAX_VALUE shr 2,
                View.MeasureSpec.AT_MOST
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

/*
 * A RecyclerView that, like VWListView, reads its flag from StyleableAttrs.vwListView. When the
 * flag is false, it measures against a large AT_MOST height instead of the parent's spec.
 */
package de.daldazo.avacar.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.StyleableAttrs

class VWRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(
    context, attrs
) {
    /**
     * Set only in init, so it cannot change after construction.
     */
    private var heightConstrained = true

    init {
        val xmlA = context.obtainStyledAttributes(attrs, StyleableAttrs.vwListView, 0, 0)

        // A missing attribute keeps the default true, which leaves RecyclerView's own measuring
        // untouched.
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

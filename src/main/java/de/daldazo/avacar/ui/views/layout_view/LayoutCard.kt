/*
 * A card layout configured from StyleableAttrs.layoutCard. setupViews inflates layout_card, sets
 * the title, and either fills a LayoutViewCardHeader or hides it. It can also put a margin around
 * the content container. addView redirects every child after the first into the cardContainer
 * FrameLayout, so once one child exists, further views land in that container.
 */
package de.daldazo.avacar.ui.views.layout_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.StyleableAttrs

class LayoutCard constructor(
    context: Context,
    attrs: AttributeSet?
) : BaseLayoutView(context, attrs) {

    override fun addView(view: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (childCount == 0)
            super.addView(view, index, params)
        else
            findViewById<FrameLayout>(ResourceIds.cardContainer)
                .addView(
                    view,
                    index,
                    params
                )
    }

    fun getDefaultLayout(): Int {
        return R.layout.layout_card
    }

    override fun setupViews() {
        super.setupViews()
        // The TypedArray is obtained before inflation and read after it. Every value is copied out
        // before recycle.
        val ta = obtainTypedArray(StyleableAttrs.layoutCard)
        super.inflateLayout(getDefaultLayout())
        val titleText = ta.getString(1)
        val cardHeaderText = ta.getString(5)
        val subText = ta.getString(0)
        val cardHeaderLogo = ta.getResourceId(3, -1)
        val subHeadlineVisibility = ta.getInteger(6, 0)
        val horizontalMargin = ta.getDimensionPixelSize(4, -1)
        val hideHeader = ta.getBoolean(2, false)
        ta.recycle()
        findViewById<VWTypeFaceTextView>(ResourceIds.cardTitle).text = titleText
        // When hideHeader is true, the header is only set to GONE and none of the header values
        // are applied to it.
        if (!hideHeader) {
            findViewById<LayoutViewCardHeader>(
                ResourceIds.cardHeader
            ).setTitleText(cardHeaderText)
            findViewById<LayoutViewCardHeader>(
                ResourceIds.cardHeader
            ).setSubText(subText)
            findViewById<LayoutViewCardHeader>(
                ResourceIds.cardHeader
            ).setIconLogo(cardHeaderLogo)
            findViewById<LayoutViewCardHeader>(
                ResourceIds.cardHeader
            ).setSubHeadlineVisible(subHeadlineVisibility)
        } else {
            findViewById<LayoutViewCardHeader>(
                ResourceIds.cardHeader
            ).visibility = View.GONE
        }
        // -1 marks the margin attribute as absent. A given value is applied to all four sides of
        // the container, and the cast requires the container's layout params to be
        // LinearLayout.LayoutParams.
        if (horizontalMargin != -1) {
            val params = findViewById<FrameLayout>(
                ResourceIds.cardContainer
            ).layoutParams as LinearLayout.LayoutParams
            params.setMargins(
                horizontalMargin,
                horizontalMargin,
                horizontalMargin,
                horizontalMargin
            )
        }
    }
}

/*
 * Holds a pager indicator built from this layout's own context and attributes, and passes pager
 * attachment on to it.
 */
package de.daldazo.weconnect.ui.smartcards.pager

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

class SmartcardPagerIndicatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    var paginator: SmartcardPagerIndicator? = null

    init {
        paginator = SmartcardPagerIndicator(this, context, attrs)
    }

    fun attachPager(
        viewPager: ViewPager2,
        defaultItem: Int = -1,
        initialized: () -> Unit ) {

        // paginator is set in init, so it is null here only if it has been reassigned. The
        // completion callback just calls initialized.
        paginator?.attach(viewPager, defaultItem) { initialized.invoke() }
    }
}

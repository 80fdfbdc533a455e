/*
 * Builds the pages of a ViewPager in code: one vertical page per entry of the given TutorialPage
 * array, then one extra empty FrameLayout page. instantiateItem creates each page on demand, adds
 * it to the container and returns the view itself as the page key; destroyItem removes that same
 * view. The close icon on every content page calls the listener's close().
 */
package app.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the pro values tutorial: one per [TutorialPage] (image, title, text and a close icon
 * that calls [Listener.close]), then an empty last page on which the hosts play their closing
 * sequence (they react to position == pages.size).
 */
class TutorialPagerAdapter(
        private val pages: Array<TutorialPage>,
        private val context: Context?,
        private val isFirstRun: Boolean,
        private val listener: Listener
) : PagerAdapter() {

    interface Listener {
        fun close()
    }

    /**
     * One page more than the entries. With an array of 3 pages the count is 4, and position 3 is
     * the empty page.
     */
    override fun getCount(): Int = pages.size + 1

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Falls back to the container's context when no context was passed in.
        val ctx = context ?: container.context
        val page: View = if (position < pages.size) createPage(ctx, pages[position]) else FrameLayout(ctx)
        container.addView(page)
        return page
    }

    /**
     * Removes the view that instantiateItem returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Lays out, top to bottom: the close icon aligned to the end edge, the page image, then the
     * centred title and text. Everything sits inside 16 dp of padding, converted to pixels by
     * ChallengeIconLoader.dpToPx.
     */
    private fun createPage(ctx: Context, page: TutorialPage): View {
        val padding = ChallengeIconLoader.dpToPx(ctx, 16)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(ImageView(ctx).apply {
                setImageResource(de.daldazo.vwconnect.R.drawable.apptutorial_close)
                contentDescription = ctx.getString(de.daldazo.vwconnect.R.string.tutorial_preview_button_skip)
                setOnClickListener { listener.close() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
            addView(ImageView(ctx).apply { setImageResource(page.imageRes) })
            addView(TextView(ctx).apply { setText(page.titleRes); gravity = Gravity.CENTER })
            addView(TextView(ctx).apply { setText(page.textRes); gravity = Gravity.CENTER })
        }
    }
}

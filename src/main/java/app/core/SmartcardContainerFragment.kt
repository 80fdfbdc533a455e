/*
 * Shows smartcards as a horizontally paging carousel in a ViewPager2 and reacts to an
 * activity-scoped SmartCardViewModel. onCreate fetches the shared view models, onCreateView builds
 * the adapter and registers LiveData observers, and onViewCreated connects the adapter to the
 * pager, sizes its end padding and restores the selected page from IndicatorRepository. View model
 * events then drive four things: removal animations for finished cards, programmatic scrolls back
 * to the first page, a delayed pulsing indicator, and showing or hiding the card section through
 * the parent home fragment. As SmartcardHost it also answers cards' questions about drag direction
 * and performs fake-drag scrolls to a neighbour page.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.home.NewHomeScreenFragment
import de.daldazo.weconnect.ui.home.HomeViewModel
import de.daldazo.weconnect.ui.smartcards.pager.NewSmartcardIndicator
import de.daldazo.weconnect.ui.smartcards.pager.SmartcardPagerIndicatorLayout
import kotlin.math.ceil

class SmartcardContainerFragment : Fragment(R.layout.fragment_smartcard_container),
    SmartcardHost {

    // Views of fragment_smartcard_container, looked up by id.
    private val smartcard_pager: ViewPager2? get() = view?.findViewById(R.id.smartcard_pager)
    private val pagination_indicator: SmartcardPagerIndicatorLayout? get() = view?.findViewById(R.id.pagination_indicator)
    private val pagination_views: NewSmartcardIndicator? get() = view?.findViewById(R.id.pagination_views)
    private val swipe: View? get() = view?.findViewById(R.id.swipe)

    /** The RecyclerView inside ViewPager2 that holds the pages. */
    private fun ViewPager2.innerRecyclerView() = getChildAt(0) as RecyclerView

    /**
     * Kept as fields so removeObservers can reach them; they are assigned in initializeObservers
     * and must not be read before onCreateView has run.
     */
    private lateinit var pagePositionObserver: Observer<PagerPositionChange>
    private lateinit var hasUnseenSmartcardsObserver: Observer<Boolean>
    private lateinit var smartCardStateObserver: Observer<SmartCardViewModel.VisibilityState>
    private lateinit var finishConfigObserver: Observer<Pair<Int, AdapterConfig>>

    private lateinit var smartcardContainerViewModel: SmartCardViewModel
    private lateinit var homeScreenViewModel: HomeViewModel
    private lateinit var smartcardAdapter: SmartCardPagerAdapter
    /**
     * The no-argument Handler binds to the looper of the thread that first touches it, which here
     * is the main thread because it is only used from lifecycle and LiveData callbacks.
     */
    private val indicatorHandler by lazy { Handler() }

    /**
     * Tells a removal animation which way the pager should slide; getDragDirection picks the
     * value.
     */
    enum class PageDragDirection {
        TO_LEFT_NEIGHBOR, // drag to the left side
        TO_RIGHT_NEIGHBOR, // drag to the right side
        NO_DRAG
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass inflates fragment_smartcard_container, the layout given to the Fragment
        // constructor.
        val sv = super.onCreateView(inflater, container, savedInstanceState)
        // Depends on onCreate having already assigned smartcardContainerViewModel from the
        // activity.
        smartcardAdapter = SmartCardPagerAdapter(this, smartcardContainerViewModel)
        initializeObservers()
        return sv
    }

    override val hostContext: Context?
        get() = context

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After an insertion the inner list jumps to the index stored in IndicatorRepository, so a
        // refill keeps showing the stored card.
        smartcardAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                smartcard_pager!!.innerRecyclerView().scrollToPosition(IndicatorRepository.selectedIndex())
            }
        })
        setupPager()
        // setupPager has just set the adapter, so selection, indicator and swipe forwarding are
        // wired whenever the pager view exists.
        smartcard_pager?.let {
            if (smartcard_pager!!.adapter != null) {
                setUpPagerSelection()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter and observers are fragment fields that outlive the view, so cards are
        // cleared and observers detached here.
        smartcardAdapter.clearCards()
        removeObservers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to the activity, so other fragments of that activity share
        // the same instances; without an activity the lateinit fields stay unassigned.
        activity?.let {
            smartcardContainerViewModel =
                ViewModelProviders.of(it).get(SmartCardViewModel::class.java)
            homeScreenViewModel = ViewModelProviders.of(it).get(HomeViewModel::class.java)
        }
    }

    private fun setUpPagerSelection() {
        // Both the attachPager callback and the direct call pass null, so the indicator state is
        // read from hasDismissed.
        pagination_indicator!!.attachPager(smartcard_pager!!) {
            updateIndicatorVisibility(null)
        }
        updateIndicatorVisibility(null)
        // The pager item and the inner list position are both set to the stored index.
        smartcard_pager!!.setCurrentItem(IndicatorRepository.selectedIndex())
        smartcard_pager!!.innerRecyclerView().scrollToPosition(IndicatorRepository.selectedIndex())
        // touches on the swipe area are shifted by one page width and passed on to the pager
        swipe!!.setOnTouchListener { _, event ->
            val width = resources.getDimensionPixelSize(R.dimen.smartcard_page_width)
            // Example: with a page width of 300 px, a touch at x = 400 in the swipe area reaches
            // the list at x = 100.
            event.setLocation(event.x - width, event.y)
            smartcard_pager!!.innerRecyclerView().onTouchEvent(event)
            true
        }
    }

    override fun setAdapterConfig(adapterConfig: AdapterConfig) {
        // The host only forwards the removal to the view model.
        smartcardContainerViewModel.removeAdapterConfig(adapterConfig)
    }

    /**
     * Example with 4 cards: if the indicator targets 3 and the card is at index 3, it is the last
     * page and gets TO_LEFT_NEIGHBOR; target 1 with the card at 1 gives TO_RIGHT_NEIGHBOR. A card
     * off the target, or a missing indicator state, gives NO_DRAG.
     */
    override fun getDragDirection(adapterConfig: AdapterConfig): PageDragDirection {
        val index = smartcardAdapter.indexOfConfig(adapterConfig)
        val indicatorPosition = smartcardContainerViewModel.indicatorState.value?.targetPosition
        return if (indicatorPosition == null || index != indicatorPosition) {
            PageDragDirection.NO_DRAG
        } else {
            if (indicatorPosition == smartcardAdapter.itemCount - 1) {
                PageDragDirection.TO_LEFT_NEIGHBOR
            } else {
                PageDragDirection.TO_RIGHT_NEIGHBOR
            }
        }
    }

    override fun hasPreviousPage(adapterConfig: AdapterConfig): Boolean {
        // True only when the pager exists and is not on page 0.
        return smartcard_pager?.let { it.currentItem != 0 } ?: false
    }

    override fun scrollToNeighbor(direction: PageDragDirection) {
        if (smartcard_pager == null) return

        smartcard_pager!!.beginFakeDrag()
        // TO_RIGHT_NEIGHBOR drags by a negative step, every other direction by a positive one.
        val dir = if (direction == PageDragDirection.TO_RIGHT_NEIGHBOR) {
            -1
        } else {
            1
        }
        //TODO check why 5 is needed
        for (i in 0..5) {
            smartcard_pager?.fakeDragBy(ScaleUtilsKt.toPx(dir).toFloat())
        }
        // Ending the fake drag lets the pager settle on whichever page the accumulated offset
        // reached.
        smartcard_pager!!.endFakeDrag()
    }

    override val paginationIndicator: SmartcardPagerIndicatorLayout?
        get() = pagination_indicator

    private fun initializeObservers() {
        // HIDDEN brings back the home widgets, the two SHOW states animate the card section with
        // or without animation, and any other state is ignored.
        smartCardStateObserver = Observer { visibilityState ->
            when (visibilityState) {
                SmartCardViewModel.VisibilityState.HIDDEN -> openHomeScreen()
                SmartCardViewModel.VisibilityState.SHOW_WITHOUT_ANIMATION -> animateSmartcards(
                    false
                )
                SmartCardViewModel.VisibilityState.SHOW_WITH_ANIMATION -> animateSmartcards(
                    true
                )
                else -> Unit
            }
        }
        // The pair is (adapter position, config). If no view holder is bound at that position, for
        // example because it is not laid out, no removal animation runs.
        finishConfigObserver = Observer { (position, adapterConfig) ->

            val currentViewHolder = smartcard_pager!!.innerRecyclerView()
                .findViewHolderForAdapterPosition(position)
            val currentView = currentViewHolder?.itemView
            // Direction and previous-page status are computed before the animation starts, while
            // the card is still in the adapter.
            val dragDirection = getDragDirection(adapterConfig)
            val hasPreviousPage = hasPreviousPage(adapterConfig)
            currentView?.let {
                SmartcardAnimations.removeSmartcard(
                    it,
                    this,
                    adapterConfig,
                    dragDirection,
                    hasPreviousPage
                )
            }
        }
        pagePositionObserver = Observer {
            // Only changes flagged as programmatic react here; user swipes do nothing in this
            // observer.
            if (it.programmatic) {
                // Both calls run in order on the main thread, so onScrolled
                // only runs after the smooth scroll call has returned.
                smartcard_pager!!.innerRecyclerView().smoothScrollToPosition(0)
                homeScreenViewModel.onScrolled()
            }
        }
        hasUnseenSmartcardsObserver = Observer {
            // The emitted hasDismissed value overrides the stored one in
            // updateIndicatorVisibility.
            updateIndicatorVisibility(it)
        }

        observeViewModel()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so LiveData also drops these observers when the view
        // lifecycle is destroyed.
        smartcardContainerViewModel.visibilityStateSource.observe(viewLifecycleOwner, smartCardStateObserver)
        smartcardContainerViewModel.adapterEvents.observe(
            viewLifecycleOwner,
            finishConfigObserver
        )
        smartcardContainerViewModel.indicatorState.observe(viewLifecycleOwner, pagePositionObserver)
        smartcardContainerViewModel.hasDismissed
            .observe(viewLifecycleOwner, hasUnseenSmartcardsObserver)
    }

    private fun removeObservers() {
        smartcardContainerViewModel.visibilityState.removeObserver(smartCardStateObserver)
        smartcardContainerViewModel.adapterEvents.removeObserver { finishConfigObserver }
        smartcardContainerViewModel.indicatorState.removeObserver { pagePositionObserver }
        smartcardContainerViewModel.hasDismissed
            .removeObserver(hasUnseenSmartcardsObserver)
    }

    private fun setupPager() {

        smartcard_pager?.apply {
            adapter = smartcardAdapter

            // The limit is rounded up to a multiple of 3: 4 cards give ceil(4/3) = 2, so 6; 3
            // cards give 3; an empty adapter gives 3.
            offscreenPageLimit = if (smartcardAdapter.itemCount >= 1) {
                (ceil(smartcardAdapter.itemCount.toDouble() / 3.0f)).toInt() * 3
            } else {
                3
            }

            val margin =
                this@SmartcardContainerFragment.resources.getDimension(R.dimen.card_margin_end)
            val lastPageLeftPeek =
                this@SmartcardContainerFragment.resources.getDimension(R.dimen.smartcard_page_left_peek)
            val screenWidth = this@SmartcardContainerFragment.resources.displayMetrics.widthPixels
            val pageWidth =
                this@SmartcardContainerFragment.resources.getDimension(R.dimen.smartcard_page_width)
            // Initial guess from screen width, for example 1080 − 40 peek − 900 page − 20 margin =
            // 120 px of end padding.
            var paddingEnd = (screenWidth - lastPageLeftPeek - pageWidth - margin).toInt()

            // Recomputes the padding from the pager's real width on the first layout pass where
            // the width is positive, then removes itself so it runs only once.
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    smartcard_pager?.let {
                        if (it.width > 0) {
                            it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            paddingEnd = (it.width - lastPageLeftPeek - pageWidth - margin).toInt()
                            it.setPadding(0, 0, paddingEnd, 0)
                            it.requestLayout()
                        }
                    }
                }
            })

            setPageTransformer(this@SmartcardContainerFragment.context?.let { CarouselPageTransformer(it) })
            // With clipToPadding off, the next page draws into the end padding and peeks in beside
            // the current card.
            setPadding(0, 0, paddingEnd, 0)
            clipToPadding = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Every selected position is reported to the view model, which feeds
                    // indicatorState.
                    smartcardContainerViewModel.setIndicatorCount(position)
                }
            })
        }
    }

    private fun showIndicatorWithDelay() {
        // Runs after 1000 ms, so the bias is computed from the dot position at that moment;
        // hideIndicator cancels a pending run.
        indicatorHandler.postDelayed({
            val params = pagination_views?.layoutParams as? ConstraintLayout.LayoutParams
            params?.horizontalBias = computeIndicatorOffset()
            pagination_views?.layoutParams = params
            pagination_views?.startPulse()
            pagination_views?.visibility = View.VISIBLE
        }, 1000)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updateIndicatorVisibility(visible: Boolean?) {
        // Precedence: the explicit argument, then the current hasDismissed value, then false.
        val showIndicator = visible
            ?: smartcardContainerViewModel.hasDismissed.value
            ?: false

        if (showIndicator) {
            showIndicatorWithDelay()
        } else {
            hideIndicator()
        }
    }

    private fun hideIndicator() {
        // Passing null drops every pending runnable on this handler, including a show that is
        // still waiting.
        indicatorHandler.removeCallbacksAndMessages(null)
        pagination_views?.stopPulse()
        pagination_views?.visibility = View.GONE
    }

    private fun computeIndicatorOffset(): Float {
        /* Position the pulse indicator relative to the first dot, considering
        half of the dot margin */
        val cell = resources.getDimensionPixelSize(R.dimen.smartcard_pagination_dot_margin) / 2
        val layoutWidth = ScreenMetrics.screenWidth
        val edge = pagination_indicator?.paginator?.firstDot?.x ?: 1f
        // Returns a horizontal bias in 0..1 of the screen width. Example: dot margin 16 gives cell
        // 8; first dot at x 40 and screen 1080 give (8 + 40 + 1) / 1080 ≈ 0.045. Without a first
        // dot, the edge falls back to 1.
        return (cell + edge + 1) / layoutWidth
    }

    /**
     * The section animation is forwarded only when the parent is a NewHomeScreenFragment;
     * otherwise the call does nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun animateSmartcards(animated: Boolean) {
        (parentFragment as? NewHomeScreenFragment)?.animateSmartcardSection(animated)
    }

    /**
     * Like animateSmartcards, this acts only when the parent is a NewHomeScreenFragment.
     */
    fun openHomeScreen() {
        (parentFragment as? NewHomeScreenFragment)?.animateWidgetsIn()
    }

}

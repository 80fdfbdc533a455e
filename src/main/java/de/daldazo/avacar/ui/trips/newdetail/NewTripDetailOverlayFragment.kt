/*
 * Shows one trip as an overlay: a header with duration, distance, score and smooth-drive
 * percentage that fades as an AnimatedNestedScrollView moves, above a RecyclerView of tiles drawn
 * by TripOverlayAdapter. onCreateView fetches the activity-scoped SharedTripViewModel,
 * onViewCreated builds the header, scroll listeners and adapter, onResume registers two LiveData
 * observers, and onStop removes them. currentTripLive redraws the header texts, and addressLive
 * delivers a (key name, adapter position) pair that rebinds that one tile. In manual detail the
 * tile binders install text watchers, focus handlers, dialogs and a date picker that write each
 * edit into the view model and save the trip. setMainFragment must be called before the gear wheel
 * or any edit focus handler runs, since those read the lateinit main fragment.
 */
package de.daldazo.avacar.ui.trips.newdetail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.provalues.TripProValue
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout
import de.daldazo.vwconnect.R
import app.core.AnimationHelper
import app.core.ActiveVehicleManager
import app.core.CurrencyUtil
import app.core.DateUtils
import app.core.DialogBuilder
import app.core.DateTimeFieldPicker
import app.core.NumberInputFilters
import app.core.VwcLogger
import app.core.NetworkUtils
import kotlin.Pair
import app.core.ProfileNavigation
import app.core.AddressChangeListener
import app.core.ScreenMetrics
import app.core.TripDetailInfo
import app.core.TripDetailMainFragment
import app.core.TripDisplayHelper
import app.core.TripOverlayAdapter
import app.core.SharedTripViewModel
import app.core.UnitFormatter
import app.core.TripDao
import app.core.setMargins
import app.core.ScaleUtilsKt
import java.util.Calendar
import java.util.Date

/**
 * Trip detail overlay with a collapsing header and a tile list. In manual detail the tiles are
 * editable, and every change is saved immediately through SharedTripViewModel.
 */
class NewTripDetailOverlayFragment : Fragment() {

    /**
     * Assigned only through setMainFragment. The gear wheel click and every edit focus handler
     * read it, so any of them firing first throws UninitializedPropertyAccessException.
     */
    private lateinit var newTripDetailMainFragment: TripDetailMainFragment
    /**
     * Kept for other components through setOverlayListener and getOverlayListener.
     */
    private var overlayListener: AddressChangeListener? = null
    /**
     * Receives onEvent when the recycler's bottom edge moves and when onActivityResult sees
     * request code 3332.
     */
    private var tileListener: TripOverlayAdapter.Callback? = null
    /**
     * Assigned in onCreateView only when the fragment has an activity. Every later read assumes
     * that assignment happened.
     */
    private lateinit var tripViewModel: SharedTripViewModel

    /**
     * Built once in setupObservers and kept in a field, because removeObserver in onStop needs the
     * same instance that observe got in onResume.
     */
    private lateinit var tripObserver: Observer<Trip?>

    /**
     * previousScrollY holds the old offset and currentScrollY the new offset of the last scroll
     * event that onNestedScrollChanged handled. Dropped events leave both unchanged.
     */
    private var previousScrollY: Int = 0
    private var currentScrollY: Int = 0
    /**
     * Set by every downward event, so the next upward event is swallowed and clears the flag.
     */
    private var ignoreNextScrollUp: Boolean = false

    /**
     * Passed as the delays to AnimationHelper.expand in animateHeaderOnLoad. Nothing in this class
     * assigns them, so both keep their initial 0.
     */
    private var headerTopDelay: Int = 0
    private var headerBottomDelay: Int = 0

    /**
     * Created in setupHeader only when a context is available. All uses go through ?., so a
     * missing adapter makes them no-ops.
     */
    private var tripAdapter: TripOverlayAdapter? = null
    /**
     * Content views of the START_TIME and END_TIME tiles from their latest manual-detail bind.
     * bindTimeTileValues writes clamped times into them.
     */
    private var startTimeView: VWTypeFaceTextView? = null
    private var endTimeView: VWTypeFaceTextView? = null
    /**
     * Receives addressLive values: the name of a TripProValue key and the adapter position of its
     * tile.
     */
    private lateinit var tripRecyclerAdapterValuesChangedObserver: Observer<Pair<String, Int>?>
    /**
     * The ODO_END tile's second edit field, captured in bindOdoEndTile. The ODO_START watcher
     * mirrors a start value into it. While ODO_END has not been bound yet it is null, and the
     * mirroring is skipped.
     */
    private var secondEditText: VWTypeFaceEditText? = null
    /**
     * Set by every upward event, so the next downward event is swallowed. Together with
     * ignoreNextScrollUp this drops the first event after each change of direction. Example: down
     * is handled, the following up is dropped, a second up is handled, and the next down is
     * dropped.
     */
    private var skipScrollDown: Boolean = false


    /**
     * Inflates the overlay layout. No view exists yet, so no findViewById happens here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so every fragment of that activity shares the same
        // SharedTripViewModel instance.
        activity?.let { activity ->
            tripViewModel = ViewModelProviders.of(activity).get(SharedTripViewModel::class.java)
        }
        // Called for its effect alone; the return value is not kept.
        TripDisplayHelper.getCarTrips()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_trip_detail_overlay, container, false)
    }

    /**
     * Runs once per view. setupHeader needs view to be non-null, and here it already is.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHeader()
        // Only builds the observer objects. They are registered later in onResume, so the adapter
        // exists before any trip or addressLive value arrives.
        setupObservers()
    }

    /**
     * Registering in onResume makes LiveData deliver its latest value again each time the fragment
     * returns, so the header and any pending tile rebind are refreshed.
     */
    override fun onResume() {
        super.onResume()
        observeTripData()
    }

    private fun observeTripData() {
        // Both observers are bound to viewLifecycleOwner, so they stop receiving values once the
        // view is destroyed, even without onStop.
        tripViewModel.currentTripLive.observe(viewLifecycleOwner, tripObserver)
        tripViewModel.addressLive.observe(viewLifecycleOwner, tripRecyclerAdapterValuesChangedObserver)
    }

    /**
     * Pairs with onResume. Each start/resume cycle adds the same two observers once and removes
     * them once.
     */
    override fun onStop() {
        super.onStop()
        removeObservers()
    }

    private fun removeObservers() {
        tripViewModel.currentTripLive.removeObserver(tripObserver)
        tripViewModel.addressLive.removeObserver(tripRecyclerAdapterValuesChangedObserver)
    }

    private fun setupObservers() {
        // Both lambdas pass this along, so the handlers read state through the fragment instance.
        tripObserver = Observer<Trip?> { trip ->
            onTripChanged(this, trip)
        }
        tripRecyclerAdapterValuesChangedObserver = Observer<Pair<String, Int>?> { k ->
            onValuesChanged(this, k)
        }
    }

    /**
     * Wires the header, the scroll behaviour and the tile list. It must run after the view exists,
     * and tripViewModel must already be set.
     */
    private fun setupHeader() {
        // In manual detail the bottom header row with points and smooth score is hidden, and the
        // mid row gets its margins for that layout.
        if (tripViewModel.manualDetail) {
            view?.findViewById<VWLinearLayout>(R.id.headerBottomLayout)!!.visibility = View.GONE
            view?.findViewById<View>(R.id.headerMidLayout)!!.setMargins(0, -10, 0, 16, true, true)
        }

        val gearWheel = view?.findViewById<VWImageView>(R.id.gearWheel)
        // The !! throws if the layout lacks gearWheel.
        gearWheel!!.setOnClickListener { onGearWheelClick(this, it) }

        // Two listeners share the scroll view. The NestedScrollView listener fades the header
        // parts, and the ViewTreeObserver listener collapses or expands tiles near the top edge.
        view?.findViewById<AnimatedNestedScrollView>(R.id.tripDetailScrollView)!!
                .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    onNestedScrollChanged(this, v, scrollX, scrollY, oldScrollX, oldScrollY)
                })
        view?.findViewById<AnimatedNestedScrollView>(R.id.tripDetailScrollView)!!.viewTreeObserver
                .addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                    // Read once when the listener object is created, not on every scroll.
                    private val closeButtonSize = resources.getDimension(R.dimen.tile_close_button)

                    // Tiles that scrolled more than a fifth of the close button height under the top are hidden.
                    override fun onScrollChanged() {
                        // Example with closeButtonSize 40 and scrollY 500: a child whose top is
                        // 490 gives offset 10, and 10/40 = 0.25 > 0.2 collapses it. A top of 495
                        // gives 0.125 and expands it. A top of 600 gives a negative offset and
                        // expands it.
                        val scrollY = view?.findViewById<AnimatedNestedScrollView>(R.id.tripDetailScrollView)!!.scrollY
                        val childCount = view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.childCount
                        for (i in 0 until childCount) {
                            val childAt = view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.getChildAt(i)
                            val holder = view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!
                                    .getChildViewHolder(childAt) as TripOverlayAdapter.TripOverlayViewHolder
                            var offset = scrollY.toFloat() - childAt.top
                            val size = closeButtonSize
                            // Capping at size keeps the ratio at or below 1. The test only needs
                            // to know whether the ratio passes 0.2.
                            if (offset > size) {
                                offset = size
                            }
                            if (offset >= 0.0f && 1.0f * offset / size > 0.2) {
                                // setExpanded records the state in the adapter as well as on the
                                // holder, so a later rebind of that position can keep it.
                                tripAdapter?.setExpanded(holder.adapterPosition, false)
                                holder.collapseQuickly()
                            } else {
                                tripAdapter?.setExpanded(holder.adapterPosition, true)
                                holder.expand()
                            }
                        }
                    }
                })

        // Tile items come from the view model. Without a context, neither the adapter nor its
        // binder is created.
        context?.let { context ->
            val items = tripViewModel.getTileItems()
            tripAdapter = TripOverlayAdapter(context, R.layout.tile_additional_info_separator_image_right, tripDetailInfoList = items)
            setupTileAdapter(context)
        }

        val recyclerView = view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)
        // Vertical and not reversed, so adapter order matches top-to-bottom order on screen.
        recyclerView!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // With nested scrolling off, the outer scroll view does all the scrolling, and both scroll
        // listeners above see every offset.
        view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.isNestedScrollingEnabled = false
        view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.adapter = tripAdapter
        // Without an item animator, notifyItemChanged in onValuesChanged rebinds a tile in place
        // with no change animation.
        view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.itemAnimator = null
        // Reports size changes so tileListener can react when the list's bottom edge moves.
        view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!
                .addOnLayoutChangeListener { v, l, t, r, b, oldL, oldT, oldR, oldB ->
                    onLayoutChanged(this, v, l, t, r, b, oldL, oldT, oldR, oldB)
                }
    }

    /**
     * Fades the header parts in proportion to scroll movement through AnimationHelper. Downward
     * movement uses the updateAlphaOnScroll pair and upward movement uses the adjustAlphaForScroll
     * pair.
     */
    private fun onNestedScrollChanged(thisOwner: NewTripDetailOverlayFragment, v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Handled only when scrollY differs from previousScrollY and oldScrollY differs from
        // currentScrollY. Example: after handling 100→110, the event 110→120 is skipped because
        // its old offset equals the stored 110.
        if (thisOwner.previousScrollY != scrollY && thisOwner.currentScrollY != oldScrollY) {
            // Header fade distance in pixels, read on every handled event.
            val dimension = thisOwner.resources.getDimension(R.dimen.default_icon_layout)
            if (oldScrollY < scrollY && v != null) {
                // Set before the skip check, so even a swallowed downward event arms the
                // swallowing of the next upward one.
                thisOwner.ignoreNextScrollUp = true
                if (thisOwner.skipScrollDown) {
                    thisOwner.skipScrollDown = false
                    return
                }
                Log.i(NewTripDetailOverlayFragment::class.java.simpleName,
                        "Scroll Down: scrollY $scrollY - oldScrollY $oldScrollY")
                // Top header row and its spacer, scaled over dimension.
                AnimationHelper.INSTANCE.updateAlphaOnScroll(
                        v, scrollY, oldScrollY,
                        thisOwner.view?.findViewById<View>(R.id.headerTopLayout)!!,
                        dimension,
                        thisOwner.view?.findViewById<View>(R.id.headerTopLayoutSpace)
                )
                // Bottom spacer, bottom layout and mid duration text, scaled over the same
                // distance.
                AnimationHelper.INSTANCE.updateHeaderAlphaOnScroll(
                        v, scrollY, oldScrollY,
                        thisOwner.view?.findViewById<View>(R.id.headerBottomSpace)!!,
                        dimension,
                        thisOwner.view?.findViewById<View>(R.id.headerBottomLayout)!!,
                        thisOwner.view?.findViewById<View>(R.id.headerMidDurationOfTrip)!!
                )
            } else if (scrollY < oldScrollY && v != null) {
                // Set before the checks below, so a swallowed upward event still arms the
                // swallowing of the next downward one.
                thisOwner.skipScrollDown = true
                if (thisOwner.ignoreNextScrollUp) {
                    thisOwner.ignoreNextScrollUp = false
                    return
                }
                if (oldScrollY - scrollY < 1) {
                    return
                }
                Log.i(NewTripDetailOverlayFragment::class.java.simpleName,
                        "Scroll Up: scrollY $scrollY - oldScrollY $oldScrollY")
                AnimationHelper.INSTANCE.adjustAlphaForScroll(
                        scrollY, oldScrollY,
                        thisOwner.view?.findViewById<View>(R.id.headerTopLayout)!!,
                        dimension,
                        thisOwner.view?.findViewById<View>(R.id.headerTopLayoutSpace)!!
                )
                // Upward movement uses a fade distance longer by toPx(6) than the downward one.
                AnimationHelper.INSTANCE.updateFadeOnScroll(
                        scrollY, oldScrollY,
                        thisOwner.view?.findViewById<View>(R.id.headerBottomSpace)!!,
                        dimension + ScaleUtilsKt.toPx(6),
                        thisOwner.view?.findViewById<View>(R.id.headerBottomLayout)!!,
                        thisOwner.view?.findViewById<View>(R.id.headerMidDurationOfTrip)!!
                )
            }
            // The early returns above skip these lines, so only handled events update the stored
            // pair.
            thisOwner.previousScrollY = oldScrollY
            thisOwner.currentScrollY = scrollY
        }
    }

    /**
     * Logged in: refreshOverview runs only when the gear wheel's parent has alpha of at least
     * 0.06, so a tap on a faded header does nothing. Logged out: the sign-in dialog opens, 430 ms
     * later if the main fragment first expands its bottom sheet from the map state, otherwise with
     * no delay.
     */
    private fun onGearWheelClick(thisOwner: NewTripDetailOverlayFragment, view: View) {
        if (AvaCarApp.getInstance().dataStore.isLoggedIn()) {
            if (((view.parent as VWLinearLayout).alpha >= 0.06f)) {
                thisOwner.newTripDetailMainFragment.refreshOverview()
            }
        }
        else{
            val showInfo = if (thisOwner.newTripDetailMainFragment.isExpandedToMap) {
                thisOwner.newTripDetailMainFragment.expandBottomSheet()
                430L
            }else{
                0L
            }
            thisOwner.scheduleGearWheelDialog(view, showInfo)
        }
    }

    private fun scheduleGearWheelDialog(view: View, showInfo: Long) {
        // A Handler built without a looper uses the current thread's looper. Even a 0 delay runs
        // the dialog after the click handling returns.
        Handler().postDelayed({
                showLoggedOutDialog(view, this)
        }, showInfo)
    }


    /**
     * Dismisses the dialog and does nothing else.
     */
    private fun onLoggedOutCancel(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * Public so the host can start the load animation. It expands the top header and then hides
     * the top duration text, fades in the mid duration, and outside manual detail also expands the
     * bottom row before hiding its points and score texts.
     */
    fun animateHeaderOnLoad() {
        AnimationHelper.INSTANCE.expand(view?.findViewById<View>(R.id.headerTopLayout)!!, headerTopDelay) {
            AnimationHelper.fadeOutDefault(AnimationHelper.INSTANCE, view?.findViewById<View>(R.id.headerTopDurationOfTrip)!!, null, null, 6, null)
        }
        if (!tripViewModel.manualDetail) {
            AnimationHelper.INSTANCE.expand(view?.findViewById<View>(R.id.headerBottomLayout)!!, headerBottomDelay) {
                // Margin bottom 20 here, against 16 in setupHeader's manual-detail branch.
                view?.findViewById<View>(R.id.headerMidLayout)!!.setMargins(0, -10, 0, 20, true, true)
                AnimationHelper.fadeOutDefault(AnimationHelper.INSTANCE, view?.findViewById<View>(R.id.headerBottomTextPoints)!!, null, null, 6, null)
                AnimationHelper.fadeOutDefault(AnimationHelper.INSTANCE, view?.findViewById<View>(R.id.headerBottomTextSmoothDriveScore)!!, null, null, 6, null)
            }
        }
        AnimationHelper.fadeInDefault(AnimationHelper.INSTANCE, view?.findViewById<View>(R.id.headerMidDurationOfTrip)!!, null, null, 6, null)
    }



    /**
     * A null trip leaves the header unchanged. An initial trip gets duration and distance but
     * keeps its old score texts.
     */
    private fun onTripChanged(thisOwner: NewTripDetailOverlayFragment, it: Trip?) {
        it?.let {
            updateDurationText(it)
            updateHeaderDistance(it)

            if (!it.isInitial) {
                updateScoreText(it)
                updateSmoothDriveScore(it)
            }
        }
    }

    private fun updateDurationText(it: Trip) {
        // Both times come from Date().time style values in bindTimeTileValues, so the difference
        // is in milliseconds. Both duration views show the same formatted value.
        val duration = it.endTime - it.startTime
        view?.findViewById<VWTypeFaceTextView>(R.id.headerTopDurationOfTrip)!!.text = DateUtils.formatDurationHoursMinutes(duration)
        view?.findViewById<VWTypeFaceTextView>(R.id.headerMidDurationOfTrip)!!.text = DateUtils.formatDurationHoursMinutes(duration)
    }

    private fun updateSmoothDriveScore(trip: Trip) {
        // Shown as "<percent>% <smooth>". With a null context the string part becomes the text
        // "null".
        val percentScore = tripViewModel.getStatisticsCount(trip)
        view?.findViewById<VWTypeFaceTextView>(R.id.headerBottomTextSmoothDriveScore)!!.text =
                "${percentScore}% ${context?.getString(R.string.smooth)}"
    }

    private fun updateScoreText(trip: Trip) {
        // Non-negative values get an explicit plus sign. Negative ones carry their own minus.
        // Example: 12 → "+12 …", 0 → "+0 …", -3 → "-3 …".
        view?.findViewById<VWTypeFaceTextView>(R.id.headerBottomTextPoints)!!.text =

                when{
                    trip.fuelEstimate >= 0 ->{
                        "+${trip.fuelEstimate} ${context?.resources?.getString(R.string.score)}"
                    }
                    else -> {
                        "${trip.fuelEstimate} ${context?.resources?.getString(R.string.score)}"
                    }
                }

    }

    private fun updateHeaderDistance(trip: Trip) {
       // Distance is endOdometerState minus getAdjustedStart(). Example: 1250.0 - 1200.0 = 50.0 is
       // formatted with 1 decimal. Any result of 0 or below shows a 0 formatted with 0 decimals.
       view?.findViewById<VWTypeFaceTextView>(R.id.headerMidDistance)!!.text = if(trip.endOdometerState - trip.getAdjustedStart() <= 0.0) UnitFormatter.formatRoundedHalfUp(0.0,0) else  UnitFormatter.formatRoundedHalfUp(trip.endOdometerState - trip.getAdjustedStart(),1)
    }


    /**
     * Installs the binder the adapter calls for each holder. Every per-key bind function below is
     * reached only through it.
     */
    private fun setupTileAdapter(context: Context) {

        tripAdapter?.setViewBinder(object : TripOverlayAdapter.TripOverlayBinder {

            override fun bind(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {
                // Only IllegalStateException is caught and traced. Any other exception from
                // binding propagates, and a failed bind leaves the holder partly updated.
                try {
                    bindTile(holder, item, position)
                } catch (iae: IllegalStateException) {
                    VwcLogger.trace("PlaystoreCrash", "IllegalStateException $iae")
                }
            }

            // Resets the parts shared by all tiles, then dispatches on the item key. Holders are
            // reused across keys, so each branch sets the visibilities it relies on.
            fun bindTile(holder: TripOverlayAdapter.TripOverlayViewHolder?, item: TripDetailInfo, position: Int) {
                if (holder != null) {
                    val container =
                            holder.getView(R.id.itemListContainer) as ConstraintLayout?
                    val tLayout =
                            holder.getView(R.id.tile_content_layout) as LinearLayout?
                    val tileTileEdit =
                            holder.getView(R.id.tile_title_edit_icon) as ImageView?
                    val tileEdit =
                            holder.getView(R.id.tile_content_edit_icon) as ImageView?
                    val tileInfoIcon = holder.getView(R.id.tile_content_info_icon) as ImageView?
                    val tileSeparator =
                            holder.getView(R.id.tile_separator)
                    val tileTitle =
                            holder.getView(R.id.tile_title) as VWTypeFaceTextView?
                    val tileContent =
                            holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
                    val tileNotes =
                            holder.getView(R.id.tile_notes_layout) as LinearLayout?

                    if (tripViewModel.manualDetail) {
                        // In manual detail every tile shows a grey_300-tinted edit icon. Branches
                        // such as FUEL_COSTS and TRIP_NOTES hide it again.
                        tileEdit?.visibility = View.VISIBLE
                        tileEdit?.setColorFilter(
                                ContextCompat.getColor(
                                        context,
                                        R.color.grey_300
                                ), PorterDuff.Mode.SRC_IN
                        )
                    }

                    tileTitle?.text = item.getTitle()
                    // Reset to 14 on every bind because bindNotesTile raises the title to 16 on a
                    // holder that may be reused.
                    tileTitle?.textSize = 14f
                    tileContent?.text = item.getText()
                    // Only the TRIP_NOTES branch makes the notes layout visible again.
                    tileNotes?.visibility = View.GONE

                    // Holders are reused for any tile, so the address watcher of an earlier bind is removed first.
                    val tEditSecond = holder.getView(R.id.tile_content_text_edit_second) as VWTypeFaceEditText?
                    (tEditSecond?.getTag(R.id.tile_content_text_edit_second) as? TextWatcher)?.let { tEditSecond?.removeTextChangedListener(it) }

                    // Keys are compared by enum name. A key matching no branch hides the
                    // title-edit, edit and info icons and the separator.
                    when (item.getKey()) {
                        TripProValue.KIND_OF_TRIP.name -> {
                            bindTripTypeValues(context, holder, item, position)
                        }
                        TripProValue.START_ADDRESS.name, TripProValue.END_ADDRESS.name -> {
                            val  isStart = (item.getKey() == TripProValue.START_ADDRESS.name)
                            bindAddressTile(holder, item, position, isStart )
                        }
                        TripProValue.FUEL_COSTS.name -> {
                            bindFuelCostValue(holder, item, position)
                        }
                        // In manual detail the speed tiles are read-only text with tile margins
                        // and a separator. Otherwise only the separator is hidden.
                        TripProValue.SPEED_AVG.name -> {
                            if (tripViewModel.manualDetail) {
                                applyLayout(tLayout)
                                tileContent?.text = item.getText()
                                tileSeparator?.visibility = View.VISIBLE
                                return
                            }
                            tileSeparator?.visibility = View.GONE
                        }
                        TripProValue.SPEED_MAX.name -> {
                            if (tripViewModel.manualDetail) {
                                applyLayout(tLayout)
                                tileContent?.text = item.getText()
                                tileSeparator?.visibility = View.VISIBLE
                                return
                            }
                            tileSeparator?.visibility = View.GONE
                        }
                        TripProValue.START_TIME.name -> {
                            if (tripViewModel.manualDetail) {
                                // Kept so the picker callback can show a clamped start time in
                                // this view.
                                startTimeView = tileContent
                                applyLayout(tLayout)
                                tileContent?.text = item.getText()
                                tileSeparator?.visibility = View.VISIBLE
                                bindTimeTileValues(item, container, tileContent, startTimeView, null, true, position)
                                return
                            }
                            tileSeparator?.visibility = View.GONE
                        }
                        TripProValue.END_TIME.name -> {
                            if (tripViewModel.manualDetail) {
                                // Kept so the picker callback can show a clamped end time in this
                                // view.
                                endTimeView =  tileContent
                                applyLayout(tLayout)
                                tileContent?.text = item.getText()
                                tileSeparator?.visibility = View.VISIBLE
                                bindTimeTileValues(item, container, tileContent, null, endTimeView, false, position)
                                return
                            }
                            tileSeparator?.visibility = View.GONE
                        }
                        // The odometer binders act only in manual detail. Outside it, ODO_START
                        // just hides its separator and ODO_END leaves the holder as set above.
                        TripProValue.ODO_START.name -> {
                            bindOdoStartTile(holder, item, position)
                        }
                        TripProValue.ODO_END.name -> {
                            bindOdoEndTile(holder, item, position)
                        }
                        TripProValue.TRIP_NOTES.name -> {
                            bindNotesTile(holder, item, position)
                        }
                        else -> {
                            tileTileEdit?.visibility = View.GONE
                            tileEdit?.visibility = View.GONE
                            tileInfoIcon?.visibility = View.GONE
                            tileSeparator?.visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    /**
     * Horizontal margins of spacingDynamic050, top 0, bottom toPx(6); applyTileMargins applies the
     * same values.
     */
    private fun applyLayout(tLayout: LinearLayout?) {
        tLayout?.let {
            it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    0,
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(6),
                    false,
                    true
            )
        }
    }

    /**
     * Turns a reused holder into the notes tile: the content row is hidden, the notes layout is
     * shown, the separator gets bottom margin toPx(22) and the title is enlarged to 16.
     */
    private fun bindNotesTile(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {
        val tNotesLayout = holder.getView(R.id.tileTitleLayout) as LinearLayout?
        val tLayout = holder.getView(R.id.tile_content_layout) as LinearLayout?

        val tEdit = holder.getView(R.id.tile_title_edit_icon) as ImageView?
        val tContentEdit = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tSeparator = holder.getView(R.id.tile_separator)
        val tTitle = holder.getView(R.id.tile_title) as VWTypeFaceTextView?

        val tileNotes = holder.getView(R.id.tile_notes_layout) as LinearLayout?
        val notesText = holder.getView(R.id.tile_notes) as VWTypeFaceEditText?
        val notesIcon = holder.getView(R.id.tile_notes_content_edit_icon) as ImageView?
        val counter = holder.getView(R.id.tile_noutes_count) as VWTypeFaceTextView?
        tLayout?.visibility = View.GONE
        if (tripViewModel.manualDetail) {
            tContentEdit?.visibility = View.GONE
        }

        tileNotes?.visibility = View.VISIBLE
        tSeparator?.visibility = View.VISIBLE

        tSeparator?.let {
            it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    0,
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(22),
                    false,
                    true
            )
        }

        tTitle?.textSize = 16f

        // The counter shows remaining characters. Example with a limit of 200 and 50 characters of
        // existing text: 150.
        if (notesText != null) {
            notesText.setText(item.getText())
            var notesMax = resources.getInteger(R.integer.notes_max_characters)
            val currentText = notesText.text
            if (currentText != null && currentText.length > 0) {
                notesMax = resources.getInteger(R.integer.notes_max_characters) - currentText.length
            }
            counter?.text = notesMax.toString()
            // The flag is whether the notes hold text. The !! throws if the holder lacks the title
            // layout or the notes icon.
            updateNotesEditIcon(tNotesLayout!!, notesIcon!!, !notesText.text.isNullOrEmpty())
            tEdit?.visibility = View.VISIBLE
            // The edit icon, the notes icon and a tap on the text each request focus through post,
            // so focus moves after the click has been processed.
            tEdit?.setOnClickListener { onEditIconClick(notesText, it) }
            notesIcon.setOnClickListener { onNotesIconClick(notesText, it) }
            notesText.setOnClickListener { focusEditOnClick(notesText, it) }

            val f = this
            // Focus changes go to onEditFocusChanged, which shows or hides the title row and
            // re-enables the main fragment's scrolling.
            notesText.setOnFocusChangeListener { v, focus ->
                onNotesFocusChanged(f, notesText, tNotesLayout, notesIcon, v, focus)
            }
            // With the Done action, onNotesEditorAction closes the keyboard and clears focus.
            notesText.imeOptions = EditorInfo.IME_ACTION_DONE
            notesText.setRawInputType(InputType.TYPE_CLASS_TEXT)
            notesText.setOnEditorActionListener { v, actionId, event ->
                onNotesEditorAction(notesText, v, actionId, event)
            }
            // Added after setText above, so filling the field during this bind does not run this
            // watcher.
            notesText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Stops the RecyclerView from laying out while the user types. onValuesChanged
                    // lifts the suppression when addressLive emits.
                    view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(true)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each keystroke passes the whole text to setTripCategory, copies it into the
                    // item and saves the trip. The !! throws if no trip is loaded.
                    tripViewModel.setTripCategory(s.toString())
                    item.setText(s.toString())
                    item.setDescription(s.toString())
                    tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
                    // Example with a limit of 200: a 205-character text shows -5, because the
                    // count is not clamped.
                    counter?.text = (resources.getInteger(R.integer.notes_max_characters) - s!!.length).toString()
                }
            })
        }
    }

    /**
     * Acts only in two states. With text and a visible layout, the layout fades in and the icon is
     * shown. Without text and a gone layout, it fades out and the icon is hidden. Any other
     * combination is left untouched.
     */
    private fun updateNotesEditIcon(tileNotes: LinearLayout, notesIcon: ImageView, b: Boolean) {
        if (b) {
            if (tileNotes.visibility == View.VISIBLE) {
                AnimationHelper.fadeInDefault(AnimationHelper.INSTANCE, tileNotes, null, null, 6, null)
                notesIcon.visibility = View.VISIBLE
            }
        } else {
            if (tileNotes.visibility == View.GONE) {
                AnimationHelper.fadeOutDefault(AnimationHelper.INSTANCE, tileNotes, null, null, 6, null)
                notesIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the fuel cost tile as read-only text. A zero value shows the info icon and a "circa
     * <currency symbol>" text in place of the value.
     */
    private fun bindFuelCostValue(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {

        val tTitleLayout = holder.getView(R.id.tileTitleLayout) as LinearLayout?
        val tLayout = holder.getView(R.id.tile_content_layout) as LinearLayout?
        val tContentEdit  = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tInfoImageView = holder.getView(R.id.tile_content_info_icon) as ImageView?
        val tInfo = holder.getView(R.id.tile_content_info_icon_layout) as FrameLayout?
        val space = holder.getView(R.id.tile_space)
        val tSeparator = holder.getView(R.id.tile_separator)
        val tContentText =  holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
        val tContentTextEdit: EditText? = holder.getView(R.id.tile_content_text_edit) as VWTypeFaceEditText?

        val isZero = item.getValue() == "0.0"
        if (isZero && tInfoImageView != null) {
            tInfoImageView.visibility = View.VISIBLE
        }
        // The cost is never edited here, so in both modes the edit fields and the edit icon are
        // hidden.
        tContentTextEdit?.visibility = View.GONE
        tContentText?.visibility = View.VISIBLE
        tContentEdit?.visibility = View.GONE

        if (tripViewModel.manualDetail) {
            applyTileMargins(tLayout)
            tInfo?.let {
                it.setMargins(0,
                        resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                        resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                        0,
                        false,
                        true
                )
            }
            space?.visibility = View.VISIBLE
            if (item.getValue() == "0.0") {
                tTitleLayout?.visibility = View.VISIBLE
                // Example: with a circa string of "approx." and a currency symbol of "€", the text
                // becomes "approx. €".
                val text = String.format(
                        getString(R.string.circa) + " %s",
                        CurrencyUtil.getCurrencySymbol()
                )
                tContentText?.text = text
            }
            tSeparator?.visibility = View.VISIBLE
        } else {
            if (item.getValue() == "0.0" && tContentText != null) {
                val text = String.format(
                        getString(R.string.circa) + " %s",
                        CurrencyUtil.getCurrencySymbol()
                )
                tContentText.text = text
            }
            tInfo?.let {
                it.setMargins(0,
                        resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                        resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                        0,
                        false,
                        true
                )
            }
        }
        applyTileSeparatorMargin(tSeparator)
        // Set on every bind, including when the icon stays hidden.
        tInfoImageView?.setOnClickListener { showFuelCostInfo(this, it) }
    }

    /**
     * Picks one of two info messages by isCurrentVehicleReady under the same title. The OK button
     * has no listener and just closes the dialog.
     */
    private fun showFuelCostInfo(thisOwner: NewTripDetailOverlayFragment, it: View) {
        DialogBuilder(thisOwner.requireContext()).apply {
            if (ActiveVehicleManager.isCurrentVehicleReady()) {
                setTitle(R.string.information)
                this.setMessage(R.string.electric_vehicle_fuel_cost_info)
            }else{
                setTitle(R.string.information)
                this.setMessage(R.string.fuel_cost_info)
            }
            setPositiveButton(R.string.OK, null)
        }.show()
    }

    private fun applyTileMargins(tLayout: LinearLayout?) {
        tLayout?.let {
            it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    0,
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(6),
                    false,
                    true
            )
        }
    }

    /**
     * In manual detail, shows the end odometer as text and wires both edit fields, with the second
     * field as the one the user types into. Outside manual detail it leaves the holder as bindTile
     * set it.
     */
    private fun bindOdoEndTile(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {
        val container = holder.getView(R.id.itemListContainer) as ConstraintLayout?
        val tLayout = holder.getView(R.id.tile_content_layout) as LinearLayout?
        val tContentEdit = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tSeparator = holder.getView(R.id.tile_separator)
        val tContentText = holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
        val tContentTextEdit = holder.getView(R.id.tile_content_text_edit) as VWTypeFaceEditText?
        val tContentTextEditSecond = holder.getView(R.id.tile_content_text_edit_second) as VWTypeFaceEditText?

        if (tripViewModel.manualDetail) {

            // Updated on each manual bind, so the ODO_START watcher mirrors into whichever holder
            // bound ODO_END last.
            secondEditText = tContentTextEditSecond

            applyTileMargins(tLayout)

            // Runs only while addressLive holds a value. The end text is rebuilt from
            // endOdometer before setAddressLoaderResult(null) is called.
            if (tripViewModel.addressLive.value != null) {
                item.setText(UnitFormatter.distanceText(tripViewModel.currentTripLive.value!!.endOdometer))
                item.setDescription(UnitFormatter.distanceText(tripViewModel.currentTripLive.value!!.endOdometer))
                tripViewModel.addressLoaderResult = null
            }

            // Starts in display mode. The edit field becomes visible only through a tile click.
            tContentTextEdit?.visibility = View.GONE
            tContentTextEditSecond?.visibility = View.GONE
            tContentText?.visibility = View.VISIBLE
            tContentText?.text = item.getText()
            tContentEdit?.visibility = View.VISIBLE
            tSeparator?.visibility = View.VISIBLE
            applyTileSeparatorMargin(tSeparator)

            // The focus handler for the second field gets isStart false, so losing focus rewrites
            // the text from endOdometer.
            setupEditListeners(container, tContentText, tContentTextEditSecond, tContentTextEdit, false, item, position)

            // A setText from the ODO_START watcher into this field runs this watcher as well.
            tContentTextEditSecond?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(true)

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Example: with a start value of 1200, typing 1150 is clamped to 1200 with a
                    // difference of 0. Typing 1250 keeps 1250 and gives a difference of 50.
                    var distance = UnitFormatter.parseTrimmedDouble(s.toString())
                    // The end value may not drop below the start value.
                    val fuel: Double = if (tripViewModel.currentTripLive.value!!.getAdjustedStart() >= distance) {
                        distance = tripViewModel.currentTripLive.value!!.getAdjustedStart()
                        0.0
                    } else {
                        distance - tripViewModel.currentTripLive.value!!.getAdjustedStart()
                    }
                    tripViewModel.setTripDistance(fuel)
                    // The clamped end value goes to setTripFuelCost and the difference to
                    // setTripDistance. The trip is saved on every keystroke.
                    tripViewModel.setTripFuelCost(distance)
                    item.setText(UnitFormatter.distanceText(distance))
                    item.setDescription(UnitFormatter.distanceText(distance))
                    tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
                }
            })
        }
    }

    /**
     * In manual detail, shows the adjusted start odometer as text and wires the first edit field.
     * The start-time chain can redirect addressLoaderResult to the ODO_END tile from here.
     */
    private fun bindOdoStartTile(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {
        val container = holder.getView(R.id.itemListContainer) as ConstraintLayout?
        val tLayout = holder.getView(R.id.tile_content_layout) as LinearLayout?
        val tContentEdit = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tSeparator = holder.getView(R.id.tile_separator)
        val tContentText = holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
        val tContentTextEdit = holder.getView(R.id.tile_content_text_edit) as VWTypeFaceEditText?
        val tContentTextEditSecond = holder.getView(R.id.tile_content_text_edit_second) as VWTypeFaceEditText?

        if (tripViewModel.manualDetail) {
            applyTileMargins(tLayout)

            if (tripViewModel.addressLive.value != null) {
                item.setText(UnitFormatter.distanceText(tripViewModel.currentTripLive.value!!.getAdjustedStart()))
                item.setDescription(UnitFormatter.distanceText(tripViewModel.currentTripLive.value!!.getAdjustedStart()))
                // Second link of the chain started by a start-time edit. The in-progress flag is
                // cleared first so this rebind queues the ODO_END tile once, not on every later
                // bind. Pair carries the key and its adapter position, and onValuesChanged
                // rebinds position .second.
                if (tripViewModel.isTripInProgress) {
                    tripViewModel.isTripInProgress = false
                    val key = TripProValue.ODO_END
                    val index = tripViewModel.indexOfOrderedKey(key.name)
                    val value = Pair(key.name, index)
                    tripViewModel.addressLoaderResult = value
                }
            }

            // Starts in display mode like the end tile. A click on the container switches to the
            // edit field.
            tContentTextEdit?.visibility = View.GONE
            tContentTextEditSecond?.visibility = View.GONE
            tContentText?.visibility = View.VISIBLE
            tContentText?.text = item.getText()
            tContentEdit?.visibility = View.VISIBLE
            tSeparator?.visibility = View.VISIBLE

            // The first field gets isStart true, so losing focus rewrites the text from
            // getAdjustedStart().
            setupEditListeners(container, tContentText, tContentTextEdit, tContentTextEditSecond, true, item, position)

            tContentTextEdit?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Layout is suppressed both before and after each change. Only onValuesChanged
                    // lifts it.
                    view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(true)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(true)
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Example: with endOdometer 1300, typing 1350 stores 1350 through
                    // setTripFuelCost, mirrors it into the end field and gives a difference of 0.
                    // Typing 1250 gives a difference of 50.
                    val distance = UnitFormatter.parseTrimmedDouble(s.toString())
                    // A start value above the end value moves the end value along with it.
                    val fuel: Double = if (distance >= tripViewModel.currentTripLive.value!!.endOdometer) {
                        // Only when the start reaches or passes the end does the typed value go to
                        // setTripFuelCost, and it is copied into the end field.
                        tripViewModel.setTripFuelCost(distance)
                        val secondText: EditText? = secondEditText
                        secondText?.setText(s)
                        0.0
                    } else {
                        tripViewModel.currentTripLive.value!!.endOdometer - distance
                    }
                    tripViewModel.setTripDistance(fuel)
                    // The item keeps the typed value as entered, even when the end field was
                    // moved.
                    item.setText(UnitFormatter.distanceText(distance))
                    item.setDescription(UnitFormatter.distanceText(distance))
                    tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
                }
            })
        } else {
            tSeparator?.visibility = View.GONE
        }
    }

    /**
     * Called from a posted runnable, so focus is requested after the current click.
     */
    private fun focusEditTextNow(editText: VWTypeFaceEditText) {
        editText.requestFocus()
    }

    /**
     * Wires an odometer edit field. Focus changes switch between numeric editing and display via
     * onAddressFocusChange, Done closes the keyboard, and a container click reveals and focuses
     * the field.
     */
    private fun setupEditListeners(container: ConstraintLayout?,
                                   addressText: VWTypeFaceTextView?,
                                   editText: VWTypeFaceEditText?,
                                   editTextFirst: VWTypeFaceEditText?,
                                   isStart: Boolean, item: TripDetailInfo, position: Int
    ) {
        editText?.setOnFocusChangeListener { view, hasFocus ->
            onAddressFocusChange(this, isStart, item, editText, editTextFirst, addressText, view, hasFocus)
        }
        editText?.imeOptions = EditorInfo.IME_ACTION_DONE
        editText?.setOnEditorActionListener { v, actionId, event ->
            onAddressEditorAction(editText, v, actionId, event)
        }
        // No title layout is passed, so the click handler leaves the title row alone for odometer
        // tiles.
        container?.setOnClickListener { onAddressTileClick(item, null, this, addressText, editText, it) }
    }

    /**
     * Done hides the keyboard and clears focus, which runs the field's focus-lost branch.
     * Returning false lets the default handling continue.
     */
    private fun onAddressEditorAction(et: VWTypeFaceEditText?, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm: InputMethodManager =
                    et?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et?.windowToken, 0)
            et?.clearFocus()

        }
        return false
    }

    /**
     * Address tile for the start or end address. In manual detail it is editable text with a
     * placeholder. Otherwise the address is loaded once if the tile has no text.
     */
    private fun bindAddressTile(holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int, isStart: Boolean ) {
        val container = holder.getView(R.id.itemListContainer) as ConstraintLayout?
        val tTitleLayout = holder.getView(R.id.tileTitleLayout) as LinearLayout?
        val tLayout = holder.getView(R.id.tile_content_layout) as LinearLayout?
        val tEdit = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tSeparator = holder.getView(R.id.tile_separator)
        val tContentText = holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
        val tContentTextEdit = holder.getView(R.id.tile_content_text_edit_second) as VWTypeFaceEditText?
        tContentTextEdit?.setTypeface(AvaCarApp.textRegular)
        if (tripViewModel.manualDetail) {
            applyTileMargins(tLayout)
            tTitleLayout?.visibility = View.GONE
            tContentTextEdit?.visibility = View.GONE
            tContentText?.visibility = View.VISIBLE

            if (isStart) {
                tContentText?.text = getString(R.string.start_address_desc)
            } else {
                tContentText?.text = getString(R.string.end_address_desc)
            }
            tEdit?.visibility = View.VISIBLE
            tSeparator?.visibility = View.VISIBLE

            // An empty value keeps the placeholder in grey_300 with the address margins. Any other
            // value shows the edit field filled with the item text.
            if (item.getValue() != "") {

                tTitleLayout?.visibility = View.VISIBLE
                tContentTextEdit?.visibility = View.VISIBLE
                tContentText?.visibility = View.GONE
                tContentTextEdit?.setText(item.getText())

            } else {
                tLayout?.let {
                    it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                            ScaleUtilsKt.toPx(resources.getInteger(R.integer.address_content_top_margin)),
                            resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                            ScaleUtilsKt.toPx(resources.getInteger(R.integer.address_content_bottom_margin)),
                            false,
                            true
                    )
                }
                tContentText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_300))
            }

            setupAddressEditing(
                    container,
                    tContentText,
                    tContentTextEdit,
                    item,
                    tTitleLayout,
                    tEdit,
                    tLayout,
                    isStart, position
            )
        } else {
            // Outside manual detail, only an empty text triggers loading: online it goes through
            // loadTripAddress into tContentText, offline the "not loaded" string is shown.
            if (item.getText() == "") {
                    if (NetworkUtils.isOnline(activity)) {
                        context?.let { tripViewModel.loadTripAddress(it, isStart, tripViewModel.currentTripLive.value!!, tContentText) }
                    } else {
                        tContentText?.text = getString(R.string.address_not_loaded)
                    }
            }
            tSeparator?.visibility = View.GONE
        }
    }

    /**
     * Wires a manual address field: its focus listener, the Done action, a container click that
     * switches to editing, and a watcher that stores each keystroke.
     */
    private fun setupAddressEditing(
            container: ConstraintLayout?,
            addressText: VWTypeFaceTextView?,
            tcet: VWTypeFaceEditText?,
            item: TripDetailInfo,
            tTitleLayout: LinearLayout?,
            tileEdit: ImageView?,
            tLayout: LinearLayout?,
            isStart: Boolean,
            position: Int
    ) {
        // Only the end address tile triggers calculateStatistics, once per bind.
        if (!isStart) tripViewModel.calculateStatistics()

        // Replaces any focus listener a previous bind of this reused holder set.
        tcet?.onFocusChangeListener = AddressFocusListener(isStart, this, tTitleLayout, addressText, tileEdit)

        tcet?.imeOptions = EditorInfo.IME_ACTION_DONE
        tcet?.setOnEditorActionListener { v, actionId, event -> onAddressEditorAction(tcet, v, actionId, event) }

        container?.setOnClickListener {
            onAddressTileClick(item, tTitleLayout, this, addressText, tcet, it)
        }
        val addressWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(true)
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The start address text goes to setTripNotes and the end address to setTripTitle.
                // The item keeps the trimmed text, and the trip is saved per keystroke.
                if (isStart) tripViewModel.setTripNotes(s.toString()) else tripViewModel.setTripTitle(s.toString())
                item.setText(s.toString().trim())
                item.setDescription(s.toString().trim())
                tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
                // Non-empty text gives top margin 0 and the editing bottom margin. Empty text uses
                // the editing margin for both top and bottom.
                if (!s.isNullOrEmpty()) {
                    tLayout?.let {
                        it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                                0,
                                resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                                ScaleUtilsKt.toPx(resources.getInteger(R.integer.address_content_bottom_margin_editing)),
                                false,
                                true
                        )
                    }
                } else {
                    tLayout?.let {
                        it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                                ScaleUtilsKt.toPx(resources.getInteger(R.integer.address_content_bottom_margin_editing)),
                                resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                                ScaleUtilsKt.toPx(resources.getInteger(R.integer.address_content_bottom_margin_editing)),
                                false,
                                true
                        )
                    }
                }
            }
        }
        tcet?.addTextChangedListener(addressWatcher)
        // Stored as a tag so the next bindTile on this holder can remove exactly this watcher
        // before the holder shows another tile.
        tcet?.setTag(R.id.tile_content_text_edit_second, addressWatcher)
    }

    /**
     * Separator margins: spacingDynamic050 on both sides and toPx(20) at the bottom.
     */
    private fun applyTileSeparatorMargin(tSeparator: View?) {
        tSeparator?.let {
            it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    0,
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(20),
                    false,
                    true
            )
        }
    }

    /**
     * Posted from onAddressTileClick, so the field is already visible when it takes focus.
     */
    private fun focusEditText(et: VWTypeFaceEditText) {
        et.requestFocus()
    }

    private fun focusEditOnClick(et: VWTypeFaceEditText, v: View?) {
        et.post { focusEditTextNow(et) }
    }

    /**
     * Trip type tile: the title row gets top margin toPx(24) and bottom margin toPx(2), the edit
     * icon and separator are shown, and a tap opens a list dialog.
     */
    private fun bindTripTypeValues(context: Context, holder: TripOverlayAdapter.TripOverlayViewHolder, item: TripDetailInfo, position: Int) {
        val container = holder.getView(R.id.itemListContainer) as ConstraintLayout?
        val tLayout = holder.getView(R.id.tileTitleLayout) as LinearLayout?
        val tLayout2 = holder.getView(R.id.tile_content_layout) as LinearLayout?
        val tContentText = holder.getView(R.id.tile_content_text) as VWTypeFaceTextView?
        val tContentEdit = holder.getView(R.id.tile_content_edit_icon) as ImageView?
        val tSeparator = holder.getView(R.id.tile_separator)
        tLayout?.let {
            it.setMargins(resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(24),
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    ScaleUtilsKt.toPx(2),
                    false,
                    true
            )
        }
        applyTileMargins(tLayout2)
        tContentEdit?.visibility = View.VISIBLE
        tSeparator?.visibility = View.VISIBLE
        val values = ArrayAdapter<String>(context, R.layout.item_list_text_view)
        // The list follows getAllTypes() order. onTripTypeSelected maps the chosen index back into
        // the same call, so both must return the same order.
        for (tripType in Trip.TripType.getAllTypes()) {
            values.add(tripType.getLabel(context))
        }
        container?.setOnClickListener { showTripTypeDialog(context, values, this, item, tContentText, it) }
    }

    /**
     * Decides by the layout's visibility, not by the focus state. A visible layout fades in and
     * shows the icon, and a hidden layout with empty text fades out and hides it. Scrolling of the
     * main fragment is always re-enabled.
     */
    private fun onEditFocusChanged(editText: VWTypeFaceEditText, tLayout: LinearLayout, tileTitleEdit: ImageView) {
        if (tLayout.visibility == View.VISIBLE) {
            AnimationHelper.fadeInDefault(AnimationHelper.INSTANCE, tLayout, null, null, 6, null)
            tileTitleEdit.visibility = View.VISIBLE
        }else{
            if(editText.text?.isEmpty() == true) {
                AnimationHelper.fadeOutDefault(AnimationHelper.INSTANCE, tLayout, null, null, 6, null)
                tileTitleEdit.visibility = View.GONE
            }
        }
        newTripDetailMainFragment.setScrollEnabled(true)
    }


    /**
     * Builds the logged-out dialog next to the gear wheel. It cannot be cancelled from outside and
     * offers sign-in or OK.
     */
    private fun showLoggedOutDialog(gearWheel: View, fragment: NewTripDetailOverlayFragment) {
        val isArr = intArrayOf(0, 0)
        // Window coordinates: index 0 is x and index 1 is y, including the status bar area.
        gearWheel.getLocationInWindow(isArr)
        val dialog = DialogBuilder(fragment.requireActivity(), R.layout.dialog_export_trip, R.style.WeConnectDialog_WhiteSixtyFivePercentBackgroundTopEndGravity)
        // Positioning happens before the builder is set up and shown.
        fragment.adjustDialogLayout(dialog, isArr)
        dialog.setupBuilder().setTitle(R.string.pro_value_individualisation_title)
                .setMessage(R.string.trip_detail_parameters_logged_out_desc)
                .setCancelable(false)
                .setPositiveButton(R.string.sign_in) { di, i -> onSignInClick(di, i) }
                .setNegativeButton(R.string.OK) { di, i -> onLoggedOutCancel(di, i) }

        dialog.apply {
            this.setViewId(R.drawable.settings)
            this.show()
        }
    }

    private fun onSignInClick(di: DialogInterface, i: Int) {
        // Opens the onboarding screen on the currently running activity, then closes the dialog.
        ProfileNavigation.openOnboardingTokenScreen(AvaCarApp.getInstance().runningActivity)
        di.dismiss()
    }

    // Places the dialog below the gear wheel icon, using its window position.
    private fun adjustDialogLayout(dialog: DialogBuilder, location: IntArray) {

        val params = dialog.findViewById(R.id.linearLayout).layoutParams as RelativeLayout.LayoutParams
        val dimension = requireContext().resources.getDimension(R.dimen.spacingDynamic225)
        // End margin is spacingDynamic225 plus 5 dp in pixels. The fake icon gets a negative end
        // margin of 37 dp in pixels.
        params.marginEnd = (dimension + 5 * ScreenMetrics.density).toInt()
        dialog.findViewById(R.id.linearLayout).layoutParams = params

        val params1 = dialog.findViewById(R.id.fakeIconLayout).layoutParams as RelativeLayout.LayoutParams
        params1.marginEnd = (-37 * ScreenMetrics.density).toInt()
        dialog.findViewById(R.id.fakeIconLayout).layoutParams = params1

        // Moves the target y up by toPx(11) before it becomes padding.
        location[1] -= ScaleUtilsKt.toPx(11)

        // Top padding = window y minus the status bar height. Example: icon y 300, toPx(11) = 33
        // and a 72 px status bar give 300 - 33 - 72 = 195 px.
        dialog.findViewById(R.id.dialog_container).setPadding(
                0,
                location[1] - getStatusBarHeight(),
                requireContext().resources.getDimensionPixelSize(R.dimen.spacingDynamic050),
                0
        )
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns 0 when the resource
     * is not found.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun onEditIconClick(tn: VWTypeFaceEditText, view: View) {
        tn.post { tn.requestFocus() }
    }

    private fun onNotesIconClick(tn: VWTypeFaceEditText, view: View) {
        tn.post { tn.requestFocus() }
    }

    /**
     * On focus, the field becomes a numeric decimal editor holding the bare number. On focus loss
     * it hides both edit fields and shows the saved value as text. Either way, scrolling of the
     * main fragment is re-enabled.
     */
    private fun onAddressFocusChange( thisOwner: NewTripDetailOverlayFragment, isComparing: Boolean, item: TripDetailInfo, tileContentTextEdit: VWTypeFaceEditText?, secondEditText: VWTypeFaceEditText?, tileContentText: VWTypeFaceTextView?, view: View, hasFocus: Boolean) {

        val tcet2 = view as VWTypeFaceEditText

        val distanceRes = thisOwner.getString(UnitFormatter.distanceUnitRes())

        if (hasFocus) {

            tcet2.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // decimalFilter and lengthFilter replace any earlier filters on the field.
            tcet2.filters = arrayOf<InputFilter>(NumberInputFilters.decimalFilter, NumberInputFilters.lengthFilter)
            val length = tcet2.text.toString()
            // Shows the bare number without the distance unit while editing.
            val trimmedLength = length.replace(distanceRes, "")
            // The trim predicate removes spaces and control characters. Example with a unit string
            // "km": "1250 km" becomes "1250", and "0 km" becomes "0" and then an empty field.
            val newText = trimmedLength.trim { it <= ' ' }

            tcet2.setText(if (newText == "0") "" else newText)
            val text = tcet2.text
            if (text != null && text.toString().isNotEmpty()) {
                // Puts the cursor after the last digit, so typing appends.
                tcet2.setSelection(text.toString().length)
            }
        } else {
            // The start tile passes true and shows getAdjustedStart(); the end tile passes false and
            // shows endOdometer. Both re-read the saved trip, so a value clamped by a watcher replaces
            // what was typed.
            if (isComparing) {
                item.setText(UnitFormatter.distanceText(thisOwner.tripViewModel.currentTripLive.value!!.getAdjustedStart()))
                item.setDescription(
                        UnitFormatter.distanceText(
                                thisOwner.tripViewModel.currentTripLive.value!!.getAdjustedStart()
                        )
                )

                tileContentTextEdit?.visibility = View.GONE
                secondEditText?.visibility = View.GONE
                tileContentText?.visibility = View.VISIBLE
                tileContentText?.text = item.getText()

            } else {
                item.setText(UnitFormatter.distanceText(thisOwner.tripViewModel.currentTripLive.value!!.endOdometer))
                item.setDescription(UnitFormatter.distanceText(thisOwner.tripViewModel.currentTripLive.value!!.endOdometer))

                tileContentTextEdit?.visibility = View.GONE
                secondEditText?.visibility = View.GONE
                tileContentText?.visibility = View.VISIBLE
                tileContentText?.text = item.getText()
            }
        }
        thisOwner.newTripDetailMainFragment.setScrollEnabled(true)
    }

    /**
     * Same Done handling as onAddressEditorAction for the notes field. Returning false keeps the
     * default action processing.
     */
    private fun onNotesEditorAction(editText: VWTypeFaceEditText, tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm: InputMethodManager =
                    editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            editText.clearFocus()
        }
        return false
    }

    /**
     * The focus flag is not passed on, because onEditFocusChanged works from the layout's
     * visibility.
     */
    private fun onNotesFocusChanged( thisOwner: NewTripDetailOverlayFragment, et: VWTypeFaceEditText, tileNotesLayout: LinearLayout, tileNotesEdit: ImageView, view: View, hasFocus: Boolean) {
        thisOwner.onEditFocusChanged(et, tileNotesLayout, tileNotesEdit)

    }

    /**
     * Saves only when the chosen type differs from the trip's current type. Choosing the same type
     * just closes the dialog.
     */
    private fun onTripTypeSelected( thisOwner: NewTripDetailOverlayFragment, item: TripDetailInfo, ctx: Context, tContentText: VWTypeFaceTextView?, di: DialogInterface, i: Int) {
        val type = Trip.TripType.getAllTypes()[i]
        val trip = thisOwner.tripViewModel.currentTripLive.value
        if (trip?.tripType != type) {
            thisOwner.tripViewModel.setTripType(type)
            thisOwner.tripViewModel.saveTrip(thisOwner.tripViewModel.currentTripLive.value!!)
            item.setText(type.getLabel(ctx))
            item.setDescription(type.getLabel(ctx))
            tContentText?.text = item.getText()
        }
        di.dismiss()
    }

    /**
     * Switches a tile to editing: the title row is shown only while the item text is empty, the
     * text view is hidden, and the edit field is filled with the item text and focused after the
     * click.
     */
    private fun onAddressTileClick( localItem: TripDetailInfo, tTitleLayout: LinearLayout?, listener: NewTripDetailOverlayFragment, addressTextView: VWTypeFaceTextView?, editText: VWTypeFaceEditText?, it: View) {
        if (TextUtils.isEmpty(localItem.getText())) {
            tTitleLayout?.visibility = View.VISIBLE
        } else {
            tTitleLayout?.visibility = View.GONE
        }
        // Cleared before editing starts, so a pending key/position pair is dropped.
        listener.tripViewModel.addressLoaderResult = null
        addressTextView?.visibility = View.GONE
        editText?.setText(localItem.getText())
        editText?.visibility = View.VISIBLE
        editText?.apply { post { focusEditText(this) } }

    }

    /**
     * The dialog can be dismissed without choosing; a choice is handled by onTripTypeSelected.
     */
    private fun showTripTypeDialog(context: Context, values: ArrayAdapter<String>, thiz: NewTripDetailOverlayFragment, item: TripDetailInfo, tContentText: VWTypeFaceTextView?, it: View) {
        val dialog = DialogBuilder(context)
        dialog.setTitle(R.string.trip_type)
            .setAdapter(values) { di, i -> onTripTypeSelected(thiz, item, context, tContentText, di, i) }

        dialog.apply {
            setDismissable(true)
            show()
        }
    }

    /**
     * Attaches a date-time picker to the tile container. Its upper bound is the time of this bind
     * and its lower bound the fixed epoch value below. The chosen time is clamped, stored as the
     * start or end time, and the trip is saved.
     */
    private fun bindTimeTileValues(item: TripDetailInfo, container: ConstraintLayout?, tileContent: VWTypeFaceTextView?, startTimeView: VWTypeFaceTextView?, endTimeView: VWTypeFaceTextView?, isStartTime: Boolean, position: Int) {
        if (container != null) {
            val now = Date().time
            // The lower bound is parsed from a string of epoch milliseconds.
            val minDate = Date(java.lang.Long.parseLong("1451606400000")).time
            container.setOnClickListener(
                    object : DateTimeFieldPicker(tileContent, now, minDate, false, true) {

                        override fun onValueChanged(calendar: Calendar?) {

                            // Clamping compares with System.currentTimeMillis() at selection time,
                            // not with the bound captured at bind time.
                            var time = calendar!!.time.time

                            if (isStartTime) {

                                // The start time may neither lie in the future nor after the end time.
                                var resultTime = tripViewModel.currentTripLive.value!!.endTime

                                if (time > System.currentTimeMillis()) {
                                    time = System.currentTimeMillis()
                                    startTimeView?.text = DateUtils.formatDateTimeLocalized(time)
                                }
                                // Example: with endTime 10:00, picking 11:00 keeps 10:00 and the
                                // view shows 10:00, while picking 09:00 stores 09:00. A future
                                // pick is first reduced to now and then compared.
                                if (time > resultTime) {
                                    startTimeView?.text = DateUtils.formatDateTimeLocalized(resultTime)
                                } else {
                                    resultTime = time
                                }

                                tripViewModel.setStartTime(resultTime)

                                // The lookup runs synchronously inside the picker callback.
                                val tripDao: TripDao = AvaCarDatabase.getInstance().assetDao
                                val vehicleId = tripViewModel.currentTripLive.value!!.vehicleId
                                // Looks up a trip of the same vehicle by the current trip's
                                // startTime, read after setStartTime. If one exists, its
                                // endOdometer goes to setTripFuelCost, the distance is zeroed
                                // and the ODO_START tile is queued for rebinding.
                                // setTripInProgress(true) then lets bindOdoStartTile chain a
                                // second rebind for the ODO_END tile.
                                val previousTrip = tripDao.findLastInactiveTripBefore(vehicleId, tripViewModel.currentTripLive.value!!.startTime)

                                if (previousTrip != null) {
                                    tripViewModel.setTripFuelCost(previousTrip.endOdometer)
                                    tripViewModel.setTripDistance(0.0)
                                    val key = TripProValue.ODO_START
                                    val index = tripViewModel.indexOfOrderedKey(key.name)
                                    val value = Pair(key.name, index)
                                    tripViewModel.addressLoaderResult = value
                                    tripViewModel.isTripInProgress = true
                                }

                                // The tile's text and description both show the stored time, not
                                // the picked one.
                                item.setText(DateUtils.formatDateTimeLocalized(resultTime))
                                item.setDescription(DateUtils.formatDateTimeLocalized(resultTime))

                            } else {

                                // The end time may neither lie in the future nor before the start time.
                                var resultTime = tripViewModel.currentTripLive.value!!.startTime

                                if (time > System.currentTimeMillis()) {
                                    time = System.currentTimeMillis()
                                    endTimeView?.text = DateUtils.formatDateTimeLocalized(time)
                                }

                                // Example: with startTime 09:00, picking 08:00 stores 09:00 and
                                // shows it in endTimeView, while picking 10:00 stores 10:00.
                                if (resultTime > time) {
                                    endTimeView?.text = DateUtils.formatDateTimeLocalized(resultTime)
                                } else {
                                    resultTime = time
                                }

                                tripViewModel.setEndTime(resultTime)
                                item.setText(DateUtils.formatDateTimeLocalized(resultTime))
                                item.setDescription(DateUtils.formatDateTimeLocalized(resultTime))
                            }

                            // Both branches end here, so a start or end change is saved once per
                            // pick.
                            tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
                        }

                        override fun getContext(): Context? {
                            // The picker gets the activity as its context, so it returns null
                            // after the fragment is detached.
                            return this@NewTripDetailOverlayFragment.activity
                        }
                    }
            )
        }
    }

    /**
     * Lifts the layout suppression the watchers set, then rebinds one tile. Example:
     * Pair("ODO_START", 7) calls notifyItemChanged(7). A null pair only lifts the suppression.
     */
    private fun onValuesChanged(thisOwner: NewTripDetailOverlayFragment, k: Pair<String, Int>?) {
        if (thisOwner.view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.isLayoutSuppressed) {
            thisOwner.view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.suppressLayout(false)
        }

        k?.let {
            thisOwner.tripAdapter?.notifyItemChanged(it.second)
        }
    }

    private fun onLayoutChanged(thisOwner: NewTripDetailOverlayFragment, v: View?, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
        // Only a change of the bottom edge notifies tileListener. A pure width change does not.
        if (oldB != b) {
            thisOwner.tileListener?.onEvent()
        }
    }

    fun setOverlayListener(listener: AddressChangeListener?) {
        overlayListener = listener
    }

    fun getOverlayListener(): AddressChangeListener? = overlayListener

    fun getMainFragment(): TripDetailMainFragment = newTripDetailMainFragment

    fun getRecyclerHeight(): Int {
        // The !! throws when called while the fragment has no view.
        return view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.height
    }

    fun getItemCount(): Int {
        // Returns 0 when the recycler has no adapter yet. Like getRecyclerHeight, it throws when
        // there is no view.
        return view?.findViewById<RecyclerView>(R.id.tripDetailRecyclerView)!!.adapter?.itemCount
                ?: 0
    }

    fun setTileListener(listener: TripOverlayAdapter.Callback?) {
        tileListener = listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 3332 is handled. Its result code and data are ignored.
        if (requestCode == 3332) {
            tileListener?.onEvent()
        }
    }

    /**
     * Must be called before any handler that uses the main fragment runs.
     */
    fun setMainFragment(newTripDetailMainFragment: TripDetailMainFragment) {
        this.newTripDetailMainFragment = newTripDetailMainFragment
    }
}

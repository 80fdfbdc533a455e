/*
 * A screen for choosing which widgets are shown and in what order, using two vertical lists that
 * can be sorted by dragging. It runs in one of two modes, picked by the "widgetType" argument: the
 * home-screen mode uses WidgetListAdapter, and the trip-info mode uses TripInfoWidgetListAdapter
 * for both a main list and a locked list. onCreateView gets the activity-scoped view models and
 * sets the mode, onViewCreated wires the adapters, touch helpers and observers, onResume attaches
 * the observers and refreshes, and onStop saves the trip detail order and detaches the observers.
 * A drag starts only from an adapter's drag listener and only for touches inside the list's inner
 * band; each move is passed to the view model, and the rows are restored and reloaded when the
 * drag is released. The authentication flags, set from widgetsAvailableLive, decide whether a list
 * can be dragged at all.
 */
package de.daldazo.weconnect.ui.widget

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FilteringItemTouchHelper
import de.daldazo.avacar.ui.views.VWRecyclerView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layouts.VWConstraintLayout
import de.daldazo.vwconnect.R
import app.core.HomeFragment
import app.core.ProfileNavigation
import app.core.TripInfoWidget
import app.core.SharedTripViewModel
import app.core.VwcLog
import app.core.WidgetListAdapter
import app.core.TripInfoWidgetListAdapter
import app.core.WidgetType
import app.core.WidgetViewModel
import androidx.navigation.Navigation
import app.core.setMarginBottom
import app.core.setMarginTop

class ManageWidgetFragment : HomeFragment() {
    /**
     * Last value seen from widgetsAvailableLive; it starts false, so no row on the main list can
     * be dragged before the first emission.
     */
    private var isAuthenticated = false
    /**
     * Set only by the trip-mode branch of onAuthenticationChanged; in home mode it stays false,
     * and the locked list has no touch helper there anyway.
     */
    private var isLockedListEnabled: Boolean = false
    lateinit var viewModel: WidgetViewModel
    /**
     * Its concrete type depends on the mode (WidgetListAdapter or TripInfoWidgetListAdapter), and
     * every cast elsewhere assumes it matches viewModel.widgetType.
     */
    lateinit var adapter: RecyclerView.Adapter<*>
    lateinit var lockedWidgetsAdapter: RecyclerView.Adapter<*>
    /**
     * Built in initObservers; proValueWidgetsObserver is only initialized in trip mode, so
     * addObservers and removeObservers must touch it only in that mode.
     */
    private lateinit var widgetsObserver: Observer<Any>
    private lateinit var proValueWidgetsObserver: Observer<Any>
    private lateinit var authenticatedObserver: Observer<Boolean>
    /**
     * Taken from the fragment arguments in onCreateView, with the home-screen type as the default
     * when the argument is missing.
     */
    lateinit var widgetType: String
    lateinit var tripViewModel: SharedTripViewModel

    /**
     * Drag rules for widget_list_view in both modes.
     */
    private val widgetItemTouchCallback = object : ItemTouchHelper.Callback() {
        // Long press never starts a drag; drags begin only through startDrag calls from the
        // adapters' drag listeners.
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        // A result of 0 gives no movement at all; otherwise rows may only be dragged up or down,
        // and no swipe direction is ever enabled.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (!isAuthenticated) {
                0
            } else {
                makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            }
        }

        // No swipe flags are returned, so this is never reached.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Moves the row on screen first; the data order is changed through the view model
            // below.
            adapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)

            val currentViewModel = viewModel

            // The mode decides the view holder type, so a holder from the other adapter would
            // throw a ClassCastException, and a holder without a bound widget fails on the !!
            // operator.
            if (currentViewModel.widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE) {
                val targetWidget: WidgetType = (target as WidgetListAdapter.WidgetViewHolder).getWidget()!!
                val draggingWidget: WidgetType = (viewHolder as WidgetListAdapter.WidgetViewHolder).getWidget()!!
                // Argument order is target first, then the row being dragged.
                currentViewModel.swapWidgets(targetWidget, draggingWidget)
            } else {
                val targetWidget: TripInfoWidget = (target as TripInfoWidgetListAdapter.WidgetViewHolder).widget!!
                val draggingWidget: TripInfoWidget = (viewHolder as TripInfoWidgetListAdapter.WidgetViewHolder).widget!!
                // false marks a move in the main list; the locked-list callback passes true.
                currentViewModel.moveWidget(targetWidget, draggingWidget, false)
            }

            // Returning true accepts the move, so ItemTouchHelper keeps the drag going from the
            // new position.
            return true
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // IDLE means the dragged row was released: elevations are reset on every row, then
            // reload pulls the list back from the view model.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                refreshItemViews(isAuthenticated, adapter, false)
                viewModel.reload()
            }

            super.onSelectedChanged(viewHolder, actionState)
        }
    }

    /**
     * Drag rules for locked_widgets_list. It is attached only in trip mode, which is why the casts
     * below always expect TripInfoWidgetListAdapter, and it is gated by isLockedListEnabled rather
     * than isAuthenticated.
     */
    private val lockedWidgetItemTouchCallback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (!isLockedListEnabled) {
                0
            } else {
                makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Same order as the main list: the row moves on screen first, then the view model gets
            // the move with the locked flag set to true.
            lockedWidgetsAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)

            val currentViewModel = viewModel
            val targetWidget: TripInfoWidget = (target as TripInfoWidgetListAdapter.WidgetViewHolder).widget!!
            val draggingWidget: TripInfoWidget = (viewHolder as TripInfoWidgetListAdapter.WidgetViewHolder).widget!!
            currentViewModel.moveWidget(targetWidget, draggingWidget, true)

            return true
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // isLocked = true makes refreshItemViews reset the rows of locked_widgets_list.
                refreshItemViews(isLockedListEnabled, lockedWidgetsAdapter, true)
                viewModel.reload()
            }

            super.onSelectedChanged(viewHolder, actionState)
        }
    }

    /**
     * The clicked view is unused; the button only opens the onboarding token screen.
     */
    private fun onButtonClick(v: View) {
        ProfileNavigation.openOnboardingTokenScreen(activity)
    }

    /**
     * Must mirror addObservers exactly, because it uses the same widgetType check and the same
     * observer instances.
     */
    private fun removeObservers() {
        val isDetail = widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE

        if (isDetail) {
            viewModel.homeWidgetsLive
                    .removeObserver(widgetsObserver)
        } else {
            viewModel.newWidgetsLive
                    .removeObserver(widgetsObserver)
            viewModel.secondaryWidgetsLive
                    .removeObserver(proValueWidgetsObserver)
        }
        viewModel.widgetsAvailableLive
                .removeObserver(authenticatedObserver)
    }

    /**
     * Unchecked cast: the LiveData is assumed to carry List<TripInfoWidget>. The list is copied
     * into a mutable one and the whole locked list is redrawn.
     */
    private fun onProValueWidgetsChanged(widgets: Any?) {
        (lockedWidgetsAdapter as TripInfoWidgetListAdapter).widgets = (widgets as List<TripInfoWidget>).toMutableList()
        (lockedWidgetsAdapter as TripInfoWidgetListAdapter).notifyDataSetChanged()
    }

    /**
     * Does nothing when dragging is disabled. For each data index it resets the attached child at
     * that same index. Indices past the number of attached rows return null and are skipped, so
     * with 8 widgets and 5 rows on screen, indices 5 to 7 change nothing.
     */
    private fun refreshItemViews(isEnabled: Boolean, adapter: RecyclerView.Adapter<*>, isLocked: Boolean) {
        // restore the item views once a drag has finished
        if (isEnabled) {
            // In home mode the isLocked flag is ignored and only widget_list_view is reset.
            if (viewModel.widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE) {
                (adapter as WidgetListAdapter).getWidgets().forEachIndexed { index, _ ->
                    val widgetRecyclerView = requireView().findViewById<VWRecyclerView>(R.id.widget_list_view)
                    widgetRecyclerView.resetItemElevation(index)
                }
            } else {
                // In trip mode the flag picks which list's rows are reset.
                if (isLocked) {
                    (adapter as TripInfoWidgetListAdapter).widgets.forEachIndexed { index, _ ->
                        val widgetRecyclerView = requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list)
                        widgetRecyclerView.resetItemElevation(index)
                    }
                } else {
                    (adapter as TripInfoWidgetListAdapter).widgets.forEachIndexed { index, _ ->
                        val widgetRecyclerView = requireView().findViewById<VWRecyclerView>(R.id.widget_list_view)
                        widgetRecyclerView.resetItemElevation(index)
                    }
                }
            }
        }
    }

    /**
     * Accepts a touch only if its y offset inside the list lies in a band inset by 20 dp from the
     * top and the bottom. With density 3 and a measured height of 1000 px, deltaY is 60 px and y
     * from 60 to 940 is accepted.
     */
    private fun isTouchWithinList(event: MotionEvent?, isLocked: Boolean): Boolean {
        VwcLog.warn("ManageWidgetFragment", "y= ${event?.y}, x= ${event?.x}")
        // A null event counts as y = 0, which is below deltaY, so it is rejected. A list shorter
        // than 40 dp gives an empty range and rejects every touch.
        val offsetY = event?.y ?: 0f
        val density = requireContext().getResources().getDisplayMetrics().density
        val deltaY = 20 * density

        // Home mode always measures widget_list_view; in trip mode the locked flag picks the list.
        val manageWidgetRecyclerView: VWRecyclerView = if (viewModel.widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE) {
            requireView().findViewById(R.id.widget_list_view)
        } else {
            if (isLocked) {
                requireView().findViewById(R.id.locked_widgets_list)
            } else {
                requireView().findViewById(R.id.widget_list_view)
            }
        }

        // The range is inclusive at both ends and is built from floats, since measuredHeight minus
        // the float deltaY is a float.
        return offsetY in (deltaY..manageWidgetRecyclerView.measuredHeight - deltaY)
    }

    /**
     * Called on every onResume and undone in onStop, so the observers are registered only while
     * the fragment is resumed. They are tied to viewLifecycleOwner.
     */
    private fun addObservers() {
        val isDetail = widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE

        if (isDetail) {
            viewModel.homeWidgetsLive
                    .observe(viewLifecycleOwner, widgetsObserver)
        } else {
            viewModel.newWidgetsLive
                    .observe(viewLifecycleOwner, widgetsObserver)
            viewModel.secondaryWidgetsLive
                    .observe(viewLifecycleOwner, proValueWidgetsObserver)
        }
        viewModel.widgetsAvailableLive
                .observe(viewLifecycleOwner, authenticatedObserver)
    }

    /**
     * Must run before the first addObservers; onViewCreated calls it, and onViewCreated comes
     * before onResume.
     */
    private fun initObservers() {
        if (widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE) {
            widgetsObserver = Observer { widgets -> onWidgetsChanged(widgets) }
        } else {
            widgetsObserver = Observer { widgets -> onPersonalizeWidgetsChanged(widgets) }
            proValueWidgetsObserver = Observer { widgets -> onProValueWidgetsChanged(widgets) }
        }

        // Used in both modes; the mode check happens inside onAuthenticationChanged.
        authenticatedObserver = Observer { authenticated -> onAuthenticationChanged(authenticated) }
    }

    /**
     * Shows and enables the parts of the screen that match the sign-in state, and stores that
     * state in the flags read by the drag callbacks and drag listeners.
     */
    private fun onAuthenticationChanged(authenticated: Boolean) {
        val isDetail = viewModel.widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE

        if (isDetail) {
            // Home mode: when signed in, the widget header shows; when signed out, the mission
            // header, login button, recommendation, second subheadline and locked list show
            // instead.
            requireView().findViewById<VWTypeFaceTextView>(R.id.widgetHeader).visibility = if (authenticated) View.VISIBLE else View.GONE
            requireView().findViewById<VWTypeFaceTextView>(R.id.missionHeader).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWTypeFaceButton>(R.id.toLoginButton).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.proValueRecommendation).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.manage_widgets_subheadline_2).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).visibility = if (authenticated) View.GONE else View.VISIBLE
            // Both lists and the adapter switches follow the sign-in state; the locked list
            // adapter is a WidgetListAdapter in this mode.
            requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).isEnabled = authenticated
            requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).isEnabled = authenticated
            (adapter as WidgetListAdapter).setSwitchEnabled(authenticated)
            ((requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).adapter) as WidgetListAdapter).setSwitchEnabled(authenticated)
            isAuthenticated = authenticated
        } else {
            // Trip mode: the widget header and login button are always hidden, and the unlock
            // subheadline and locked list are shown before the checks below may hide them again.
            requireView().findViewById<VWTypeFaceTextView>(R.id.widgetHeader).visibility = View.GONE
            requireView().findViewById<VWTypeFaceTextView>(R.id.missionHeader).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWTypeFaceButton>(R.id.toLoginButton).visibility = View.GONE
            requireView().findViewById<VWTypeFaceTextView>(R.id.proValueRecommendation).visibility = if (authenticated) View.GONE else View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.manage_widgets_subheadline_2).visibility = View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.manage_widgets_subheadline_2).text = resources.getText(R.string.pro_value_individualisation_unlock_headline)
            requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.widget_list_view).setMarginBottom(0, true, true)
            requireView().findViewById<View>(R.id.manage_widgets_subheadline_2).setMarginTop(44, true, true)
            requireView().findViewById<View>(R.id.manage_widgets_subheadline_2).setMarginBottom(12, true, true)
            requireView().findViewById<View>(R.id.locked_widgets_list).setMarginTop(0, true, true)
            // With manual detail on, the locked section is hidden and the main adapter's header is
            // turned off.
            if (tripViewModel.manualDetail) {
                requireView().findViewById<VWTypeFaceTextView>(R.id.manage_widgets_subheadline_2).visibility = View.GONE
                requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).visibility = View.GONE
                (adapter as TripInfoWidgetListAdapter).setHeaderEnabled(false)
            }

            // An empty locked list also hides its subheadline, based on whatever the adapter holds
            // when this runs.
            if ((lockedWidgetsAdapter as TripInfoWidgetListAdapter).widgets.isEmpty()) {
                requireView().findViewById<VWTypeFaceTextView>(R.id.manage_widgets_subheadline_2).visibility = View.GONE
                requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).visibility = View.GONE
            }

            // Switches are set through both the fields and the lists' adapters, which are the same
            // instances that onViewCreated assigned.
            requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).isEnabled = authenticated
            requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).isEnabled = authenticated
            (adapter as TripInfoWidgetListAdapter).switchesEnabled = authenticated
            (lockedWidgetsAdapter as TripInfoWidgetListAdapter).switchesEnabled = authenticated
            ((requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).adapter) as TripInfoWidgetListAdapter).switchesEnabled = authenticated
            ((requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).adapter) as TripInfoWidgetListAdapter).switchesEnabled = authenticated
            isAuthenticated = authenticated
            // In trip mode, dragging the locked list also depends on the sign-in state.
            isLockedListEnabled = authenticated
        }
    }

    /**
     * Unchecked cast of the LiveData value to List<WidgetType>, followed by a full redraw.
     */
    private fun onWidgetsChanged(widgets: Any?) {
        (adapter as WidgetListAdapter).setWidgets(widgets as List<WidgetType>)
        (adapter as WidgetListAdapter).notifyDataSetChanged()
    }

    /**
     * Treats the child at the index as a ConstraintLayout: it makes its first child (the shadow)
     * visible again and sets the row's translationZ back to 0. A missing child leaves everything
     * unchanged.
     */
    private fun VWRecyclerView.resetItemElevation(index: Int) {
        val row = this.getChildAt(index) as ConstraintLayout?
        val shadow = row?.getChildAt(0)
        shadow?.visibility = View.VISIBLE
        row?.translationZ = 0.0f
    }

    private fun onPersonalizeWidgetsChanged(widgets: Any?) {
        (adapter as TripInfoWidgetListAdapter).widgets = (widgets as List<TripInfoWidget>).toMutableList()
        (adapter as TripInfoWidgetListAdapter).notifyDataSetChanged()
    }

    override fun isActive(): Boolean {
        // Only the trip widget type pops back and resets the trip flags; every type then defers to
        // super.
        if (widgetType == WidgetViewModel.PERSONALIZE_TRIP_WIDGET_TYPE) {
            // Pop back and restore the trip selection and editing state
            view?.let { Navigation.findNavController(it).popBackStack() }
            // These flags are set even when the view is null and no pop happens.
            tripViewModel.isTripSelected = true
            tripViewModel.isEditing = true
        }

        return super.isActive()
    }

    /**
     * If there is no activity, none of the lateinit fields are set, and any later access to them
     * throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity)?.let {
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
            widgetType = arguments?.getString("widgetType") ?: WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE
            // Scoped to the activity, so it is shared with other fragments of the same activity.
            // tripViewModel is fetched first because editMode is copied from its manualDetail.
            viewModel = ViewModelProviders.of(it).get(WidgetViewModel::class.java)
                    .also { vm -> vm.widgetType = widgetType }
                    .also { vm -> vm.editMode = tripViewModel.manualDetail }
        }

        return inflater.inflate(R.layout.fragment_manage_widget, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The observers deliver the current LiveData values on attach, and refresh asks the view
        // model to load again.
        addObservers()
        viewModel.refresh()
    }

    override fun onStop() {
        super.onStop()

        // Runs in both modes and before the observers are removed. It passes the current values of
        // both trip LiveData, which may be null.
        tripViewModel.saveTripDetailOrder(tripViewModel.manualDetail, viewModel.newWidgetsLive.value, viewModel.secondaryWidgetsLive.value)
        removeObservers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both adapters and touch helpers are built here, after the view exists, because the
        // helpers attach to the inflated lists.
        if (viewModel.widgetType == WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE) {
            // Filters touches through isTouchWithinList so a drag only starts inside the list's
            // inner band.
            val touchHelper = object : FilteringItemTouchHelper(widgetItemTouchCallback) {
                override fun acceptsTouch(event: MotionEvent?): Boolean {
                    return isTouchWithinList(event, false)
                }
            }
            touchHelper.attachToRecyclerView(requireView().findViewById(R.id.widget_list_view))

            // The drag listener captures touchHelper, so the helper must exist before this adapter
            // is set up.
            adapter = WidgetListAdapter()

            (adapter as WidgetListAdapter).setCheckListener(WidgetListAdapter.CheckedListener { widget, selected -> viewModel.toggleWidget(widget, selected) })
            (adapter as WidgetListAdapter).setDragListener(WidgetListAdapter.DragListener { _, v, vh ->
                if (isAuthenticated) {
                    vh.itemView.findViewById<View>(R.id.dragHints).visibility = View.INVISIBLE

                    // Reads the shadow dimension as a float and multiplies it by the density; a
                    // value of 4 at density 3 lifts the row by 12 px.
                    val outValue = TypedValue()
                    resources.getValue(R.dimen.widget_shadow_translation, outValue, true)
                    val offsetShadow = outValue.float * getResources().getDisplayMetrics().density
                    vh.itemView.findViewById<VWConstraintLayout>(R.id.manageWidgetLayout).translationZ = offsetShadow
                }
                // Called even when signed out; getMovementFlags then returns 0, and the helper
                // does not start the drag.
                touchHelper.startDrag(vh!!)
            })

            // In home mode the locked list shows every available widget, with no listeners and no
            // touch helper.
            lockedWidgetsAdapter = WidgetListAdapter()
            (lockedWidgetsAdapter as WidgetListAdapter).setWidgets(WidgetType.availableWidgets)
        } else {
            // Trip mode: each list gets its own helper, and the locked one uses
            // lockedWidgetItemTouchCallback.
            val touchHelper = object : FilteringItemTouchHelper(widgetItemTouchCallback) {
                override fun acceptsTouch(event: MotionEvent?): Boolean {
                    return isTouchWithinList(event, false)
                }
            }
            touchHelper.attachToRecyclerView(requireView().findViewById(R.id.widget_list_view))

            val lockedTouchHelper = object : FilteringItemTouchHelper(lockedWidgetItemTouchCallback) {
                override fun acceptsTouch(event: MotionEvent?): Boolean {
                    return isTouchWithinList(event, true)
                }
            }
            lockedTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.locked_widgets_list))

            // showLockedState follows manual detail. The main list's check listener also passes
            // manualDetail to updateWidget, while the locked list's listener leaves that argument
            // out.
            adapter = TripInfoWidgetListAdapter(activity?.supportFragmentManager)
            (adapter as TripInfoWidgetListAdapter).showLockedState = tripViewModel.manualDetail

            (adapter as TripInfoWidgetListAdapter).checkedListener = TripInfoWidgetListAdapter.OnWidgetCheckedListener { widget, selected -> viewModel.updateWidget(widget!!, selected, tripViewModel.manualDetail) }
            (adapter as TripInfoWidgetListAdapter).dragListener = TripInfoWidgetListAdapter.OnDragStartListener { _, v, vh ->
                if (isAuthenticated) {
                    vh!!.itemView.findViewById<View>(R.id.dragHints).visibility = View.INVISIBLE

                    val outValue = TypedValue()
                    resources.getValue(R.dimen.widget_shadow_translation, outValue, true)
                    val offsetShadow = outValue.float * getResources().getDisplayMetrics().density
                    vh!!.itemView.findViewById<VWConstraintLayout>(R.id.manageWidgetLayout).translationZ = offsetShadow
                    // The lock icon is hidden while a trip row is lifted for dragging.
                    vh!!.itemView.findViewById<View>(R.id.lockImage).visibility = View.GONE
                }
                touchHelper.startDrag(vh!!)
            }

            // The locked list is marked as the pro-value list; its drags go through
            // lockedTouchHelper and are gated by isLockedListEnabled.
            lockedWidgetsAdapter = TripInfoWidgetListAdapter(activity?.supportFragmentManager)
            (lockedWidgetsAdapter as TripInfoWidgetListAdapter).proValuesEnabled = true
            (lockedWidgetsAdapter as TripInfoWidgetListAdapter).checkedListener = TripInfoWidgetListAdapter.OnWidgetCheckedListener { widget, selected -> viewModel.updateWidget(widget!!, selected) }
            (lockedWidgetsAdapter as TripInfoWidgetListAdapter).dragListener = TripInfoWidgetListAdapter.OnDragStartListener { _, v, vh ->
                if (isLockedListEnabled) {
                    vh!!.itemView.findViewById<View>(R.id.dragHints).visibility = View.INVISIBLE

                    val outValue = TypedValue()
                    resources.getValue(R.dimen.widget_shadow_translation, outValue, true)
                    val offsetShadow = outValue.float * getResources().getDisplayMetrics().density
                    vh!!.itemView.findViewById<VWConstraintLayout>(R.id.manageWidgetLayout).translationZ = offsetShadow
                    vh!!.itemView.findViewById<View>(R.id.lockImage).visibility = View.GONE
                }
                lockedTouchHelper.startDrag(vh!!)
            }

            // Hide UI elements
            requireView().findViewById<VWTypeFaceTextView>(R.id.introductionText).visibility = View.GONE
            requireView().findViewById<VWTypeFaceTextView>(R.id.widgetHeader).visibility = View.GONE
            requireView().findViewById<VWTypeFaceButton>(R.id.toLoginButton).visibility = View.GONE

            // The trip mode sets its own title and spacing.
            setActivityTitle(resources.getString(R.string.pro_value_individualisation_title))
            requireView().findViewById<View>(R.id.fragmentManagerWidgetContainer).setMarginTop(24, true, true)
            requireView().findViewById<View>(R.id.locked_widgets_list).setMarginBottom(48, true, true)
        }

        // The adapter is assigned only after the mode branch has created it.
        requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).adapter = adapter

        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).layoutManager = manager
        requireView().findViewById<VWRecyclerView>(R.id.widget_list_view).setNestedScrollingEnabled(false)
        // Must come after the adapters exist, because the observers cast them whenever they fire.
        initObservers()

        requireView().findViewById<VWTypeFaceButton>(R.id.toLoginButton).setOnClickListener { this.onButtonClick(it) }

        // The locked list gets the same vertical layout and nested-scrolling setting as the main
        // list.
        requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).adapter = lockedWidgetsAdapter

        val lockedWidgetsManager = LinearLayoutManager(activity)
        lockedWidgetsManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).layoutManager = lockedWidgetsManager
        requireView().findViewById<VWRecyclerView>(R.id.locked_widgets_list).setNestedScrollingEnabled(false)
    }
}

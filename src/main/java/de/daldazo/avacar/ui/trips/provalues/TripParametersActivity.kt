package de.daldazo.avacar.ui.trips.provalues

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ActiveVehicleManager
import app.core.GridDividerDecoration
import app.core.ProValue
import app.core.ProValueDao
import app.core.ProValueInvestDialog
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.TripDisplayHelper
import app.core.TripParameterAdapter
import app.core.TrophyShowreelDialog
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

/**
 * This activity displays the trip parameters, that is the pro data metrics that the user can
 * activate by tapping them.
 */
internal class TripParametersActivity : BaseHomeActivity(), ProValueInvestDialog.OnInvestListener {

    /**
     * Launcher for this activity. Use this to create an activity intent.
     */
    internal companion object Launcher {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, TripParametersActivity::class.java)
            // An existing instance of this activity in the task is reused and the activities above
            // it are removed, so the grid is never stacked twice.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    /**
     * The adapter for the [gridView].
     */
    private val adapter: TripParameterAdapter = TripParameterAdapter(this)

    /**
     * The grid view displaying the trip parameters.
     */
    private lateinit var gridView: RecyclerView

    /**
     * Loaded when the activity object is constructed, before onCreate, for the vehicle that is
     * current at that moment.
     */
    private var trips: List<ProValue> = ProValueDao.getInstance().loadProValues(ActiveVehicleManager.ensureCurrentVehicle().id)

    /**
     * Handles a tap event on the gridView by passing the tapped item to [onTripSelected].
     */
    private fun onItemClick(view: View) {
        // Each item view's tag must hold its ViewHolder, or this cast throws.
        val position = (view.tag as RecyclerView.ViewHolder).adapterPosition
        val proValue = adapter.getItem(position)
        onTripSelected(proValue)
    }

    /**
     * Activates an unlocked item and refreshes the grid. For a locked item, shows the
     * [TrophyShowreelDialog] for its type.
     */
    private fun onTripSelected(proValue: ProValue) {
        if (proValue.isUnlocked) {
            if (!proValue.isActivated) {
                // Only an inactive entry is switched on; an already active one is left as it is,
                // but the grid is refreshed either way.
                TripDisplayHelper.setEntryActive(proValue, true)
            }

            adapter.refresh()
        } else {
            TrophyShowreelDialog.newInstance(proValue.type, this).show(supportFragmentManager, "")
        }
    }

    /**
     * Sets the item decoration and number of columns.
     */
    private fun setupGrid() {
        // The column count of 3 must match the count given to the divider decoration below, or the
        // dividers will be misplaced.
        gridView.layoutManager = GridLayoutManager(this, 3)
        gridView.addItemDecoration(GridDividerDecoration(this, 3))
        gridView.isNestedScrollingEnabled = false
        gridView.adapter = adapter
        // Items are set after the adapter is attached, from the list loaded at construction.
        adapter.setItems(trips)
        adapter.onItemClickListener = View.OnClickListener { view -> onItemClick(view) }
    }

    /**
     * Sets the toolbar at the top of the page.
     */
    private fun setupToolbar() {
        val toolbarLayout = findViewById<View>(R.id.tool_bar_layout) as LinearLayout
        val toolbar = toolbarLayout.findViewById<View>(R.id.tool_bar) as Toolbar
        findViewById<VWTypeFaceTextView>(ResourceIds.toolbar_title).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.toolbar_icon).visibility = View.GONE
        setSupportActionBar(toolbar)
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onInvest() {
        trips = ProValueDao.getInstance().loadProValues(ActiveVehicleManager.ensureCurrentVehicle().id)
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trip_parameters_layout)
        gridView = findViewById(R.id.trips_parameters_grid)
        // Replaces the default opening transition of this activity.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing)
        setupToolbar()
        setupGrid()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val value = super.onCreateOptionsMenu(menu)
        // The inherited menu is cleared after super builds it, so this page shows no option items
        // while still returning super's result.
        optionsMenu?.clear()
        return value
    }
}

/*
 * Shows every trip type in a list and makes sure a default trip type preference exists. onCreate
 * inflates the layout, binds the views, installs the toolbar as the action bar, stores the default
 * type when none is saved, and then attaches the list adapter. The view lookups only work after
 * the layout is set.
 */
package de.daldazo.avacar.ui.trips

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.core.PreferenceStore
import app.core.TripTypeAdapter
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.vwconnect.R

/**
 * Configure Trips Type Activity.
 *
 */
class ConfigureTripsTypeActivity : BaseHomeActivity() {

    /**
     * Toolbar.
     */
    private lateinit var toolbar: Toolbar

    /**
     * Toolbar layout include.
     */
    private lateinit var toolbarLayout: LinearLayout

    /**
     * Trip Type Recycler View.
     */
    private lateinit var tripTypeRecyclerView: RecyclerView

    /**
     * Initialize views.
     */
    private fun initViews() {
        toolbarLayout = findViewById(R.id.tool_bar_layout)
        // The toolbar is searched for inside the included layout rather than the whole window.
        toolbar = toolbarLayout.findViewById(R.id.tool_bar)
        tripTypeRecyclerView = findViewById(R.id.configureTripsTypeDefaultTripRecyclerView)
    }

    /**
     * On Create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_configure_trips_type)

        // Must follow setContentView, since the lookups search the inflated layout.
        initViews()

        // Reading toolbar before initViews assigned it would throw
        // UninitializedPropertyAccessException.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A null default lets a missing preference be told apart from any stored value.
        val defaultTripType = PreferenceStore.getStringWithDefault("default_trip_type", null)

        // Store the default trip type when none has been chosen yet
        if (defaultTripType == null) {
            PreferenceStore.setString("default_trip_type", Trip.TripType.getDefaultType().getValue())
        }
        tripTypeRecyclerView.adapter = TripTypeAdapter(Trip.TripType.getAllTypes().toList())
    }
}

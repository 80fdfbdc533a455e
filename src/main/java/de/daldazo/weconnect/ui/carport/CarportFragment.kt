/*
 * Shows details of the active vehicle as a list. onViewCreated looks up the stored carport record
 * for the current vehicle and binds it to the list through VehicleInfoAdapter, and onResume sets
 * the screen title.
 */
package de.daldazo.weconnect.ui.carport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ScrollView
import app.core.ActiveVehicleManager
import app.core.CarportData
import app.core.HomeFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.VehicleInfoAdapter
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class CarportFragment() : HomeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_carport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getView() returns the view just created by onCreateView. clipToOutline clips the scroll
        // content to the outline of its background.
        getView()!!.findViewById<ScrollView>(ResourceIds.analytics_scrollview).clipToOutline = true

        val carportListView = view.findViewById<ListView>(R.id.carport_list)
        // If no record exists for the vehicle, the list gets no adapter and stays empty. The
        // adapter is also set only while an activity is attached.
        val carport: CarportData? = AvaCarDatabase.getInstance().deviceDao.findByVehicle(ActiveVehicleManager.ensureCurrentVehicle())
        if (null != carport) {
            activity?.let { carportListView.adapter = VehicleInfoAdapter(it, carport, R.layout.row_carport_child) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the title on every resume restores it when the user returns from another screen.
        setActivityTitle(getString(R.string.carport_vehicle_details))
    }

}

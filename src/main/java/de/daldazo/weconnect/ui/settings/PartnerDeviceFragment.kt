/*
 * Lets the user pick a vehicle and choose which paired Bluetooth device is stored as its partner
 * device. The fragment starts with the current vehicle and lists its paired devices in a
 * DongleListAdapter. Tapping a car in the horizontal chooser reloads that vehicle from the
 * database and swaps the device list. Tapping a device writes or clears the vehicle's partner MAC
 * address and refreshes the active vehicle. Both listeners share the vehicle field.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ActiveVehicleManager
import app.core.BluetoothHelper
import app.core.DongleListAdapter
import app.core.HomeFragment
import app.core.ListViewHelper
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.CarImageAdapter
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class PartnerDeviceFragment : HomeFragment(R.layout.fragment_partner_device_settings) {

    /**
     * Set by the car chooser, then read and changed by the device listener.
     */
    private var vehicle: Vehicle? = null
    /**
     * Assigned later in onViewCreated; the chooser's click handler only runs after that, so it
     * always finds the adapter set.
     */
    private lateinit var adapter: DongleListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vehicle = ActiveVehicleManager.ensureCurrentVehicle()

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ResourceIds.vehicle_chooser).layoutManager = layoutManager
        val vehicleChooserAdapter = CarImageAdapter(context)
        vehicleChooserAdapter.setOnImageClickListener { position, _ ->
            vehicle = vehicleChooserAdapter.getItem(position)
            // Reloaded by id so the device listener compares against the stored partner address.
            // The device list comes from the tapped item.
            vehicle?.let { v ->
                vehicle = AvaCarDatabase.getInstance().notificationDao.findById(v.id)
                adapter.setDevices(BluetoothHelper.getPairedDevicesForVehicle(v))
            }

            // If getItem returned null, the adapter gets a null vehicle but keeps the previous
            // device list.
            adapter.setVehicle(vehicle)
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(ResourceIds.vehicle_chooser).adapter = vehicleChooserAdapter

        // With zero or one stored vehicle the chooser is hidden.
        if (AvaCarDatabase.getInstance().notificationDao.count() <= 1)
            requireView().findViewById<RecyclerView>(ResourceIds.vehicle_chooser).visibility = View.GONE

        // Throws if there is no current vehicle.
        adapter =
            DongleListAdapter(context, BluetoothHelper.getPairedDevicesForVehicle(vehicle!!))

        // Selecting the device that is already paired clears the pairing.
        adapter.setListener {
            // If device A is stored and A is tapped, an empty address is saved. Tapping device B
            // replaces A with B.
            val macAddress = if (it.address == vehicle!!.partnerBTDeviceMacAddress) "" else it.address
            vehicle!!.partnerBTDeviceMacAddress = macAddress
            AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle!!)
            // Runs after the database write, so the refresh happens once the new address is saved.
            ActiveVehicleManager.instance.refreshVehicle()
            adapter.setVehicle(vehicle)
        }

        requireView().findViewById<ListView>(ResourceIds.dongle_list).adapter = adapter
        // Called after the adapter is attached so the list rows exist when its height is set.
        ListViewHelper.setListViewHeightBasedOnChildren(requireView().findViewById(ResourceIds.dongle_list))

        // Posted, not run at once, so the scroll to the top happens after the list height change
        // is laid out.
        requireView().findViewById<ScrollView>(ResourceIds.scrollView)
            .postDelayed({ requireView().findViewById<ScrollView>(ResourceIds.scrollView).fullScroll(View.FOCUS_UP) }, 1)
    }
}

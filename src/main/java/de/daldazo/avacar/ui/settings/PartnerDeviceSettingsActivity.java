/*
 * Lets the user pick which paired Bluetooth device acts as a vehicle's partner device. A
 * horizontal image strip selects the vehicle and is hidden when there is at most one. The list
 * below shows that vehicle's paired devices. selectedVehicle is shared by every handler. Each
 * device tap stores the new address on the vehicle, writes it to the database and refreshes the
 * active vehicle.
 */
package de.daldazo.avacar.ui.settings;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActiveVehicleManager;
import app.core.BluetoothHelper;
import app.core.DongleListAdapter;
import app.core.ListViewHelper;
import app.core.CarImageAdapter;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import java.util.List;

public class PartnerDeviceSettingsActivity extends BaseHomeActivity
{

    /**
     * Starts as the current vehicle, is reloaded from the database on resume and whenever another
     * vehicle is tapped, and is the object the device handler changes and saves.
     */
    private Vehicle selectedVehicle;
    private RecyclerView vehicleChooser;
    DongleListAdapter deviceAdapter;

    private void onVehicleSelected(CarImageAdapter adapter, int position, View view)
    {
        selectedVehicle = adapter.getItem(position);
        // Swaps the adapter's item for a fresh database copy by id, so the partner address shown
        // and later changed is the stored one.
        selectedVehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(selectedVehicle.getId());
        deviceAdapter.setVehicle(selectedVehicle);
        deviceAdapter.setDevices(BluetoothHelper.getPairedDevicesForVehicle(selectedVehicle));
        deviceAdapter.notifyDataSetChanged();
    }

    private static void scrollToTop(ScrollView scrollView)
    {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void onPartnerDeviceSelected(BluetoothDevice device)
    {
        String deviceAddress = device.getAddress();
        // An empty string is the stored value meaning no partner device.
        String address = "";

        // Tapping the already selected device clears the selection, any other device becomes the selected one
        if (!deviceAddress.equals(selectedVehicle.getPartnerBTDeviceMacAddress()))
        {
            address = deviceAddress;
        }
        selectedVehicle.setPartnerBTDeviceMacAddress(address);
        // The vehicle is saved before refreshVehicle, so the active vehicle is reloaded after the
        // new address is stored. The adapter then gets the changed vehicle so the list can show
        // the new selection.
        AvaCarDatabase.getInstance().getNotificationDao().update(selectedVehicle);
        ActiveVehicleManager.instance.refreshVehicle();
        deviceAdapter.setVehicle(selectedVehicle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_device_settings);

        LinearLayout activityLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = activityLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectedVehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        vehicleChooser = findViewById(R.id.vehicle_chooser);
        vehicleChooser.setLayoutManager(layoutManager);
        CarImageAdapter adapter = new CarImageAdapter(getBaseContext());
        adapter.setOnImageClickListener((position, view) -> onVehicleSelected(adapter, position, view));
        vehicleChooser.setAdapter(adapter);

        // With one vehicle or none there is nothing to choose between, so the chooser stays hidden
        // and the current vehicle is used.
        if (AvaCarDatabase.getInstance().getNotificationDao().count() <= 1)
        {
            vehicleChooser.setVisibility(View.GONE);
        }

        ListView listView = findViewById(R.id.partnerDeviceList);
        List<BluetoothDevice> devices = BluetoothHelper.getPairedDevicesForVehicle(selectedVehicle);
        deviceAdapter = new DongleListAdapter(this, devices);

        deviceAdapter.setListener((device) ->
        {
            onPartnerDeviceSelected(device);
        });

        listView.setAdapter(deviceAdapter);
        // The list's height is set from its children, so it can sit fully expanded inside the
        // scroll view.
        ListViewHelper.setListViewHeightBasedOnChildren(listView);

        ScrollView scrollView = findViewById(com.mivanix.datlib.R.id.scrollView);
        // Posted with a 1 ms delay so the scroll to the top runs after the current layout work,
        // including the list height set above.
        scrollView.postDelayed(() ->
        {
            scrollToTop(scrollView);
        }, 1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads by id so changes made to this vehicle on other screens appear when returning.
        selectedVehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(selectedVehicle.getId());
    }
}

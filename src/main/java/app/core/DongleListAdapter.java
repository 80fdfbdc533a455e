/*
 * List adapter that shows Bluetooth devices as rows, labelled by name or else by address. The
 * active vehicle's partner MAC address decides which row is coloured and ticked. That address
 * comes from ActiveVehicleManager at construction or from setVehicle. A click reports the device
 * to the listener, then re-reads the address from the vehicle and refreshes the list, so the
 * highlight follows whatever the listener stored on the vehicle.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;

public class DongleListAdapter extends ArrayAdapter<BluetoothDevice> {
  private List<BluetoothDevice> devices;
  private Context context;
  /**
   * Never null: a missing vehicle address is stored as an empty string, so getView can call equals
   * without a null check.
   */
  private String selectedAddress = "";

  private DongleSelectionListener listener;

  private Vehicle vehicle;

  public DongleListAdapter(Context context, List<BluetoothDevice> devices) {
    super(context, R.layout.row_dongle, devices);
    this.context = context;
    this.devices = devices;

    // The vehicle is used at once, so a null result here would throw.
    vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
    final String address = vehicle.getPartnerBTDeviceMacAddress();
    if(address == null) {
      selectedAddress = "";
    } else {
      selectedAddress = address;
    }
  }

  public interface DongleSelectionListener {
    void onDeviceSelected(BluetoothDevice device);
  }

  /**
   * Holds a row's child views in its tag, so recycled rows skip the findViewById lookups.
   */
  static class DongleRowHolder {
    VWTypeFaceTextView nameView;
    View separatorView;
    ImageView activeTickView;
  }

  @Override
  public BluetoothDevice getItem(int position) {
    return devices.get(position);
  }

  @Override
  public int getCount() {
    return devices.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DongleRowHolder holder;

    View row = convertView;

    // A null convertView means there is no row to recycle, so a new row is inflated and its holder
    // is stored as the tag.
    if (row == null) {
      holder = new DongleRowHolder();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.row_dongle, parent, false);
      holder.nameView = (VWTypeFaceTextView) row.findViewById(R.id.tv_dongle_name);
      holder.separatorView = row.findViewById(R.id.dongle_row_separator);
      holder.activeTickView = (ImageView) row.findViewById(R.id.img_dongle_activetick);
      row.setTag(holder);
    } else {
      holder = (DongleRowHolder) row.getTag();
    }

    final BluetoothDevice device = devices.get(position);
    String deviceName = device.getName();
    if(deviceName == null || deviceName.isEmpty()) {
      deviceName = device.getAddress();
    }
    holder.nameView.setText(deviceName);

    // The last row hides its separator. For example, with 3 devices, position 2 gives 2 + 1 == 3.
    if (position + 1 == getCount()) {
      holder.separatorView.setVisibility(View.GONE);
    } else {
      holder.separatorView.setVisibility(View.VISIBLE);
    }

    if (selectedAddress.equals(device.getAddress())) {
      holder.nameView.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.primaryColor));
      holder.activeTickView.setVisibility(View.VISIBLE);
    } else {
      // Both branches set the tick and the colour because a recycled row keeps its previous state.
      holder.activeTickView.setVisibility(View.INVISIBLE);
      holder.nameView.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.tripRowTextColor));
    }

    row.setOnClickListener(v -> onDeviceClicked(device, v));

    return row;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  private void onDeviceClicked(BluetoothDevice device, View view) {
    // The listener is called without a null check, so it must be set before any click.
    listener.onDeviceSelected(device);
    // The selection is read back from the vehicle rather than taken from the clicked device, so it
    // changes only if the listener updated the vehicle.
    final String address = vehicle.getPartnerBTDeviceMacAddress();
    selectedAddress = address == null ? "" : address;
    notifyDataSetChanged();
  }

  public void setListener(DongleSelectionListener listener) {
    this.listener = listener;
  }

  public void setDevices(List<BluetoothDevice> devices) {
    // getItem and getCount read this field, not the list given to the superclass. The list shows
    // the new devices only after notifyDataSetChanged.
    this.devices = devices;
  }

  public void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
    final String address = this.vehicle.getPartnerBTDeviceMacAddress();
    if(address == null) {
      selectedAddress = "";
    } else {
      selectedAddress = address;
    }
  }
}

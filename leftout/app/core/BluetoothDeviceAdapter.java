/*
 * Backs a list of Bluetooth devices, one row per device, showing its name or, when it has none,
 * its address. The row whose address equals the stored vehicle profile's getVin() value is drawn
 * blue with a tick, and every other row is grey with the tick hidden. Clicking a row hands its
 * device to the OnDongleClickListener, then re-reads getVin() from the same profile and redraws
 * the list, so any change the listener makes to that profile decides which row is marked.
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
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;

public class BluetoothDeviceAdapter extends ArrayAdapter {
    private static final String TAG = "rCTPjmR7qn";
    private Context context;
    private List<BluetoothDevice> devices;
    private Vehicle config;
    /**
     * Never null: every assignment turns a null getVin() into an empty string, so getView can call
     * equals on it directly.
     */
    private String selectedAddress = "";
    private OnDongleClickListener listener;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> list ) {
        super(context, R.layout.row_dongle, list);
        this.context = context;
        this.devices = list;
        // Takes the profile current at construction; setConfig is the only way to replace it, and
        // the click handler reads getVin() from it.
        this.config = CarProfileManager.getInstance().getCurrentProfile() ;
        this.selectedAddress = this.config.getVin();
        if (this.selectedAddress == null) {
            this.selectedAddress = "";
        }
    }


    public BluetoothDevice getDevice(int i) {
        return (BluetoothDevice) this.devices.get(i);
    }

    public void setDevices(List<BluetoothDevice> list) {
        this.devices = list;
    }

    public void setConfig(Vehicle vehicle) {
        this.config = vehicle;
        this.selectedAddress = vehicle.getVin();
        if (this.selectedAddress == null) {
            this.selectedAddress = "";
        }
    }

    public void setOnDongleClickListener(OnDongleClickListener onDongleClickListener) {
        this.listener = onDongleClickListener;
    }

    @Override
    public int getCount() {
        // Counts this field's list, so after setDevices the count follows the new list and not the
        // one given to the constructor.
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so inflation and view lookups
        // run only for new rows.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_dongle, viewGroup, false);
            viewHolder.nameText = (VWTypeFaceTextView) view.findViewById(R.id.tv_dongle_name);
            viewHolder.row = view.findViewById(R.id.dongle_row_separator);
            viewHolder.activeTick = (ImageView) view.findViewById(R.id.img_dongle_activetick);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) this.devices.get(i);
        String name = device.getName();
        if (name == null || name.isEmpty()) {
            name = device.getAddress();
        }
        viewHolder.nameText.setText(name);
        // The separator is hidden only under the last row; with three devices, row 2 (2 + 1 == 3)
        // has none.
        if (i + 1 == getCount()) {
            viewHolder.row.setVisibility(View.GONE);
        } else {
            viewHolder.row.setVisibility(View.VISIBLE);
        }
        if (this.selectedAddress.equals(device.getAddress())) {
            viewHolder.nameText.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));
            viewHolder.activeTick.setVisibility(View.VISIBLE);
        } else {
            // 4 is View.INVISIBLE, which hides the tick while keeping its layout space.
            viewHolder.activeTick.setVisibility(4);
            viewHolder.nameText.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwTextDarkGrey));
        }
        // The lambda captures this row's device, and the listener is called without a check, so it
        // must be set before any row is clicked; the marked address is refreshed after the
        // listener returns and notifyDataSetChanged redraws every row with it.
        view.setOnClickListener(clicked -> {
            listener.onDongleClick(device);
            selectedAddress = config.getVin() != null ? config.getVin() : "";
            BluetoothDeviceAdapter.this.notifyDataSetChanged();
        });
        return view;
    }

    static class ViewHolder {
        ImageView activeTick;
        VWTypeFaceTextView nameText;
        View row;

        ViewHolder() {
        }
    }

    public interface OnDongleClickListener {
        void onDongleClick(BluetoothDevice bluetoothDevice);
    }
}

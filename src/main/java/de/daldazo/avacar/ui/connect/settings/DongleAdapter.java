/*
 * Shows the saved dongles as list rows, labelling each with its value or, if that is empty, its
 * name, and ticking the row whose name equals the connected Bluetooth device's address. The
 * constructor captures that address once, and getView then compares every row against it while
 * reading the live connection state from CarConnectionManager.
 */
package de.daldazo.avacar.ui.connect.settings;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.PersistedItem;
import app.core.CarConnectionManager;

public class DongleAdapter extends ArrayAdapter<PersistedItem> {
    private static final String TAG = "e2aduAmLIU";

    private Context context;
    private List<PersistedItem> dongles;
    /**
     * The address is read once, when the adapter is built, so a device that connects later is not
     * ticked until a new adapter is created.
     */
    private String currentAddress = "";

    public DongleAdapter(Context context, List<PersistedItem> dongles) {
        super(context, R.layout.row_dongle, dongles);

        this.context = context;
        this.dongles = dongles;

        BluetoothDevice bluetoothDevice = BluetoothDongleConnection.getInstance().getConnectedDevice();

        if(bluetoothDevice != null) {
            currentAddress = bluetoothDevice.getAddress();
        }

        // getAddress may return null, and resetting it to an empty string lets getView call equals
        // on it with no null check.
        if(currentAddress == null) {
            currentAddress = "";
        }
    }

    @Override
    public int getCount() {
        return dongles.size();
    }

    @Override
    public long getItemId(int position) {
        // Timestamps serve as row ids, so hasStableIds returning true assumes each item keeps its
        // timestamp and no two items share one.
        return dongles.get(position).getTimestamp();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View rowView;
        // A null convertView means a new row must be inflated, with its child views cached once in
        // a ViewHolder kept as the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_dongle, parent, false);

            // save views
            holder.nameView = (VWTypeFaceTextView) rowView.findViewById(R.id.tv_dongle_name);
            holder.separatorView = rowView.findViewById(R.id.dongle_row_separator);
            holder.activeTickView = (ImageView) rowView.findViewById(R.id.img_dongle_activetick);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        final PersistedItem item = dongles.get(position);
        String value = item.getValue();
        // A value of "Garage" is shown as is, while an empty value falls back to the item's name,
        // and getValue must not return null.
        String name = value.isEmpty() ? item.getName() : value;

        holder.nameView.setText(name);

        // With three dongles, only position 2 hides its separator, since 2 + 1 equals the count of
        // 3.
        if (position + 1 == getCount()) {
            holder.separatorView.setVisibility(View.INVISIBLE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }

        // The name is compared with a Bluetooth address, so names hold addresses, and the tick
        // also needs the dongle connection to be fully up.
        boolean showCheckAsSelected = CarConnectionManager.getInstance().getConnectionState() ==
                ConnectionState.BLUETOOTH_OK_DONGLE_OK && currentAddress.equals(item.getName());

        // Both branches set the color and the tick, because a recycled row still shows the state
        // of the item it held before.
        if (showCheckAsSelected) {
            holder.nameView.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));
            holder.activeTickView.setVisibility(View.VISIBLE);
        } else {
            holder.activeTickView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwTextDarkGrey));
        }

        return rowView;
    }

    // ----------- Internal view holder ----------

    static class ViewHolder {
        VWTypeFaceTextView nameView;
        View separatorView;
        ImageView activeTickView;
    }
}

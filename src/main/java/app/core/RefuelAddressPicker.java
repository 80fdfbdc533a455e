/*
 * Geocodes a free-text address off the UI thread and lets the user pick one of the matches in a
 * dialog, reporting the pick to an AddressSelectionListener. The constructor prepares a single
 * LoadCoordinatesTask, and startLoading runs it. Its background step checks connectivity and looks
 * up matches. Its UI-thread step then shows either a no-internet message, a no-match message, or
 * the chooser that showAddressChooser builds with AddressAdapter. The listener gets null when the
 * user confirms the no-match message or presses cancel, and gets the tapped Address otherwise.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RefuelAddressPicker {

    private static final String TAG = "kf5Uj370";

    private final Activity activity;
    private LoadCoordinatesTask loadTask;
    private AddressSelectionListener listener;
    private String title;

    /**
     * The task is created only here, so a picker can load only once, because an AsyncTask instance
     * cannot be executed a second time.
     */
    public RefuelAddressPicker(Activity activity, String address, String title, AddressSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        loadTask = new LoadCoordinatesTask(activity, address);
    }

    public interface AddressSelectionListener {

        /**
         * Address selected, or null if not.
         */
        void onAddressSelected(Address address);
    }

    /**
     * With null, the task runs through AsyncTask.execute on its default executor. A non-null
     * executor is passed to executeOnExecutor, which lets the caller choose where the lookup runs.
     */
    public void startLoading(Executor executorToUseOrNull) {
        if (executorToUseOrNull == null) {
            loadTask.execute();
        } else {
            loadTask.executeOnExecutor(executorToUseOrNull);
        }

    }

    private class LoadCoordinatesTask extends AsyncTask<Void, Void, List<Address>> {

        private final Activity activity;
        private String address;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI-thread callback.
         */
        private boolean hasInternet;

        public LoadCoordinatesTask(Activity activity, String address) {
            this.activity = activity;
            this.address = address;
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            // The lookup is tried only when connected. Otherwise an empty list comes back, and
            // onPostExecute tells the two cases apart by hasInternet, not by the list.
            hasInternet = NetworkUtils.isConnected(activity.getBaseContext());
            List<Address> result = new ArrayList<Address>();

            if (hasInternet) {
                try {
                    result = TripRouteRenderer.getAddressesFromName(activity.getBaseContext(), address);
                } catch (IOException e) {
                    // An I/O failure is logged and then treated like finding no matches, so the
                    // user sees the no-address message.
                    AppLog.error(TAG, e.toString());
                    result.clear();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            super.onPostExecute(result);
            // A cancelled task shows no dialog and does not call the listener.
            if (isCancelled()) {
                AppLog.error(TAG, "LoadCoordinatesTask was canceled, return");
                return;
            }
            if (!hasInternet) {
                DialogHelper.showMessageDialog(activity, R.string.refuel_stop_no_internet, R.string.refuel_stop_no_internet_title);
            } else if (result.size() == 0) {
                String title = activity.getString(R.string.refuel_stop_no_address_title);
                // The searched text is inserted into the message, so the user sees which address
                // gave no match.
                String text = String.format(activity.getString(R.string.refuel_stop_no_address_text), address);
                DialogHelper.showTextDialogWithListener(activity, text, title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onAddressSelected(null);
                            }
                        });
            } else {
                showAddressChooser(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    private class AddressAdapter extends ArrayAdapter<Address> {

        public AddressAdapter(Context context, int textResId) {
            super(context, textResId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when the list supplies one; a row is inflated only when
            // none is available.
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                view = layoutInflater.inflate(R.layout.refuel_address_chooser_item, null);
            }

            Address item = getItem(position);
            if (item != null) {
                TextView street = view.findViewById(R.id.refuelAddressChooserItemStreet);
                TextView city = view.findViewById(R.id.refuelAddressChooserItemCity);
                TextView country = view.findViewById(R.id.refuelAddressChooserItemCountry);

                if (street != null) {
                    street.setText(item.getAddressLine(0));
                }
                if (city != null) {
                    String cityString = item.getAddressLine(1);
                    city.setText( isBlankAddressLine(cityString) ?  "" : cityString);
                }
                if (country != null) {
                    String countryString = item.getAddressLine(2);
                    country.setText( isBlankAddressLine(countryString) ? "" : countryString);
                }

            }

            return view;
        }
    }

    void showAddressChooser(List<Address> addressList) {
        AlertDialog.Builder builder = new DialogBuilder(activity);
        builder.setTitle(title);
        final AddressAdapter adapter = new AddressAdapter(activity, R.layout.refuel_address_chooser_item);
        // Adapter positions follow the order of addressList as the lookup returned it, so the
        // click index maps straight back to an Address.
        adapter.addAll(addressList);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> listener.onAddressSelected(null));

        // Picking a row closes the dialog and hands that Address to the listener.
        builder.setAdapter(adapter, (dialog, which) -> {
            // The 'which' argument contains the index position
            // of the selected item
            Address newAddress = adapter.getItem(which);
            listener.onAddressSelected(newAddress);
        });
        builder.show();
    }

    private boolean isBlankAddressLine(String addressLine) {
        // For example, null, "" and "null" all return true, while "Berlin" returns false.
        return TextUtils.isEmpty(addressLine)
                || "null".equals(addressLine);
    }

    /**
     * Empty if the address is null; otherwise the first two address lines, comma separated.
     */
    public static String formatAddress(final Address address) {
        if (address != null) {
            return address.getAddressLine(0) + (address.getAddressLine(1) != null ? ", " + address.getAddressLine(1) : "");
        } else {
            return "";
        }
    }
}

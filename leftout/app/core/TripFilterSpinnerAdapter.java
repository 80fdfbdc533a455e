/*
 * Spinner adapter whose items are the ManageTripsActivity.ExportType constants in declaration
 * order, each shown by its label in the spinner_item layout.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.daldazo.avacar.ui.trips.ManageTripsActivity;
import de.daldazo.vwconnect.R;

public class TripFilterSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Activity activity;

    public TripFilterSpinnerAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ManageTripsActivity.ExportType.values().length;
    }

    @Override
    public Object getItem(int position) {
        // The position must be below getCount, otherwise the array access throws.
        return ManageTripsActivity.ExportType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids don't tell entries apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text replaced; a new row is inflated without a
        // parent, which the lint suppression above allows.
        if ( convertView == null) {
            convertView =  activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        TextView spinnerText = convertView.findViewById(R.id.spinnerText);
        spinnerText.setText(ManageTripsActivity.ExportType.values()[position].getLabel(activity));

        return convertView;
    }
}

/*
 * Feeds a spinner with the values from Trip.TripType.getAllTypes(), showing each value's label in
 * an inflated spinner_item row. getCount and getOption treat a null array as an empty list.
 * Positions index straight into that array, and every item reports id 0.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

public class EnumSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Activity activity;

    public EnumSpinnerAdapter(Activity activity) {
        this.activity = activity;
    }

    public Trip.TripType getOption(int position) {
        if (Trip.TripType.getAllTypes() != null) {
            return Trip.TripType.getAllTypes()[position];
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (Trip.TripType.getAllTypes() != null) {
            return Trip.TripType.getAllTypes().length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row passed in by the spinner is reused, so inflation happens only for rows
        // that are new.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        }

        TextView choiceText = (TextView) convertView.findViewById(R.id.spinnerText);
        choiceText.setText(Trip.TripType.getAllTypes()[position].getLabel(activity));

        return convertView;
    }
}

/*
 * Feeds the TripExportType enum constants to a spinner, one row per constant in declaration order,
 * each shown as its label text.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.daldazo.avacar.ui.trips.ManageTripsActivity;
import de.daldazo.vwconnect.R;

public class TripSpinnerAdapter extends BaseAdapter {

    private Activity activity;

    public TripSpinnerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ManageTripsActivity.TripExportType.values().length;
    }

    @Override
    public Object getItem(int position) {
        // position must lie between 0 and getCount() - 1, or the array access throws.
        return ManageTripsActivity.TripExportType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0L;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View reuseableView, ViewGroup parent) {
        // A recycled view is reused and only its text replaced; a new one is inflated with no
        // parent, which the lint suppression covers.
        if (reuseableView == null) reuseableView = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        ((TextView) reuseableView.findViewById(R.id.spinnerText)).setText(ManageTripsActivity.TripExportType.values()[position].getLabel(activity));
        return reuseableView;
    }
}

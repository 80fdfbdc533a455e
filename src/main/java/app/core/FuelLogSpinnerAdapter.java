/*
 * Spinner adapter that shows each LabeledOption's localized label in a single text view, and
 * treats a null item list as empty.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.List;

public class FuelLogSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private Activity activity;
    private List<LabeledOption> items;

    public FuelLogSpinnerAdapter(Activity activity, List<LabeledOption> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Returns null when no list was supplied. With a list, an out-of-range index throws from the
     * list itself.
     */
    public LabeledOption itemAt(int index) {
        if (this.items != null) {
            return this.items.get(index);
        }
        return null;
    }

    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return itemAt(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused and only its text is reset. A new row is inflated without a
        // parent.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        ((TextView) view.findViewById(R.id.spinnerText)).setText(this.items.get(position).getLocalizedLabel());
        return view;
    }
}

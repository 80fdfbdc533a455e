/*
 * Adapts a list of SelectionItem to a spinner. Count and item lookups tolerate a null list. Each
 * row reuses or inflates the spinner_item layout and writes the item's label into its text view.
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

/**
 * Spinner of selectable options (salutation, academic title ...), each shown by its label.
 */
public class OptionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity activity;
    private final List<SelectionItem> items;

    public OptionSpinnerAdapter(Activity activity, List<SelectionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The layout is inflated without a parent view.
            view = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        ((TextView) view.findViewById(R.id.spinnerText)).setText(items.get(position).getLabel());
        return view;
    }
}

/*
 * Feeds a phone-number country spinner from a list of SelectionItem. Both row kinds inflate the
 * same layout and fill its single text view. The closed view shows only the dialing code. The
 * drop-down shows the label, a space and the code. A null list is treated as empty, so the spinner
 * shows no rows.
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
 * Spinner of countries for the phone number: the closed spinner shows the dialing code, the
 * drop-down the country label with its code.
 */
public class DialingCodeAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity activity;
    private final List<SelectionItem> items;

    public DialingCodeAdapter(Activity activity, List<SelectionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the view methods below, which index the list
        // directly, are never asked for a row.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null when no list was given, matching the zero count above.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only for its text view, which is overwritten here, so a row
        // from the drop-down can serve the closed view.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.spinner_phone_picker_item, null);
        ((TextView) row.findViewById(R.id.spinnerText)).setText(items.get(position).getDialingCode());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.spinner_phone_picker_item, null);
        SelectionItem item = items.get(position);
        ((TextView) row.findViewById(R.id.spinnerText)).setText(item.getLabel() + " " + item.getDialingCode());
        return row;
    }
}

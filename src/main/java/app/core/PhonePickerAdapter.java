/*
 * Spinner adapter over a list of LabeledOption that uses one row layout for both the closed and
 * the drop-down view. The drop-down shows the localized label. The closed view shows the plain
 * label only for options with a positive index and hides the text otherwise.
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

public class PhonePickerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * getCount and getItemAt treat a null list as empty.
     */
    protected List<LabeledOption> items;
    protected Activity activity;

    public PhonePickerAdapter(Activity activity, List<LabeledOption> items) {
        this.activity = activity;
        this.items = items;
    }

    public LabeledOption getItemAt(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Reuses the recycled row when there is one and inflates a new one only otherwise.
            row = activity.getLayoutInflater().inflate(R.layout.spinner_phone_picker_item, null);
        }
        final TextView textView = (TextView) row.findViewById(R.id.spinnerText);
        textView.setText(items.get(position).getLocalizedLabel());

        return row;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.spinner_phone_picker_item, null);
        }

        final TextView textView = (TextView) row.findViewById(R.id.spinnerText);
        // For an index of 0 or less the text is made INVISIBLE, not GONE, so the row keeps its
        // height.
        if (items.get(position).getIndex() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(items.get(position).getLabel());
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        return row;
    }


}

package de.daldazo.avacar.ui.dfreeeze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.CarItem;

/**
 * Spinner Adapter with own list of car items with specific labels
 */
public class SpinnerListAdapter extends ArrayAdapter


{
    private int layoutResId;
    private Context context;
    private List<CarItem> items;


    /**
     * Constructor
     *
     * @param context             The current context
     * @param layoutRessourceName The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param items               The objects to represent in the ListView
     */
    public SpinnerListAdapter(Context context, int layoutRessourceName, List<CarItem> items) {
        super(context, layoutRessourceName, items);
        layoutResId = layoutRessourceName;
        this.context = context;
        this.items = items;
    }

    /**
     * Get the car item at a given index in the adapter's data set.
     *
     * @param index - position index in a spinner item list
     */
    public CarItem getEntryAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        return items.get(index);
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param index       The position of the item within the adapter's data set of the item whose view we want
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // convertView is ignored, so every call inflates a new view. With a null parent, the
        // layout params of the XML root are not applied.
        View view = inflater.inflate(layoutResId, null);

        // The layout passed to the constructor must contain R.id.spinnerText, otherwise label is
        // null.
        TextView label = view.findViewById(R.id.spinnerText);
        CarItem entry = items.get(index);
        label.setText(entry.getName());

        return view;
    }

}

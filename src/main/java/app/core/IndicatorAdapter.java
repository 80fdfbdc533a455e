/*
 * Gives a grid one square ImageView per warning type. Count and items come straight from the list,
 * and the item id is the position. Each cell shows the type's icon and uses its title as the
 * content description.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of warning-light icons on the SOS screen (SosFragment), one cell per WarningType in the
 * order given; the grid's click position indexes the same list.
 */
public class IndicatorAdapter extends BaseAdapter {
    private final Context context;
    private final List<WarningType> warningTypes;

    public IndicatorAdapter(Context context, List<WarningType> warningTypes) {
        this.context = context;
        this.warningTypes = warningTypes;
    }

    @Override
    public int getCount() {
        return warningTypes.size();
    }

    @Override
    public WarningType getItem(int position) {
        return warningTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; anything else is replaced by a
        // new one.
        ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Converts 64 dp to pixels, e.g. 128 px at density 2.0; reused cells get their layout
        // params set again too.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        WarningType type = getItem(position);
        icon.setImageResource(type.getIconId());
        icon.setContentDescription(context.getString(type.getTitleId()));
        return icon;
    }
}

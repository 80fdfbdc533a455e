/*
 * Builds the rows of the navigation drawer from a list of NavigationItem, one layout per item
 * tier. getView inflates a new row for each call, sets the icon for tiers that have one, then
 * binds the title from its resource id. Freemium rows change their look by build type and by
 * FreemiumManager state. A locked entry is dimmed on beta builds and tinted on a dark grey
 * background otherwise. getItemViewType reports the tier ordinal, and positions double as item
 * ids.
 */
package de.daldazo.avacar.ui.navigation_drawer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.ChallengeIconLoader;
import app.core.AppLog;
import app.core.FreemiumManager;

/**
 * Adapter that creates the views for the entries of the navigation drawer.
 */
public class NavigationMenuAdapter extends ArrayAdapter
{
    private static String TAG = "EKvKoAmUrn";

    private LayoutInflater inflater;

    /**
     * Holds the same list object passed to the superclass, and count and lookups read from it
     * directly.
     */
    private List<NavigationItem> entries;

    /**
     * objects must hold NavigationItem elements. The raw list is assigned unchecked, so any
     * other element fails with a ClassCastException in getEntry.
     */
    public NavigationMenuAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        entries = objects;
    }

    /**
     * Returns the entry at the given position.
     */
    public NavigationItem getEntry(int index) {
        return entries.get(index);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an entry's id shifts when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the declaration order of NavigationItem.Type. For example, a tier
        // declared third reports 2.
        return entries.get(position).getTier().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every matched tier inflates a new row, so convertView comes back only for a tier that
        // matches no branch, with its title rebound.
        View v = convertView;
        NavigationItem item = getEntry(position);

        if (item.getTier() == NavigationItem.Type.AVA_CAR)
        {
            // Inflating with a null parent drops the layout parameters of the row's root element.
            v = inflater.inflate(R.layout.menu_entry_avacar, null);
            ((ImageView) v.findViewById(R.id.menuEntryAvaCarIcon)).setImageResource(item.getIconResId());
        }
        else if (item.getTier() == NavigationItem.Type.REGULAR)
        {
            v = inflater.inflate(R.layout.menu_entry_regular, null);
            ((ImageView) v.findViewById(R.id.menuEntryRegularIcon)).setImageResource(item.getIconResId());
        }
        else if (item.getTier() == NavigationItem.Type.SMALL)
        {
            // Small entries show no icon.
            v = inflater.inflate(R.layout.menu_entry_small, null);
        }
        else if (item.getTier() == NavigationItem.Type.CONNECT)
        {
            v = inflater.inflate(R.layout.menu_entry_connect, null);
            ((ImageView) v.findViewById(R.id.menuEntryConnectionIcon)).setImageResource(item.getIconResId());
        }
        else if (item.getTier() == NavigationItem.Type.FREEMIUM)
        {
            v = inflater.inflate(R.layout.menu_entry_regular, null);
            ImageView freemiumIcon = (ImageView) v.findViewById(R.id.menuEntryRegularIcon);
            freemiumIcon.setImageResource(item.getIconResId());
            // Beta builds dim a locked entry. An icon alpha of 63 of 255 is about 25%,
            // matching the 0.25 title alpha. A registered user with freemium enabled gets full
            // opacity.
            if (AvaCarApp.isBetaBuild())
            {
                if (FreemiumManager.getInstance().isRegistered() && FreemiumManager.getInstance().isFreemiumEnabled())
                {
                    freemiumIcon.setImageAlpha(255);
                    v.findViewById(R.id.menu_title).setAlpha(1.0f);
                }
                else
                {
                    freemiumIcon.setImageAlpha(63);
                    v.findViewById(R.id.menu_title).setAlpha(0.25f);
                }
            }
            else
            {
                // Outside beta builds, a locked entry gets a dark grey background and a disabled
                // tint. Unlocked entries keep the layout defaults, which need no reset because the
                // row is newly inflated.
                if(!FreemiumManager.getInstance().isRegistered() || !FreemiumManager.getInstance().isFreemiumEnabled())
                {
                    v.setBackgroundColor(getContext().getResources().getColor(R.color.vwGreyDark));
                    ChallengeIconLoader.applyDisabledTint(freemiumIcon);
                }
            }
        }

        TextView textView = (TextView) v.findViewById(R.id.menu_title);
        // Layouts without a menu_title view skip title binding.
        if (textView != null)
        {
            try
            {
                if(AvaCarApp.isBetaBuild())
                {
                    // Beta builds show the title in its own case instead of the layout's capitals.
                    textView.setAllCaps(false);
                }
                textView.setText(item.getTitleResId());
            }
            catch (Resources.NotFoundException e)
            {
                // A missing title resource is logged by its id, and the row keeps the title text
                // from its layout.
                AppLog.error("Translation", "" + item.getTitleResId());
            }
        }

        return v;
    }
}

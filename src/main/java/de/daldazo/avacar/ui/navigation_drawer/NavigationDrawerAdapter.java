/*
 * Builds the rows of a navigation drawer list from NavigationItem entries, picking a row layout by
 * item type and then setting the title in one shared step. getView inflates a layout per handled
 * type and fills its icon. For FREEMIUM rows it also dims or recolours the row, based on the build
 * kind and on FreemiumManager's registration state. The title is then styled by build flags and
 * set from the item's string resource. The adapter reads the same list object it hands to
 * ArrayAdapter, so edits to that list appear after notifyDataSetChanged.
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
import app.core.FreemiumManager;
import app.core.VwcLogger;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem>
{
    private LayoutInflater inflater;
    /**
     * Same list object passed to the superclass; getItem and getCount read it directly, so it must
     * not be replaced, only mutated.
     */
    private List<NavigationItem> items;

    public NavigationDrawerAdapter(Context pContext, int pResource, List<NavigationItem> pItems)
    {
        super(pContext, pResource, pItems);
        this.inflater = LayoutInflater.from(pContext);
        this.items = pItems;
    }

    public NavigationItem getItem(int pPosition)
    {
        return items.get(pPosition);
    }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int pPosition)
    {
        return pPosition;
    }

    public int getItemViewType(int position)
    {
        // The view type is the enum ordinal of the item's type, so it changes if the Type
        // constants are reordered.
        return items.get(position).getType().ordinal();
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {
        NavigationItem item = getItem(pPosition);
        // Keeps the recycled view only when the type matches none of the branches below; each
        // handled type inflates a fresh row instead of reusing pConvertView.
        View rowView = pConvertView;
        if (item.getType() == NavigationItem.Type.AVA_CAR)
        {
            rowView = inflater.inflate(R.layout.menu_entry_avacar, null);
            ImageView icon = rowView.findViewById(R.id.menuEntryAvaCarIcon);
            icon.setImageResource(item.getIconRes());
        }
        else if (item.getType() == NavigationItem.Type.REGULAR)
        {
            rowView = inflater.inflate(R.layout.menu_entry_regular, null);
            ImageView icon = rowView.findViewById(R.id.menuEntryRegularIcon);
            icon.setImageResource(item.getIconRes());
        }
        else if (item.getType() == NavigationItem.Type.SMALL)
        {
            // SMALL rows have no icon to fill; only the shared title step below touches them.
            rowView = inflater.inflate(R.layout.menu_entry_small, null);
        }
        else if (item.getType() == NavigationItem.Type.CONNECT)
        {
            rowView = inflater.inflate(R.layout.menu_entry_connect, null);
            ImageView icon = rowView.findViewById(R.id.menuEntryConnectionIcon);
            icon.setImageResource(item.getIconRes());
        }
        else if (item.getType() == NavigationItem.Type.FREEMIUM)
        {
            rowView = inflater.inflate(R.layout.menu_entry_regular, null);
            ImageView icon = rowView.findViewById(R.id.menuEntryRegularIcon);
            icon.setImageResource(item.getIconRes());

            // Non-beta builds mark an unavailable FREEMIUM row with a background colour and a
            // disabled icon tint. A row that is both registered and enabled is left as inflated.
            if (!AvaCarApp.isBetaBuild())
            {
                if (FreemiumManager.getInstance().isRegistered() && FreemiumManager.getInstance().isFreemiumEnabled())
                {
                    // Nothing to be changed here
                }
                else
                {
                    // The grey shade depends on whether background sync is supported, matching the
                    // two title colour schemes set further down.
                    int colorRes = AvaCarApp.supportsBackgroundSync() ? R.color.grey_100 : R.color.vwGreyDark;
                    rowView.setBackgroundColor(getContext().getResources().getColor(colorRes));
                    ChallengeIconLoader.applyDisabledTint(icon);
                }
            }
            else
            {
                // Beta builds fade instead of tinting: an icon alpha of 63 out of 255 is roughly a
                // quarter, paired with a 0.25 title alpha; the enabled case sets both back to
                // fully opaque.
                if (FreemiumManager.getInstance().isRegistered() && FreemiumManager.getInstance().isFreemiumEnabled())
                {
                    icon.setImageAlpha(255);
                    rowView.findViewById(R.id.menu_title).setAlpha(1.0f);
                }
                else
                {
                    icon.setImageAlpha(63);
                    rowView.findViewById(R.id.menu_title).setAlpha(0.25f);
                }
            }
        }

        // Looked up generically because not every row layout may contain menu_title, hence the
        // null check.
        TextView title = rowView.findViewById(R.id.menu_title);

        if (title != null)
        {
            // If the title resource id cannot be resolved, Resources.NotFoundException is caught
            // and the id is logged, leaving the row with its layout's default text.
            try
            {
                if (AvaCarApp.isBetaBuild())
                {
                    title.setAllCaps(false);
                }
                else if (AvaCarApp.supportsBackgroundSync())
                {
                    title.setAllCaps(false);
                    // CONNECT rows keep their layout's text colour; every other row turns blue in
                    // background-sync builds.
                    if (item.getType() != NavigationItem.Type.CONNECT)
                    {
                        title.setTextColor(getContext().getResources().getColor(R.color.blue_600));
                    }
                }

                title.setText(item.getTitleRes());
            }
            catch (Resources.NotFoundException pE)
            {
                VwcLogger.debug("Translation", "" + item.getTitleRes());
            }
        }

        return rowView;
    }
}

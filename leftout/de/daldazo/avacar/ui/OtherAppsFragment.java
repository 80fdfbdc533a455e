/*
 * Shows a fixed list of other apps, each row with a name, logo and description, and opens the
 * tapped app. The OtherApp enum holds each entry's resource ids and its AppCatalog.Application,
 * and the enum's declaration order is the row order. onCreateView saves the inflater and then
 * attaches the adapter, and getView uses that saved inflater to build rows. Because the entries
 * are fixed, the adapter has no data to change and so does nothing with observers.
 */
package de.daldazo.avacar.ui;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppCatalog;

import de.daldazo.vwconnect.R;

/**
 * Fragment listing other available apps.
 *
 */

public class OtherAppsFragment extends Fragment {

    /**
     * Set in onCreateView before the adapter is attached, so getView can inflate rows. It stays
     * null until onCreateView runs.
     */
    private LayoutInflater inflater;

    /**
     * Each constant pairs string and drawable resource ids with the app that a tap on its row
     * opens. Adding a constant adds a row, and the last constant's row has no separator.
     */
    public enum OtherApp {
        MYSKODA(R.string.skoda_app_myskoda_name,
                R.drawable.ic_logo_myskoda,
                R.string.skoda_app_myskoda_description,
                AppCatalog.Application.MYSKODA),
        SKODACONNECT(R.string.skoda_app_skodaconnect_name,
                R.drawable.ic_logo_connect,
                R.string.skoda_app_skodaconnect_description,
                AppCatalog.Application.SKODACONNECT);

        private int nameRes;
        private int imageRes;
        private int descrRes;
        /**
         * The target that openApplication opens, with the fragment's current context.
         */
        private AppCatalog.Application application;

        OtherApp(int name, int image, int description, AppCatalog.Application app) {
            nameRes = name;
            imageRes = image;
            descrRes = description;
            application = app;
        }

        public AppCatalog.Application getApplication() {
            return application;
        }

        public int getDescriptionRes() {
            return descrRes;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    /**
     * Builds an adapter that uses OtherApp.values() as its data, so position n is the n-th
     * constant in declaration order.
     */
    private ListAdapter createAdapter() {
        return new ListAdapter() {

            // The row view is passed in but not used. Only the enum entry decides which app opens.
            private void openApplication(OtherApp app, View v) {
                app.getApplication().open(getContext());
            }

            // There are no observers to notify, because the item set never changes at runtime.
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                // With two constants this is 2, which is also why isEmpty can return false.
                return OtherApp.values().length;
            }

            @Override
            public Object getItem(int position) {
                return OtherApp.values()[position];
            }

            @Override
            public long getItemId(int position) {
                // Every row shares id 0, which is consistent with hasStableIds returning false.
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                OtherApp app = (OtherApp) getItem(position);

                // Text, logo, click listener and separator are set on every call, so a row
                // passed back in as convertView is bound to the current position.
                if (convertView == null) {
                    // Inflated with attachToRoot false, because the ListView adds the row itself.
                    // Since there is only one view type, any recycled row fits any position.
                    convertView = inflater.inflate(R.layout.item_skoda_other_app, parent, false);
                }
                    TextView name = convertView.findViewById(R.id.item_app_name);
                    name.setText(app.getNameRes());

                    TextView description = convertView.findViewById(R.id.item_app_description);
                    description.setText(app.getDescriptionRes());

                    ImageView imageview = convertView.findViewById(R.id.item_app_logo);
                    imageview.setImageResource(app.getImageRes());

                    convertView.setOnClickListener(v -> {
                        openApplication(app, v);
                    });

                    // Hides the separator under the final row only, for example position 1 when
                    // there are two entries. Other rows show it again, because a recycled last row
                    // would otherwise keep it hidden.
                    if (position == (OtherApp.values().length - 1)) {
                        convertView.findViewById(R.id.item_app_separator).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.item_app_separator).setVisibility(View.VISIBLE);
                    }


                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row is reported as disabled, so ListView item clicks are not used. Taps
                // reach the row's own click listener that getView sets.
                return false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved before the adapter is created, because getView reads this field.
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_skodaotherapps, container, false);

        ListView listview = view.findViewById(R.id.appListView);
        ListAdapter adapter = createAdapter();

        listview.setAdapter(adapter);
        listview.setFooterDividersEnabled(true);
        listview.setHeaderDividersEnabled(true);
        // Removing the divider leaves the per-row separator view as the only visual break between
        // rows.
        listview.setDivider(null);

        return view;
    }
}

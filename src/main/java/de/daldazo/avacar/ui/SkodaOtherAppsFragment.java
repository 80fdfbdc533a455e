/*
 * Shows a fixed list of other apps, built from the OtherApp enum, through a hand-written
 * ListAdapter. Tapping a row tries to start that app by its package name. If that throws, it opens
 * the app's store page, first through the market: scheme and then through the web URL. The
 * inflater saved in onCreateView is the one getView uses to build rows, so the adapter relies on
 * onCreateView having run first.
 */
package de.daldazo.avacar.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import app.core.AppLog;

public class SkodaOtherAppsFragment extends Fragment {

    /**
     * Set in onCreateView and used by the adapter's getView to inflate rows.
     */
    private LayoutInflater inflater;

    private void openPlayStore(String packageName) {
        String uri = "market://details?id=" + packageName;
        try {

            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // If no app handles market: links, the web store URL is opened instead. That second
            // start is not caught.
            startActivity(storeIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private ListAdapter createAdapter() {
        // The data never changes, so observer registration is a no-op and the count is the number
        // of enum constants.
        ListAdapter adapter = new ListAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public int getCount() {
                return OtherApp.values().length;
            }

            @Override
            public Object getItem(int i) {
                return OtherApp.values()[i];
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public int getItemViewType(int i) {
                // One view type, matching getViewTypeCount, so any recycled row can be reused for
                // any item.
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                OtherApp item = (OtherApp) getItem(i);
                // A recycled view is reused, so every field, the click listener and the separator
                // are set again for each position to clear the previous item's data.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_skoda_other_app, viewGroup, false);
                }
                    ((TextView)view.findViewById(R.id.item_app_name)).setText(item.getNameRes());
                    ((TextView)view.findViewById(R.id.item_app_description)).setText(item.getDescriptionRes());
                    ((ImageView)view.findViewById(R.id.item_app_logo)).setImageResource(item.getLogoRes());
                    view.setOnClickListener(v -> {
                        launchApp(item.getPackageName());
                    });
                    // The last row hides its separator, so no line is drawn under the final app.
                    // Other rows reset it to VISIBLE, since a recycled view may still have it
                    // hidden.
                    if (i == OtherApp.values().length - 1) {
                        view.findViewById(R.id.item_app_separator)
                                .setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.item_app_separator)
                                .setVisibility(View.VISIBLE);
                    }
                return view;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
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
            public boolean isEnabled(int i) {
                // Rows report as disabled to the list, so taps are handled only by the per-row
                // click listener set in getView.
                return false;
            }
        };

        return adapter;
    }

    private void launchApp(String packageName) {
        try {
            Context context = getContext();
            // Any exception from looking up or starting the launch intent is caught below.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);

        } catch (Exception e) {
            // App not installed or not launchable: fall back to the store page
            AppLog.warn(SkodaOtherAppsFragment.class.getSimpleName(), e.getMessage());
            openPlayStore(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_skodaotherapps, container, false);
        ListView list = (ListView) view.findViewById(R.id.appListView);
        list.setAdapter(createAdapter());
        list.setFooterDividersEnabled(true);
        list.setHeaderDividersEnabled(true);
        // Clears the list's own divider, since each row draws its own separator.
        list.setDivider(null);

        return view;
    }

    public enum OtherApp {

        MYSKODA(
                R.string.skoda_app_myskoda_name,
                R.drawable.ic_logo_myskoda,
                R.string.skoda_app_myskoda_description,
                "eu.inmite.prj.skoda.service"),
        SKODACONNECT(
                R.string.skoda_app_skodaconnect_name,
                R.drawable.ic_logo_connect,
                R.string.skoda_app_skodaconnect_description,
                "cz.skodaauto.connect");

        private int nameRes;
        private int descriptionRes;
        private int logoRes;
        private String packageName;

        /**
         * The parameter order is name, logo, description, unlike the field order; the constants
         * above pass their values in this order.
         */
        OtherApp(int name, int logo, int description, String packageName) {
            this.nameRes = name;
            this.logoRes = logo;
            this.descriptionRes = description;
            this.packageName = packageName;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getDescriptionRes() {
            return descriptionRes;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getLogoRes() {
            return logoRes;
        }
    }
}

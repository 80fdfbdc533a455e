/*
 * Produces one home-pager card per service partner place, each with a map of the place, its title
 * and distance, and buttons to start a route or call. The constructor keeps the given list, or an
 * empty one for null, getCount pages over it, and createCard builds the card for the place at that
 * position. setupMap drives the embedded MapView by hand and, once the map is ready, shows a
 * placeholder map, a snapshot and a custom info window. The route button, the info window and the
 * map snapshot callback all pass the place to TripRouteRenderer.openNamedLocation.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.ReplaceableMapFrame;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Place;
import app.core.PhoneUtils;
import app.core.UnitFormatter;
import app.core.CarProfileManager;
import app.core.CardPagerAdapter;
import app.core.TripRouteRenderer;
import app.core.DistanceFormatter;

/**
 * Fills a service partner card with content
 */
public class ServicePartnerCardAdapter extends CardPagerAdapter {

    private static final String TAG = "GaNs7HvCZe";

    /**
     * Never null after construction; positions given to createCard index straight into it.
     */
    private List<Place> services = new ArrayList<>();

    public ServicePartnerCardAdapter(List<Place> services) {
        this.services = services;

        if (this.services == null) {
            this.services = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public boolean hasItems() {
        return services.size() > 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Same page creation as the other card adapters: the view goes in at index 0 and is
        // recorded in the inherited container and views fields before the change is reported.
        View view = createCard(position, container);
        container.addView(view, 0);
        this.container = container;
        views.add(view);
        notifyDataSetChanged();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private View createCard(int position, ViewGroup container) {
        Context context = container.getContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_card_with_map, container, false);

        Place place = services.get(position);
        // The text-only section of the shared map card layout is hidden because this card shows a
        // map.
        view.findViewById(R.id.container_text_content).setVisibility(View.GONE);

        setupMap(view, place);

        ((VWTypeFaceTextView) view.findViewById(R.id.tv_header_headline)).setText(place.getTitle());
        // Distance is shown only when a reference point exists with nonzero latitude and
        // longitude; otherwise the subheadline is cleared, so a reference at latitude 0 counts as
        // missing.
        if (place.getReference() != null && place.getReference().getLatitude() != 0 && place.getReference().getLongitude() != 0) {
            ((VWTypeFaceTextView) view.findViewById(R.id.tv_header_subheadline)).setText(DistanceFormatter.formatDistanceLegacy(place.getDistance()));

            // For the United Kingdom the legacy distance text just set is overwritten with a miles
            // value rounded to one decimal.
            if (UnitFormatter.isUnitedKingdom()) {
                // The distance is divided by 1000.0 before conversion, so 2500 becomes 2.5 before
                // the mile conversion.
                double distanceMiles = UnitFormatter.kilometersToDisplayUnit(place.getDistance() / 1000.0);
                ((VWTypeFaceTextView) view.findViewById(R.id.tv_header_subheadline)).setText(UnitFormatter.formatDecimal(distanceMiles, 1, false) + " " + context.getString(R.string.miles));
            }
        } else {
            ((VWTypeFaceTextView) view.findViewById(R.id.tv_header_subheadline)).setText("");
        }

        Button navigate = (Button) view.findViewById(R.id.btn_left);
        Button call = (Button) view.findViewById(R.id.btn_right);
        navigate.setText(R.string.route);
        call.setText(R.string.call);

        // The call button is active only when the place has a country, which is passed to
        // PhoneUtils.call; without one the button is greyed, not clickable and gets no listener.
        if (place.getCountry() != null) {
            call.setClickable(true);
            call.setBackgroundResource(R.drawable.selector_primary_button);
            call.setOnClickListener(v -> PhoneUtils.call(context, place.getCountry(), AvaCarApp.getInstance().getString(R.string.support_call)));
        } else {
            call.setClickable(false);
            call.setBackgroundResource(R.drawable.selector_secondary_grey_button);
        }

        // Route does the same as a map or info window tap; the logo set next shows the favourite
        // icon only when the place code equals the current car profile's VIN.
        navigate.setOnClickListener(v -> TripRouteRenderer.openNamedLocation(place, context));

        ((ImageView) view.findViewById(R.id.iv_header_logo)).setImageResource(place.getCode()
                .equals(CarProfileManager.getInstance().getCurrentProfile().getVin()) ? R.drawable.service_fav_yes : R.drawable.service_fav_no);

        // Tapping the header opens the service partner screen with this place's code as the
        // selected id; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task by clearing
        // the activities above it.
        view.findViewById(R.id.mapHeader).setOnClickListener((v) -> {
            Intent intent = new Intent(context, ServicePartnerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SELECTED_KVPS_ID", place.getCode());
            context.startActivity(intent);
        });
        return view;
    }

    /**
     * The adapter supplies a whole custom window from getInfoWindow; because that view is
     * non-null, the Maps SDK does not fall back to getInfoContents.
     */
    private GoogleMap.InfoWindowAdapter createInfoWindowAdapter(final Place place, final Context context) {
        return new GoogleMap.InfoWindowAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            public View getInfoWindow(Marker marker) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent since the map renders the window itself; the first line
                // shows the formatted street line when a non-empty street exists, otherwise just
                // the house number, and the second shows the region.
                View content = layoutInflater.inflate(R.layout.service_partner_map_info_window, null);
                ((VWTypeFaceTextView) content.findViewById(R.id.tv_info_window_city)).setText(place.getStreet() != null && !place.getStreet().isEmpty() ? place.formatStreetLine() : place.getHouseNumber());
                ((VWTypeFaceTextView) content.findViewById(R.id.tv_info_window_street)).setText(place.getRegion());
                return content;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };
    }

    private void setupMap(View view, final Place place) {
        final Context context = view.getContext();

        // Maps must be initialized before the map view and its async callback are used.
        MapsInitializer.initialize(context);
        final ReplaceableMapFrame mapView = (ReplaceableMapFrame) view.findViewById(R.id.replaceable_map_view);
        final MapView googleMapView = mapView.getMapView();
        final ImageView placeHolder = (ImageView) view.findViewById(R.id.map_nosignals);
        // Asks the map's parent not to intercept touch events, so gestures on the map are not
        // taken by the enclosing views.
        googleMapView.getParent().requestDisallowInterceptTouchEvent(true);

        // The MapView lifecycle is forwarded by hand with no saved state; the map needs onCreate
        // and onResume before it renders.
        googleMapView.onCreate(null);
        googleMapView.onResume();
        googleMapView.getMapAsync((googleMap) -> {
            // All map work waits for the async callback, and the marker position comes from the
            // place's own coordinates, not its reference point.
            LatLng position = new LatLng(place.getLatitude(), place.getLongitude());

            TripRouteRenderer.showPlaceholderMap(googleMap, context, position, placeHolder, () ->
                    TripRouteRenderer.takeMapSnapshot(googleMap, mapView, (v) -> TripRouteRenderer.openNamedLocation(place, context)));

            TripRouteRenderer.showInfoWindowAt(googleMap, createInfoWindowAdapter(place, context), position);

            googleMap.setOnInfoWindowClickListener(marker -> TripRouteRenderer.openNamedLocation(place, context));
        });
    }

    /**
     * Returns the stored list itself, so changes made by callers affect this adapter's pages.
     */
    public List<Place> getServices() {
        return services;
    }

}

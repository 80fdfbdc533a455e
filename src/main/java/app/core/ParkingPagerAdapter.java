/*
 * Supplies one home-screen card for the current vehicle's last parking spot, showing when it was
 * parked, its address and a small map. The map comes from a bitmap stored on the parking record
 * when there is one. Otherwise, when online, a live GoogleMap is set up, and once it has loaded,
 * its snapshot is shown, stored on the record and saved through the charging DAO. A missing GPS
 * position or no network shows an error image instead. A missing address is fetched by a
 * background task, which onDeactivate cancels if it is still running.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.ParkingMapView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

public class ParkingPagerAdapter extends CardPagerAdapter {

    /**
     * Tag passed to VwcLogger when no activity can handle the route button's navigation request.
     */
    private static final String logTag = "a30";
    /**
     * Receives the request to open the parking tab when the card itself, rather than a button or
     * the map, is clicked.
     */
    private NavigationCallback tabSwitcher;
    /**
     * Last address task started by createCard, kept so onDeactivate can cancel it; it stays null
     * until a card needs an address lookup.
     */
    private ParkingAddressLoader addressLoader;

    public ParkingPagerAdapter(NavigationCallback tabSwitcher) {
        this.tabSwitcher = tabSwitcher;
    }

    /**
     * The clicked position is ignored; any tap on the live map opens navigation to the parking
     * spot.
     */
    private static void onMapClick(final Parking parking, final View card, LatLng pos) {
        TripRouteMapper.openNavigation(parking, card.getContext());
    }

    private void onCardClick(View card) {
        tabSwitcher.onNavigate(HomeCardType.PARKING);
    }

    /**
     * Returning true marks the event as consumed, so GoogleMap skips its default marker behaviour
     * (centring the camera and showing an info window).
     */
    private boolean onMarkerClick(final Parking parking, final View card, Marker marker) {
        navigateTo(parking, card.getContext());
        return true;
    }

    /**
     * Chooses between three map sources: the stored image, a live map when online, or an error
     * image when offline or without a GPS fix.
     */
    private void bindMap(final View card, final Parking parking, boolean isParkingNullLocation) {
        final Context context = card.getContext();
        MapsInitializer.initialize(context);
        final ParkingMapView parkingMapView = (ParkingMapView) card.findViewById(R.id.replaceable_map_view);
        final MapView mapView = parkingMapView.getMapView();

        // Asks the parent not to intercept touch events, so the surrounding pager does not take
        // the map's taps.
        mapView.getParent().requestDisallowInterceptTouchEvent(true);
        // MapView needs its lifecycle calls before it can render; null means there is no saved
        // state to restore.
        mapView.onCreate(null);
        mapView.onResume();
        if (!isParkingNullLocation) {
            // if there is already a saved map image, use it
            if (parking.getMap() != null) {
                if (ChallengeIconLoader.isUnusable(parking.getMap())) {
                    // drop the unusable image and load the map again
                    parking.setHomeMap(null);
                    parking.setMap(null);
                    // The map was cleared above, so this second call takes the live-map or offline
                    // branch, and the recursion goes only one level deep.
                    bindMap(card, parking, isParkingNullLocation);
                    return;
                }
                // Shows a mutable ARGB_8888 copy, so the view does not use the same Bitmap object
                // that is stored on the parking record.
                parkingMapView.setMapImage(parking.getMap().copy(Bitmap.Config.ARGB_8888, true),
                        v -> onMapImageClick(parking, v));
            }
            // else it is loaded from the GoogleMaps API
            else {
                if (NetworkUtils.isConnected(context)) {
                    mapView.getMapAsync(googleMap -> setupMap(parking, card, parkingMapView, context, googleMap));
                } else {
                    parkingMapView.setParkingMapImage(TripRouteMapper.drawErrorBitmap(context, context.getResources().
                            getString(R.string.no_internet), 2.0));
                }
            }
        } else {
            parkingMapView.setParkingMapImage(TripRouteMapper.drawErrorBitmap(context, context.getResources().
                    getString(R.string.parking_no_gps), 2.0));
        }
    }

    /**
     * Builds a static map: gestures are off, and the camera is centred on the spot at zoom 15 with
     * a marker anchored at the centre of its icon.
     */
    private void setupMap(final Parking parking, final View card, final ParkingMapView parkingMapView, final Context context, GoogleMap googleMap) {
        LatLng start = new LatLng(parking.getLatitude(), parking.getLongitude());
        googleMap.clear();
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
        PlacesService.INSTANCE.applyMapStyle(googleMap);
        googleMap.setOnMapClickListener(pos -> onMapClick(parking, card, pos));

        // The marker icon depends on whether the REDESIGN feature's conditions currently hold.
        int resource = Feature.REDESIGN.checkConditions() ? R.drawable.lastparkingplace_selected_big : R.drawable.parking_end_generic;

        BitmapDescriptor scaledParkingMarker = BitmapDescriptorFactory.fromResource(resource);
        googleMap.addMarker(new MarkerOptions().position(start).anchor(0.5f, 0.5f).icon(scaledParkingMarker));
        googleMap.setOnMarkerClickListener(m -> onMarkerClick(parking, card, m));
        // once the map is rendered, keep a snapshot of it
        googleMap.setOnMapLoadedCallback(() -> takeMapSnapshot(googleMap, parkingMapView, parking, context));
    }

    private void onMapImageClick(final Parking parking, final View card) {
        navigateTo(parking, card.getContext());
    }

    private void navigateTo(final Parking parking, final Context context) {
        TripRouteMapper.openNavigation(parking, context);
    }

    /**
     * Runs from the map-loaded callback, so the snapshot is taken after the map has rendered.
     */
    private void takeMapSnapshot(final GoogleMap googleMap, final ParkingMapView parkingMapView, final Parking parking, final Context context) {
        googleMap.snapshot(bitmap -> onSnapshotReady(parkingMapView, parking, context, bitmap));
    }

    /**
     * Needs a stored parking for the current vehicle, because it is dereferenced without a null
     * check; hasItems reports whether one exists.
     */
    private View createCard(ViewGroup container) {
        final Context context = container.getContext();
        View card = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_card_with_parking_map, container, false);

        // Reads the parking row for the current vehicle; hasItems checks that this row exists
        // before any card is built.
        final Parking parking = AvaCarDatabase.getInstance().getChargingDao().getParking(ActiveVehicleManager.instance.ensureCurrentVehicle());
        Button left = (Button) card.findViewById(R.id.btn_left);
        Button right = (Button) card.findViewById(R.id.btn_right);

        // load address, and add it to the view
        String addressStr = parking.formatAddress(false);
        VWTypeFaceTextView header_subheadline = card.findViewById(R.id.tv_header_subheadline);
        // check if the parking position has no gps location, in this case display the right message
        boolean isNullLocation = TripRouteMapper.isNullLocation(parking.getLongitude(), parking.getLatitude());

        // A missing GPS fix takes precedence over any address. An empty address gives "not loaded"
        // when offline, or starts a loader and shows "loading" when online. A non-empty address is
        // shown as it is.
        if (isNullLocation) {
            addressStr = context.getString(R.string.address_loading_no_gps);
        } else if (addressStr.isEmpty()) {
            // if there is no address and we are (again) online, then get the address
            if (!NetworkUtils.isConnected(context)) {
                addressStr = context.getString(R.string.address_not_loaded);
            } else {
                // Replacing the field drops any earlier task, so onDeactivate can cancel only the
                // most recent one.
                addressLoader = new ParkingAddressLoader(parking, header_subheadline, context);
                addressLoader.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), new Void[0]);
                addressStr = context.getString(R.string.address_is_loading);
            }
        }

        header_subheadline.setText(addressStr);

        bindMap(card, parking, isNullLocation);

        // bind data
        String lastParkedTitleDate = DateUtils.INSTANCE.formatWithPattern(parking.getTimestamp(), "HH:mm, dd.MM.yyyy");
        ((VWTypeFaceTextView) card.findViewById(R.id.tv_header_headline)).setText(lastParkedTitleDate);
        left.setText(R.string.route);
        right.setText(R.string.share);
        // The tracking call in super.onClick runs first, then navigation; a missing maps app is
        // only traced, and the user sees nothing.
        left.setOnClickListener(new TrackingClickListener(HomeFragment2.class, "VWConnect_CTA_Click", "RouteToParkingSpotButton", "1") {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                try {
                    TripRouteMapper.openNavigation(parking, context);
                } catch (ActivityNotFoundException ex) {
                    VwcLogger.trace(logTag, "ActivityNotFoundException: Maps");
                }
            }
        });
        // The address is checked again when the button is clicked, so an address that finished
        // loading after the card was built still allows sharing. The tracking event fires only
        // when sharing goes ahead.
        right.setOnClickListener(new TrackingClickListener(HomeFragment2.class, "VWConnect_CTA_Click", "ShareParkingSpotButton", "1") {
            @Override
            public void onClick(View v) {
                if (parking.formatAddress(false).isEmpty()) {
                    // Without an address the dialog cannot be dismissed except through its single
                    // OK button, and no share happens.
                    new DialogBuilder(context)
                            .setTitle(context.getString(R.string.no_address))
                            .setMessage(context.getString(R.string.address_not_loaded))
                            .setIcon(R.drawable.menu_location)
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog, which) -> {
                                VwcLogger.debug("Test", "OK");
                            }).show();
                } else {
                    super.onClick(v);
                    MapLauncher.shareLocation(context, parking.getLatitude(), parking.getLongitude());
                }
            }
        });
        ImageView iv_header_logo = (ImageView) card.findViewById(R.id.iv_header_logo);
        iv_header_logo.setImageResource(R.drawable.menu_location);
        return card;
    }

    private void onSnapshotClick(final Parking parking, final View card) {
        navigateTo(parking, card.getContext());
    }

    /**
     * A usable snapshot is shown and saved on the record, so the next bindMap takes the
     * stored-image path; an unusable one shows the no-internet error image.
     */
    private void onSnapshotReady(ParkingMapView parkingMapView, final Parking parking, final Context context, Bitmap snapshot) {
        if (!ChallengeIconLoader.isUnusable(snapshot)) {
            parkingMapView.setMapImage(snapshot, view -> onSnapshotClick(parking, view));
            parking.setMap(snapshot);
            AvaCarDatabase.getInstance().getChargingDao().update(parking);
        } else {
            parkingMapView.setParkingMapImage(TripRouteMapper.drawErrorBitmap(context, context.getResources().
                    getString(R.string.no_internet), 2.0));
        }
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();

        BackgroundTask addressLoader = this.addressLoader;
        // cancel(false) does not interrupt work already running, and a finished task is not
        // cancelled at all.
        if (addressLoader != null && addressLoader.getStatus() != BackgroundTask.Status.FINISHED) {
            this.addressLoader.cancel(false);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Used as the guard for createCard, which dereferences the parking without a null check.
     */
    @Override
    public boolean hasItems() {
        Vehicle curVehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
        return curVehicle != null && AvaCarDatabase.getInstance().getChargingDao().getParking(curVehicle) != null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stores the container and inserts the card at index 0. The card is tracked in pageViews,
        // and then the adapter reports a data change.
        this.container = container;
        View card = createCard(container);
        card.setOnClickListener(v -> onCardClick(v));
        container.addView(card, 0);
        pageViews.add(card);
        notifyDataSetChanged();
        return card;
    }

    @Override
    public int getCount() {
        // Always exactly one page: the single parking card.
        return 1;
    }
}

/*
 * Shows service partners as markers on a Google map above a bottom sheet, and lets the user pick
 * one, either to return it to the caller or to open it in maps. onCreateView loads any preselected
 * or saved partners and then shows either an offline error image or the map, whose setup arrives
 * asynchronously in setupMap. Each call to setPartners or onResult redraws every marker through
 * updateMarkers, which also moves the camera. singlePartnerMode, set by onResult and cleared by
 * onSearchFinished, decides whether one highlighted partner is focused or the whole list is
 * framed. The marker-to-partner map and zoomOnUpdate are shared with the click and sheet
 * callbacks.
 */
package de.daldazo.avacar.ui.service_partners;

import app.core.PartnerClickListener;
import app.core.VwcLogger;
import androidx.navigation.Navigation;
import app.core.ServicePartner;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import app.core.AccessibilityHelper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.ReplaceableMapView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppState;
import app.core.GeoExtensionsKt;
import app.core.LocationHelper;
import app.core.NavigationHelper;
import app.core.NetworkUtils;
import app.core.PartnerLimits;
import app.core.PartnerSelectionViewModel;
import app.core.PermissionHelper;
import app.core.PlacesService;
import app.core.TripRouteMapper;

public class ServicePartnerMapFragment extends Fragment implements PartnerClickListener, ServicePartnersFragment.ServicePartnerSelectionListener {

    private static final String logTag = ServicePartnerMapFragment.class.getSimpleName();
    /**
     * Rebuilt on every updateMarkers, so it holds only the markers currently drawn; each marker's
     * tag holds the same partner.
     */
    private final Map<Marker, ServicePartner> markerPartners = new HashMap<>();
    private ReplaceableMapView mapContainer;
    private FrameLayout progressContainer;

    private PartnerClickListener listener;
    private GoogleMap googleMap;
    private List<ServicePartner> partners = new ArrayList<>();
    private boolean singlePartnerMode;
    private ServicePartner selectedPartner = null;
    /**
     * Zero means no sheet height has been recorded yet, so the first sheet move only records it
     * and does not zoom.
     */
    private float lastSheetHeight = 0;

    /**
     * Set from the zoom argument of updateMarkers and cleared by marker clicks and onResult; sheet
     * movements zoom the camera only while it is true.
     */
    private boolean zoomOnUpdate = false;

    private void setupMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The blue my-location layer is shown only when fine or coarse location permission is
            // granted; the built-in location button and zoom controls stay hidden.
            final boolean permissionGranted = PermissionHelper.isPermissionGranted(PermissionHelper.Permission.LOCATION_FINE) || PermissionHelper.isPermissionGranted(PermissionHelper.Permission.LOCATION_COARSE);
            googleMap.setMyLocationEnabled(permissionGranted);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            // The first camera change triggers the initial marker drawing once the map is ready.
            googleMap.setOnCameraChangeListener(this::onCameraChange);
            googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
            googleMap.setOnMarkerClickListener(this::onMarkerClick);
            googleMap.setOnInfoWindowCloseListener(this::onInfoWindowClosed);
            googleMap.setOnInfoWindowClickListener(this::onInfoWindowClicked);
            PlacesService.INSTANCE.applyMapStyle(googleMap);
        }
    }

    private GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {

                // Looked up by marker identity, so only markers created by addPartnerMarker since
                // the last redraw resolve here.
                final ServicePartner partner = markerPartners.get(marker);
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View v = inflater.inflate(R.layout.info_window_map_service_partner, null);
                ((VWTypeFaceTextView) v.findViewById(R.id.tv_info_window_city)).setText(partner.formatCityCountry());
                ((VWTypeFaceTextView) v.findViewById(R.id.tv_info_window_street)).setText(partner.getStreet());
                ((VWTypeFaceTextView) v.findViewById(R.id.tv_info_window_name)).setText(partner.getModel());

                // The navigation hint appears only for a single focused partner and not in beta
                // builds.
                final boolean navAllowed = singlePartnerMode && !AvaCarApp.isBetaBuild();
                v.findViewById(R.id.service_partner_nav).setVisibility(navAllowed ? View.VISIBLE : View.GONE);

                return v;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here is fine because getInfoWindow always supplies the full
                // custom view.
                return null;
            }
        };
    }

    private void handleCameraIdle() {
        // Removes this listener, so later camera moves do not redraw; the first change after setup
        // either focuses the preselected partner or draws the saved list with the zoom flag from
        // AppState.
        googleMap.setOnCameraChangeListener(null);
        if (selectedPartner != null) {
            onResult(selectedPartner);
        } else {
            updateMarkers(AppState.getInstance().isZoomRequested());
        }
    }

    private void onInfoWindowClosed(Marker marker) {
        final ServicePartner partner = (ServicePartner) marker.getTag();

        if (!singlePartnerMode) {
            marker.setIcon(getMarkerIcon(partner, false));
        }
    }

    // Zoom level 16 at 500, one level less for every doubling of the distance
    private int zoomForDistance(int km) {
        return (int) (16 - Math.log(km / 500) / Math.log(2));
    }

    private void showNoInternet() {
        mapContainer.getMapView().setVisibility(View.INVISIBLE);
        mapContainer.getImageView().setVisibility(View.VISIBLE);

        final String mapTitle = getContext().getString(R.string.no_internet);
        mapContainer.setMapImage(TripRouteMapper.createErrorBitmap(getContext(), mapTitle), null);
    }

    public static ServicePartnerMapFragment newInstance() {
        return new ServicePartnerMapFragment();
    }

    /**
     * Picks one of four icons, a big one when highlighted and a heart variant when the partner
     * sits at the car's location.
     */
    private BitmapDescriptor getMarkerIcon(ServicePartner partner, boolean highlight) {
        final boolean carLocation = GeoExtensionsKt.isSameAsCar(partner);

        int iconResource;

        if (!highlight) {
            iconResource = carLocation ? R.drawable.vw_location_heart_cyan : R.drawable.vw_location_cyan;
        } else {
            iconResource = carLocation ? R.drawable.vw_location_heart_big : R.drawable.vw_location_big;
        }

        return BitmapDescriptorFactory.fromResource(iconResource);
    }

    private Marker addPartnerMarker(ServicePartner partner, boolean highlight) {
        final LatLng partnerLatLng = new LatLng(partner.getLatitude(), partner.getLongitude());

        // The anchor at 0.5, 0.5 centres the icon on the coordinate instead of placing its bottom
        // edge there.
        final Marker marker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(partnerLatLng)
                .icon(getMarkerIcon(partner, highlight)));

        markerPartners.put(marker, partner);

        return marker;
    }

    private void showMap() {
        mapContainer.getMapView().setVisibility(View.VISIBLE);
        mapContainer.getImageView().setVisibility(View.INVISIBLE);

        // setupMap runs later, once the map is ready, and may receive null, which it tolerates.
        mapContainer.getMapView().getMapAsync(this::setupMap);
    }

    private void onInfoWindowClicked(Marker marker) {
        final ServicePartner partner = markerPartners.get(marker);

        // The contact flow is enabled by the launching intent, or under the redesign feature by
        // fragment arguments.
        boolean spContactActive = getActivity().getIntent().getBooleanExtra("spContactActive", false);

        if (!spContactActive && getArguments() != null && Feature.REDESIGN.checkConditions()) {
            spContactActive = getArguments().getBoolean("spContactActive");
        }

        final TaggingEvent trackingEvent = new TaggingEvent(ServicePartnersFragment.class, "VWConnect_ServicePartnerSelect_Click");
        trackingEvent.setValue(9, partner.getCode());
        trackingEvent.setValue(10, partner.getModel());
        trackingEvent.setValue(12, partner.getCity());
        EnsightenTaggingUtil.configure(trackingEvent);

        // In contact mode the chosen code goes back either as an activity result that finishes the
        // activity, or through the shared PartnerSelectionViewModel followed by popping the
        // navigation back stack.
        if (spContactActive) {
            VwcLogger.debug(logTag, "SP for the contacting selected!, will ask if user want to continue");
            String spName = getActivity().getIntent().getStringExtra("spContactWarningName");

            if (TextUtils.isEmpty(spName) && getArguments() != null && Feature.REDESIGN.checkConditions()) {
                spName = getArguments().getString("spContactWarningName");
            }

            // Without a contact warning name nothing is selected, although the tracking event
            // above has already been sent.
            if (!AccessibilityHelper.hasText(spName))
                return;

            if (!(Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity)) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("CHOSEN_SERVICE_PARTNER", partner.getCode());

                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            } else {
                final PartnerSelectionViewModel viewModel = ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class);
                viewModel.selectPartnerCode(partner.getCode());
                ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class).getSelectedPartner().setValue(Boolean.TRUE);
                Navigation.findNavController(getView()).popBackStack();
            }
        } else if (singlePartnerMode) {
            TripRouteMapper.openPlaceInMaps(partner, getContext());
        } else {
            // In list mode the sheet listener gets the partner and the marker stays highlighted.
            listener.onResult(partner);
            marker.setIcon(getMarkerIcon(partner, true));
        }
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    private boolean onMarkerClick(Marker marker) {
        // Stops later sheet movement from zooming the camera.
        zoomOnUpdate = false;
        marker.setIcon(getMarkerIcon((ServicePartner) marker.getTag(), true));
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    private void onCameraChange(CameraPosition cameraPosition) {
        handleCameraIdle();
    }

    /**
     * Synchronized on the fragment so concurrent redraws cannot interleave clearing and adding
     * markers; it does nothing once the fragment is detached.
     */
    private synchronized void updateMarkers(boolean zoom) {
        if (!isAdded()) {
            return;
        }

        if (partners.size() > PartnerLimits.getMaxPartners()) {
            // Truncation keeps only the first PartnerLimits.getMaxPartners() entries.
            partners = partners.subList(0, PartnerLimits.getMaxPartners());
        }
        markerPartners.clear();
        zoomOnUpdate = zoom;

        if (googleMap != null) {
            googleMap.clear();

            final int markerCount = partners.size();

            // A single partner in single mode is centred at zoom 15, drawn highlighted and has its
            // info window opened.
            if (markerCount == 1 && singlePartnerMode) {
                final ServicePartner partner = partners.get(0);
                final LatLng partnerLatLng = new LatLng(partner.getLatitude(), partner.getLongitude());
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(partnerLatLng, 15.0f);
                googleMap.animateCamera(cameraUpdate);
                final Marker marker = addPartnerMarker(partner, true);
                marker.setTag(partner);
                marker.showInfoWindow();
            } else {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                int markerPoints = 0;

                for (int i = 0; i < markerCount; i++) {
                    final ServicePartner partner = partners.get(i);

                    final Marker marker = addPartnerMarker(partner, false);
                    marker.setTag(partner);

                    boundsBuilder.include(new LatLng(partner.getLatitude(), partner.getLongitude()));
                    markerPoints++;
                }

                // The user's position counts toward the bounds so both the partners and the user
                // are framed.
                LatLng currentLocation = LocationHelper.getCurrentLatLng(getActivity());
                if (currentLocation != null) {
                    boundsBuilder.include(currentLocation);
                    markerPoints++;
                }

                // With a known location and no zoom request the camera just centres on the user at
                // level 9, as traced in zoomForDistance, ignoring the bounds.
                if (currentLocation != null && !zoom) {
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLocation, zoomForDistance(50000));
                    googleMap.moveCamera(cameraUpdate);
                } else if (markerPoints > 0) {
                    if (currentLocation == null) {
                        googleMap.setMyLocationEnabled(false);
                    } else if (PermissionHelper.isPermissionGranted(PermissionHelper.Permission.LOCATION_FINE) || PermissionHelper.isPermissionGranted(PermissionHelper.Permission.LOCATION_COARSE)) {
                        googleMap.setMyLocationEnabled(true);
                    }

                    // Fits the bounds into a 1080 by 400 pixel box with 10 pixels of padding.
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 1080, 400, 10);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        }
    }

    public void setPartners(List<ServicePartner> partners, boolean zoom) {
        this.partners = partners;
        updateMarkers(zoom);
        // Hides the spinner that onSearchFinished showed.
        progressContainer.setVisibility(View.GONE);
    }

    int getMapHeight() {
        return mapContainer.getHeight();
    }

    void setSheetListener(PartnerClickListener listener) {
        this.listener = listener;
    }

    void onSheetHeightChanged(int mDistanceToTop) {
        if (isAdded()) {
            final float bottomSheetSeparatorHeight = getResources().getDimension(R.dimen.bottomSheetSeparatorHeight);
            // Bottom padding keeps map controls and camera centring above the sheet, minus the
            // separator height.
            mapContainer.setPadding(0, 0, 0, (int) (mDistanceToTop - bottomSheetSeparatorHeight));

            if (isAdded() && googleMap != null && zoomOnUpdate) {
                // Adjust the zoom in proportion to how far the bottom sheet moved
                if (lastSheetHeight != 0 && lastSheetHeight != mDistanceToTop) {
                    // For example a sheet top moving from 800 to 600 zooms in by 200 × 0.002 = 0.4
                    // levels; moving down zooms out.
                    googleMap.moveCamera(CameraUpdateFactory.zoomBy((lastSheetHeight - mDistanceToTop) * 0.002f));
                }

                lastSheetHeight = mDistanceToTop;
            }
        }
    }

    @Override
    public void onServicePartnerSelected(ServicePartner partner) {
        for (Map.Entry<Marker, ServicePartner> entry : markerPartners.entrySet()) {
            // This compares references, so only the same ServicePartner instance that was drawn matches,
            // not an equal copy.
            if (entry.getValue() == partner) {
                final Marker marker = entry.getKey();
                // The icon is highlighted in single mode or while its info window is open,
                // otherwise it reverts to the normal icon.
                marker.setIcon(getMarkerIcon(partner, singlePartnerMode || marker.isInfoWindowShown()));
            }
        }
    }

    @Override
    public void onResult(ServicePartner partner) {
        final List<ServicePartner> resultList = new ArrayList<>();
        resultList.add(partner);
        // Switching to single mode makes updateMarkers focus this one partner and makes info
        // window clicks open it in maps.
        singlePartnerMode = true;
        zoomOnUpdate = false;
        setPartners(resultList, false);
    }

    public void onSearchFinished() {
        singlePartnerMode = false;
        if (getActivity() == null) {
            return;
        }
        // Only shows the spinner; the next setPartners call redraws the markers and hides it.
        getActivity().runOnUiThread(this::showProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_map_with_placeholder, container, false);

        final String selectedPartnerId = getActivity().getIntent().getStringExtra("SELECTED_KVPS_ID");

        if (AccessibilityHelper.hasText(selectedPartnerId)) {
            // A partner id in the launching intent is resolved from the local cache and focused on
            // the first camera change.
            selectedPartner = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(selectedPartnerId);
        }

        if (AppState.getInstance().hasSavedPartners()) {
            partners = AppState.getInstance().getSavedPartners();
        }

        mapContainer = v.findViewById(R.id.replaceable_map_view);
        progressContainer = v.findViewById(R.id.container_progress);

        // Resumes the map view before showNoInternet or showMap switches which of the two views is
        // visible.
        mapContainer.resumeMap();

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNoInternet();
        } else {
            showMap();
        }

        return v;
    }
}

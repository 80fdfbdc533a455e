/*
 * Shows service partners as markers on a Google Map inside a fragment whose map area shrinks and
 * grows with a bottom sheet. onCreateView loads a preselected partner and any cached partners,
 * then either shows a no-internet view or configures the map asynchronously. The first camera
 * change unregisters its own listener and shows the selected or default partner alone;
 * showPartners can later replace the list. updateMarkers redraws markers, keeps the
 * marker-to-Place map in step and moves the camera. Info-window taps either return the chosen
 * partner code to the calling activity, open navigation, or hand the place to the listener.
 */
package de.daldazo.avacar.ui.service_partners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.PartnerLimits;
import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.LocationHelper;
import app.core.NetworkUtils;
import app.core.PermissionHelper;
import app.core.Place;
import core.ServicePartnerCache;
import app.core.TextHelper;
import app.core.TripRouteRenderer;
import app.core.VehicleStatus;

public class ServicePartnersMapFragment extends Fragment implements ServicePartnerListener {
	private static final String TAG = "KRHhOJCDaI";

	private GoogleMap googleMap;
	private View mapContainer;
	private FrameLayout progressContainer;
	private View mapLayoutContainer;
	/**
	 * Rebuilt together with the map's markers on every updateMarkers, so lookups by marker in the
	 * info window and its click handler find the drawn Place.
	 */
	private final Map<Marker, Place> markerPartners = new HashMap<>();
	private List<Place> partners = new ArrayList<>();
	private Place selectedPartner = null;
	private ServicePartnerListener listener;
	/**
	 * True after setServicePartner until hideProgress. It selects the zoomed single-marker layout,
	 * shows the navigation view in the info window and makes an info-window tap open navigation.
	 */
	boolean singlePartnerMode;
	/**
	 * Set from updateCamera on each redraw and cleared by a marker tap or setServicePartner; while
	 * true, bottom-sheet height changes also zoom the map.
	 */
	boolean markerClicked = false;
	/**
	 * Zoom levels per pixel of sheet height change: a 200 px change gives 0.4 levels.
	 */
	float zoomSensitivity = 0.002f;
	/**
	 * 0 means no height recorded yet, which suppresses the first zoom step.
	 */
	float lastSheetHeight = 0;

	public ServicePartnersMapFragment() {
	}

	/**
	 * Subtracts one zoom level from 16 per doubling of the distance in 500 m units, then
	 * truncates: 50000 m gives 50000/500 = 100 (integer division), log2(100) ≈ 6.64, so 16 − 6.64
	 * = 9.36 and zoom 9.
	 */
	private int zoomForDistance(int distanceInMeter) {
		int zoom = (int) (16 - Math.log(distanceInMeter / 500) / Math.log(2));
		return zoom;
	}

	private Marker addPartnerMarker(Place place) {
		LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
		Marker marker;
		// Anchored at the icon's center so the icon sits on the coordinate.
		marker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(getMarkerIcon(place)));
		markerPartners.put(marker, place);
		return marker;
	}

	private GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
		return new GoogleMap.InfoWindowAdapter() {

			// Returns a complete custom view, so the map draws no default frame and
			// getInfoContents is not consulted; the three text views get the place's street line,
			// region and title.
			@SuppressLint("SetTextI18n")
			@Override
			public View getInfoWindow(Marker marker) {
				Place place = markerPartners.get(marker);

				LayoutInflater i = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = i.inflate(R.layout.info_window_map_service_partner, null);

				VWTypeFaceTextView city = v.findViewById(R.id.tv_info_window_city);
				city.setText(place.formatStreetLine());
				VWTypeFaceTextView street = v.findViewById(R.id.tv_info_window_street);
				street.setText(place.getRegion());
				VWTypeFaceTextView name = v.findViewById(R.id.tv_info_window_name);
				name.setText(place.getTitle());
				View nav = v.findViewById(R.id.service_partner_nav);
				nav.setVisibility(singlePartnerMode ? View.VISIBLE : View.GONE);
				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		};
	}

	public static ServicePartnersMapFragment newInstance() {
		return new ServicePartnersMapFragment();
	}

	private void initMap(final SupportMapFragment map) {
		// Read once here and passed through to onInfoWindowClicked for each tap.
		final boolean SP_CONTACT_ACTIVE = getActivity().getIntent().getBooleanExtra("START_SERVICE_PARTNER_MASK", false);
		// The map arrives asynchronously, so googleMap stays null until this callback;
		// updateMarkers and onSheetHeightChanged skip map work until then.
		map.getMapAsync(googleMap -> {
			ServicePartnersMapFragment.this.googleMap = googleMap;
			if (ServicePartnersMapFragment.this.googleMap != null) {

				ServicePartnersMapFragment.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// The my-location layer is enabled only if fine or coarse location permission is
				// held; the built-in button and zoom controls stay hidden.
				boolean hasLocationPermission = PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION) || PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_COARSE);
				ServicePartnersMapFragment.this.googleMap.setMyLocationEnabled(hasLocationPermission);
				ServicePartnersMapFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				ServicePartnersMapFragment.this.googleMap.getUiSettings().setZoomControlsEnabled(false);
				ServicePartnersMapFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(true);

				// Fires on the first camera change; onCameraIdle removes this listener, so the
				// initial partner is placed once.
				ServicePartnersMapFragment.this.googleMap.setOnCameraChangeListener(s -> onCameraIdle());
				ServicePartnersMapFragment.this.googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
				// A marker tap stops sheet-driven zooming; returning false keeps the map's default
				// marker handling.
				ServicePartnersMapFragment.this.googleMap.setOnMarkerClickListener(marker -> {
					markerClicked = false;
					return false;
				});
				ServicePartnersMapFragment.this.googleMap.setOnInfoWindowClickListener(marker -> onInfoWindowClicked(marker, SP_CONTACT_ACTIVE));
			}
		});
	}

	private void onInfoWindowClicked(Marker marker, boolean startServicePartnerMask) {
		Place place = markerPartners.get(marker);

		// Three outcomes by priority. In contact mode the partner's code is returned as RESULT_OK
		// and the activity finishes, but only when a warning name extra is present. In
		// single-partner mode navigation opens. Otherwise the place goes to the listener, which
		// must have been set.
		final boolean SP_CONTACT_ACTIVE = getActivity().getIntent().getBooleanExtra("SP_CONTACT_ACTIVE", false);
		// Tracks the selection with code, title and street in value slots 9, 10 and 12 before any
		// branch.
		TaggingEvent event = new TaggingEvent(ServicePartnersFragment.class, "VWConnect_ServicePartnerSelect_Click");
		event.setValue(9, place.getCode());
		event.setValue(10, place.getTitle());
		event.setValue(12, place.getStreet());
		EnsightenTaggingUtil.track(event);
		if (SP_CONTACT_ACTIVE) {
			AppLog.error(TAG, "SP for the contacting selected!, will ask if user want to continue");
			String warningSPCode = getActivity().getIntent().getStringExtra("SP_CONTACT_WARNING_NAME");
			VehicleStatus status = (VehicleStatus) getActivity().getIntent().getSerializableExtra("WARNING_FOR_SERVICE_REMINDER");
			if (TextHelper.hasText(warningSPCode)) {
				Intent intent = new Intent();
				intent.putExtra("CHOSEN_SERVICE_PARTNER", place.getCode());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		} else if (singlePartnerMode) {
			//handle click only in single partner mode
			TripRouteRenderer.openNamedLocation(place, getContext());
		} else {
			listener.setServicePartner(place);
		}
	}

	/**
	 * Returns early when the fragment is not attached, since the location lookup and the marker
	 * icons need its activity and resources.
	 */
	private synchronized void updateMarkers(boolean updateCamera) {

		if (!isAdded()) {
			return;
		}

		//cut off at maximum number
		if (partners.size() > PartnerLimits.getMaxPartners()) {
			// subList keeps a view over the first PartnerLimits.getMaxPartners() entries; the rest
			// are not drawn.
			partners = partners.subList(0, PartnerLimits.getMaxPartners());
		}

		// The marker map is cleared even without a map, so it never points at stale markers.
		markerPartners.clear();
		markerClicked = updateCamera;
		if (googleMap != null) {

			googleMap.clear();
			int results = partners.size();

			// One partner in single-partner mode: center on it at zoom 15 and open its info window
			// right away.
			if (results == 1 && singlePartnerMode) {
				Place place = partners.get(0);
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(), place.getLongitude()), 15);
				googleMap.animateCamera(update);
				addPartnerMarker(place).showInfoWindow();
				//in case of normal mode paint all markers
			} else {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				int include = 0;
				for (int i = 0; i < results; i++) {
					Place place = partners.get(i);
					addPartnerMarker(place);
					builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
					include++;
				}

				// The user's location, when known, joins the bounds so that both the user and the
				// partners fit.
				LatLng own = LocationHelper.getCurrentLatLng(getActivity());
				if (own != null) {
					builder.include(own);
					include++;
				}
				// With a known location and no camera update requested, the view centers on the
				// user at zoomForDistance(50000), i.e. zoom 9, instead of fitting bounds.
				if (own != null && !updateCamera) {
					CameraUpdate update;
					update = CameraUpdateFactory.newLatLngZoom(own, zoomForDistance(50000));

					googleMap.moveCamera(update);
				} else {
					CameraUpdate update;
					// include counts the points added to the builder, so build() only runs with at
					// least one point; with no partners and no location the camera stays where it
					// is.
					if (include > 0) {
						if (own == null) {
							googleMap.setMyLocationEnabled(false);
						} else {
							if (PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION) || PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_COARSE)) {
								googleMap.setMyLocationEnabled(true);
							}
						}
						// Fits the bounds into a fixed 1080 x 400 px area with 10 px padding.
						update = CameraUpdateFactory.newLatLngBounds(builder.build(), 1080, 400, 10);
						googleMap.animateCamera(update);
					}
				}
			}
		}
	}

	/**
	 * Runs once: it unregisters itself, then shows the partner picked via the SELECTED_KVPS_ID
	 * extra or, without one, the cache's default partner.
	 */
	private void onCameraIdle() {
		googleMap.setOnCameraChangeListener(null);
		if (selectedPartner != null) {
			setServicePartner(selectedPartner);
		} else {
			setServicePartner(ServicePartnerCache.getInstance().getDefaultPartner());
		}
	}

	public BitmapDescriptor getMarkerIcon(Place place) {
		// A partner whose code equals the current car profile's label gets the favorite icon
		// scaled to 80% (e.g. 100 x 50 becomes 80 x 40); the full-size bitmap is recycled after
		// scaling.
		if (place.getCode().equals(CarProfileManager.getInstance().getCurrentProfile().getLabel())) {
			//favorite partner gets a scaled-down favorite icon
			Bitmap mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.service_fav_yes);
			int y = mapIcon.getHeight();
			Bitmap scaledMapIcon = Bitmap.createScaledBitmap(mapIcon, (int) (mapIcon.getWidth() * 0.8), (int) (y * 0.8), false);
			mapIcon.recycle();
			return BitmapDescriptorFactory.fromBitmap(scaledMapIcon);
		} else {
			return BitmapDescriptorFactory.fromResource(R.drawable.servicepartner_uebersicht_brand_icon);
		}
	}

	public void hideProgress() {
		// Also leaves single-partner mode; the visibility change is posted to the UI thread and
		// skipped when detached.
		singlePartnerMode = false;
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(() -> progressContainer.setVisibility(View.GONE));
	}

	protected int getMapLayoutHeight() {
		return mapLayoutContainer.getHeight();
	}

	public void onSheetHeightChanged(int height) {
		if (isAdded()) {
			// The map layout becomes the gap between map view and sheet plus the separator: map
			// 1600 px and sheet 600 px give 1000 px plus separator. When markerClicked, a sheet
			// change from 600 to 800 px zooms by (600 − 800) × 0.002 = −0.4, i.e. out;
			// lastSheetHeight only updates in that mode.
			float bottomSeparatorHeight = getResources().getDimension(R.dimen.bottomSheetSeparatorHeight);
			int mapViewHeight = mapContainer.getHeight();
			int sheetHeight = height;
			int diff = Math.abs(mapViewHeight - sheetHeight);
			ViewGroup.LayoutParams layoutParams = mapLayoutContainer.getLayoutParams();
			layoutParams.height = (int) (diff + bottomSeparatorHeight);
			mapLayoutContainer.setLayoutParams(layoutParams);
			mapLayoutContainer.invalidate();
			mapContainer.invalidate();
			if (isAdded()) {
				if (googleMap == null) {
					return;
				}
				if (markerClicked) {
					if (lastSheetHeight != 0 && lastSheetHeight != sheetHeight) {
						float zoom = lastSheetHeight - sheetHeight;
						zoom = zoom * zoomSensitivity;
						CameraUpdate mapChange = CameraUpdateFactory.zoomBy(zoom);
						googleMap.moveCamera(mapChange);
					}
					lastSheetHeight = sheetHeight;
				}
			}
		}
	}

	public void setListener(ServicePartnerListener listener) {
		this.listener = listener;
	}

	/**
	 * Must run after onCreateView, which sets progressContainer; the given list is kept by
	 * reference until updateMarkers cuts it to the partner limit.
	 */
	public void showPartners(List<Place> partners, boolean updateCamera) {
		this.partners = partners;
		updateMarkers(updateCamera);
		progressContainer.setVisibility(View.GONE);
	}

	@Override
	public void setServicePartner(Place place) {
		// Wraps the place in a one-element list and enters single-partner mode, so updateMarkers
		// takes the zoom-15 branch and opens the info window; updateCamera false also leaves
		// markerClicked false.
		List<Place> list = new ArrayList<>();
		list.add(place);
		singlePartnerMode = true;
		markerClicked = false;
		showPartners(list, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);

		progressContainer = view.findViewById(R.id.container_progress);

		// The preselected partner is looked up in the database directly during view creation.
		String selected = getActivity().getIntent().getStringExtra("SELECTED_KVPS_ID");
		if (TextHelper.hasText(selected)) {
			selectedPartner = AvaCarDatabase.requireInstance().servicePartnerDao().findById(selected);
		}

		if (ServicePartnerCache.getInstance().hasCachedPartners()) {
			partners = ServicePartnerCache.getInstance().getCachedPartners();
		}

		final SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.servicePartnersMap);
		mapContainer = view.findViewById(R.id.mapLayout);
		mapLayoutContainer = view.findViewById(R.id.servicePartnersMapLayout);
		// Without network the map is never initialized, so googleMap stays null and later
		// updateMarkers calls only clear the marker map.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			(view.findViewById(R.id.servicePartnerMapNoInternet)).setVisibility(View.VISIBLE);
			(view.findViewById(R.id.servicePartnersMapLayout)).setVisibility(View.INVISIBLE);
		} else {
			initMap(map);
			(view.findViewById(R.id.servicePartnerMapNoInternet)).setVisibility(View.INVISIBLE);
			(view.findViewById(R.id.servicePartnersMapLayout)).setVisibility(View.VISIBLE);
		}
		return view;
	}

}

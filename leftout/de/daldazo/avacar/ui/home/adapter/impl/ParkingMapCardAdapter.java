/*
 * Builds the single parking card of a home-screen pager from the current vehicle's stored
 * location, which is read from the database. The card shows the location's time as its headline
 * and the address as its subheadline. It has a map preview, a route button and a share button. The
 * map preview is either a cached snapshot or a live map whose snapshot is then cached and saved
 * back to the database. An address lookup started while building the card is cancelled in
 * onDestroy if it has not finished.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.ParkingMapView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import app.core.ActivityStyler;
import app.core.DialogBuilder;
import app.core.AppLog;
import app.core.CardPagerAdapter;
import app.core.CarProfileManager;
import app.core.DateUtils;
import app.core.NavigationCallback;
import app.core.HomeScreenFragment;
import app.core.HomeCardType;
import app.core.LocationInfo;
import app.core.MapLauncher;
import app.core.NetworkUtils;
import app.core.ParkAddressLoader;
import app.core.TripRouteRenderer;
import de.daldazo.avacar.model.car.Vehicle;

public class ParkingMapCardAdapter extends CardPagerAdapter {

	private final static String logTag = "bbtggStWPY";
	/**
	 * Set only when the card had coordinates but no address while online; stays null otherwise,
	 * which onDestroy checks.
	 */
	private ParkAddressLoader addressTask;
	private NavigationCallback navigator;

	public ParkingMapCardAdapter(NavigationCallback navigator)
	{
		this.navigator = navigator;
	}

	private View createCardView(final ViewGroup container)
	{
		final Context context = container.getContext();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View card = layoutInflater.inflate(R.layout.view_card_with_map, container, false);

		LocationInfo location = AvaCarDatabase.requireInstance().getSharedSqlStatement().locationFor(CarProfileManager.getInstance().getCurrentProfile());

		View textContainer = card.findViewById(R.id.container_text_content);
		textContainer.setVisibility(View.GONE);

		Button btnLeft = card.findViewById(R.id.btn_left);
		Button btnRight = card.findViewById(R.id.btn_right);
		String address = location.formatAddress(false);

		VWTypeFaceTextView tvSubheadline = card.findViewById(R.id.tv_header_subheadline);

		// Three outcomes for the subheadline: zero coordinates show the no-GPS text, an empty
		// address offline shows the not-loaded text, and an empty address online shows a loading
		// text while a loader runs on the app executor.
		boolean noGps = TripRouteRenderer.isZeroCoordinate(location.getLongitude(), location.getLatitude());
		if (noGps) {
			address = context.getString(R.string.address_loading_no_gps);
		} else if (address.isEmpty()){

			if(!NetworkUtils.isOnline(context))
			{
				address = context.getString(R.string.address_not_loaded);
			}
			else
			{
				addressTask =new ParkAddressLoader(location, tvSubheadline, context);
				addressTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), new Void[0]);

				address = context.getString(R.string.address_is_loading);
			}
		}

		tvSubheadline.setText(address);
		setupMap(card, location, noGps);
		// The location id is formatted as a time value, as hour:minute then day.month.year.
		String headline = DateUtils.formatWithPattern(location.getLocationId(), "HH:mm, dd.MM.yyyy");
		VWTypeFaceTextView tvHeadline = card.findViewById(R.id.tv_header_headline);
		tvHeadline.setText(headline);
		btnLeft.setText(R.string.route);
		btnRight.setText(R.string.share);

		btnLeft.setOnClickListener(new TrackingClickListener(HomeScreenFragment.class, "VWConnect_CTA_Click", "RouteToParkingSpotButton", "1") {
			@Override
			public void onClick(View v)
			{
				super.onClick(v);
				try
				{
					TripRouteRenderer.openWalkingNavigation(location, context);
				}
				catch (ActivityNotFoundException e)
				{
					AppLog.warn(logTag, "ActivityNotFoundException: Maps");
				}
			}
		});
		btnRight.setOnClickListener(new TrackingClickListener(HomeScreenFragment.class, "VWConnect_CTA_Click", "ShareParkingSpotButton", "1") {
			@Override
			public void onClick(View v)
			{
				// The address is read again at click time rather than reusing the value computed
				// when the card was built. The tracking call in super.onClick runs only when an
				// address exists.
				if (location.formatAddress(false).isEmpty())
				{
					AlertDialog.Builder builder = new DialogBuilder(context)
							.setTitle(context.getString(R.string.no_address))
							.setMessage(context.getString(R.string.address_not_loaded))
							.setIcon(R.drawable.menu_location)
							.setCancelable(false)
							.setPositiveButton("OK", (dialog, which) -> AppLog.error("Test", "OK"));
					builder.show();
				}
				else
				{
					super.onClick(v);
					MapLauncher.launchNavigation(context, location.getLongitude(), location.getLatitude());
				}
			}
		});
		ImageView cardIcon = card.findViewById(R.id.iv_header_logo);
		cardIcon.setImageResource(R.drawable.menu_location);
		return card;
	}

	private void setupMap(View card, LocationInfo location, boolean noGps)
	{
		Context context = card.getContext();
		// Maps must be initialized before a MapView or BitmapDescriptorFactory is used.
		MapsInitializer.initialize(context);

		ParkingMapView parkingMapView= card.findViewById(R.id.replaceable_map_view);

		MapView mapView = parkingMapView.getMapView();

		ViewParent parent = mapView.getParent();
		// Keeps the map's parent from taking over touch events aimed at the map.
		parent.requestDisallowInterceptTouchEvent(true);
		// A MapView only renders once the host forwards lifecycle calls, so onCreate and onResume
		// are called here by hand.
		mapView.onCreate(null);
		mapView.onResume();

		if (!noGps)
		{
			if (location.getMapSnapshot() != null)
			{
				// A blank cached snapshot and the icon are cleared, and setup runs again. On that
				// second call the snapshot is null, so it reaches the live-map branch and the
				// recursion stops after one level.
				if(ActivityStyler.isBlankBitmap(location.getMapSnapshot()))
				{
					// cached snapshot is blank: drop it and render the map again
					location.setMapSnapshot((Bitmap) null);
					location.setIcon((Bitmap) null);
					setupMap(card, location, noGps);
					return;
				}
				// Bitmap.copy gives the view a separate mutable ARGB_8888 bitmap, so the cached
				// one is not shown directly.
				parkingMapView.showSnapshot(location.getMapSnapshot().copy(Bitmap.Config.ARGB_8888, true), (view) -> startRoute(location, view.getContext()));
			}
			else
			{
				if(NetworkUtils.isOnline(context))
				{
					mapView.getMapAsync(googleMap ->
					{
						final LatLng latLng = new LatLng(location.getLongitude(), location.getLatitude());

						googleMap.clear();
						// Gestures are off, so the map acts as a fixed preview at zoom 15, and
						// taps go to the click listeners below.
						googleMap.getUiSettings().setAllGesturesEnabled(false);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F));
						googleMap.setOnMapClickListener(point -> {
							try
							{
								TripRouteRenderer.openWalkingNavigation(location, card.getContext());
							}
							catch (ActivityNotFoundException e)
							{
								AppLog.warn(logTag, "ActivityNotFoundException: Maps");
							}
						});
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.trips_end);
						MarkerOptions mo = new MarkerOptions();
						mo.position(latLng);
						// An anchor of 0.5, 0.5 centres the marker icon on the position instead of
						// pinning it at its bottom edge.
						mo.anchor(0.5F, 0.5F);
						mo.icon(icon);
						googleMap.addMarker(mo);
						googleMap.setOnMarkerClickListener(marker -> {
							startRoute(location, card.getContext());
							// Returning true consumes the marker click, so the map's default
							// marker behaviour does not also run.
							return true;
						});

						googleMap.setOnMapLoadedCallback(() ->
								googleMap.snapshot(bitmap ->
								{
									if(!ActivityStyler.isBlankBitmap(bitmap))
									{
										parkingMapView.showSnapshot(bitmap, (view) -> startRoute(location, view.getContext()));
										location.setMapSnapshot(bitmap);
										AvaCarDatabase.requireInstance().getSharedSqlStatement().saveLocation(location, false);
									}
									else
									{
										parkingMapView.showSnapshot(TripRouteRenderer.createErrorBitmapScaled(context, context.getResources().getString(R.string.no_internet), 2.0));
									}
								})
						);
					});
				}
				else
				{
					parkingMapView.showSnapshot(TripRouteRenderer.createErrorBitmapScaled(context, context.getResources().getString(R.string.no_internet),2.0));
				}
			}
		}
		else
		{
			parkingMapView.showSnapshot(TripRouteRenderer.createErrorBitmapScaled(context, context.getResources().getString(R.string.parking_no_gps),2.0));
		}
	}

	private void startRoute(LocationInfo location, Context context)
	{
		TripRouteRenderer.openWalkingNavigation(location, context);
	}

	@Override
	public int getCount()
	{
		// The adapter always holds exactly one page, the parking card.
		return 1;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// cancel(false) asks the task to stop without interrupting a running thread. It is skipped
		// when no task was started or it already finished.
		if (null != addressTask && addressTask.getStatus() !=  AsyncTask.Status.FINISHED) {
			addressTask.cancel(false);
		}
	}

	@Override
	public boolean hasSavedParkingSpot() {
		final Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
		// True only when there is a current vehicle and the database holds a location for it.
		return vehicle != null && AvaCarDatabase.requireInstance().getSharedSqlStatement().locationFor(vehicle) != null;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
	    View view = createCardView(container);
	    // Tapping anywhere on the card navigates to the parking screen.
	    view.setOnClickListener((v) -> navigator.onNavigate(HomeCardType.PARKING));

	    // container and views are inherited from CardPagerAdapter. The card is inserted at index 0
	    // and recorded in both before the data-set change is announced.
	    container.addView(view, 0);
	    this.container = container;
	    views.add(view);
	    notifyDataSetChanged();
        return view;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the page from the container only.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}

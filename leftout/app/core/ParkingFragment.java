/*
 * Shows where the current vehicle was last parked: the stored location's time, elapsed duration
 * and address, plus a map image. Each onResume rebuilds the screen through updateParkingView and
 * registers for trip events until onPause, and a paused trip triggers the same rebuild on the UI
 * thread. The map image is either the bitmap cached on the location or a live map snapshot taken
 * by RouteMapCallback. That callback writes the snapshot back to the location in the database so
 * later visits reuse it. Missing addresses are fetched in the background by ParkAddressLoader.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.Date;

public class ParkingFragment extends TrackedFragment implements TripTracker.TripListener
{
    private static final String TAG = "Z6aW4FuE8o";

    /**
     * Shared with RouteMapCallback, whose snapshot callback draws into it after the map loads;
     * reassigned on every updateParkingView.
     */
    private ImageView mapPlaceholder;

    private LinearLayout headerLayout;

    private RelativeLayout fragmentLayout;

    /**
     * Latest background address lookup, kept so onStart can cancel one still running.
     */
    private ParkAddressLoader addressTask;

    /**
     * Rebuilds the whole screen from the database each time it runs, so it must be safe to repeat;
     * view is the fragment's root view. With no current vehicle it stops after clearing the texts
     * and showing the map view.
     */
    private void updateParkingView(View view)
    {

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.parkingMap
        );

        // Default layout is live map shown and placeholder image hidden; the branches below switch
        // these when an image is used instead.
        mapFragment.getView().setVisibility(View.VISIBLE);
        mapPlaceholder = (ImageView) view.findViewById(R.id.parkingImage);
        mapPlaceholder.setVisibility(View.INVISIBLE);
        Button shareButton = (Button) view.findViewById(R.id.parkingShareButton);
        View navButton = view.findViewById(R.id.parkingRouteButton);
        TextView time = (TextView) view.findViewById(R.id.parkingTime);
        VWTypeFaceTextView address = (VWTypeFaceTextView) view.findViewById(R.id.parkingAddress);
        TextView duration = (TextView) view.findViewById(R.id.parkingDuration);

        // Clear state
        time.setText("");
        address.setText("");
        duration.setText("");

        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();

        if (vehicle != null)
        {
            // A null result means the vehicle has no saved parking spot, which selects the
            // empty-state branch below.
            final LocationInfo location = AvaCarDatabase.requireInstance().getLocationDao()
                    .findLocationByVehicle(vehicle);
            if (location != null)
            {
                shareButton.setVisibility(View.VISIBLE);
                navButton.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                address.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                view.findViewById(R.id.parkingTimeImage).setVisibility(View.VISIBLE);
                view.findViewById(R.id.parkingDurationImage).setVisibility(View.VISIBLE);
                view.findViewById(R.id.parkingAddressImage).setVisibility(View.VISIBLE);
                view.findViewById(R.id.parking_no_parking_text).setVisibility(View.INVISIBLE);
                // The location id is used as a millisecond timestamp: it is formatted as the
                // parking time and is the start of the duration measured up to now.
                time.setText(DateFormatUtils.formatDateWithPattern(location.getLocationId(), "HH:mm, dd.MM.yyyy"));
                duration.setText(DateFormatUtils.formatDurationLocalized(new Date(location.getLocationId()), new Date(),
                        getActivity()));
                shareButton.setOnClickListener(new TrackingClickListener(
                        ParkingFragment.class,
                        "VWConnect_CTA_Click",
                        "ShareParkingSpotButton",
                        null
                )
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Sharing needs a resolved address. An empty formatted address shows a
                        // non-cancelable notice instead of tracking the tap and handing the
                        // coordinates to MapLauncher, longitude first.
                        if (location.formatAddress(true).isEmpty())
                        {

                            new DialogBuilder(ParkingFragment.this.getActivity())
                                    .setTitle(getString(R.string.no_address))
                                    .setMessage(getString(R.string.address_not_loaded))
                                    .setIcon(R.drawable.menu_location)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.OK, (dialog, which) -> LogUtils.error("Test", "OK"))
                                    .show();

                        }
                        else
                        {
                            //Tracking
                            EnsightenTaggingUtil.track(event);

                            MapLauncher.launch(
                                    ParkingFragment.this.getActivity(),
                                    location.getLongitude(),
                                    location.getLatitude()
                            );
                        }
                    }
                });

                String label = location.formatAddress(true);
                // When zeroCoordinate accepts the pair, no map is attempted; a generated error
                // bitmap replaces the map and the address field shows the no-GPS text.
                if (TripRouteRenderer.zeroCoordinate(location.getLongitude(), location.getLatitude()))
                {
                    address.setText(getActivity().getString(R.string.address_loading_no_gps));
                    mapPlaceholder.setImageBitmap(TripRouteRenderer.createErrorBitmap(
                            getActivity().getBaseContext(),
                            getString(R.string.parking_no_gps))
                    );
                    mapFragment.getView().setVisibility(View.INVISIBLE);
                    mapPlaceholder.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Address not yet resolved: offline shows the not-loaded text, while online
                    // starts ParkAddressLoader on the app executor with the address view and shows
                    // a loading text meanwhile.
                    if (label.isEmpty())
                    {
                        if (!NetworkUtils.isNetworkAvailable(getActivity()))
                        {
                            label = getActivity().getString(R.string.address_not_loaded);
                        }
                        else
                        {
                            addressTask = new ParkAddressLoader(location, address, getActivity());
                            addressTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                            label = getActivity().getString(R.string.address_is_loading);
                        }
                    }
                    address.setText(label);
                    // A null icon means no snapshot has been cached yet, so a live map is rendered
                    // and snapshotted; otherwise the saved bitmap stands in for the map and a tap
                    // calls openInMaps.
                    if (location.getIcon() == null)
                    {
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        mapPlaceholder.setVisibility(View.INVISIBLE);
                        doMapSnapshot(mapFragment, mapPlaceholder, location, getActivity());
                    }
                    else
                    {
                        mapFragment.getView().setVisibility(View.INVISIBLE);
                        mapPlaceholder.setVisibility(View.VISIBLE);
                        mapPlaceholder.setImageBitmap(location.getIcon());
                        mapPlaceholder.setOnClickListener(view1 -> openInMaps(location));
                    }
                }
            }
            else
            {
                // Empty state: all parking details and actions are hidden and only the no-parking
                // message is shown.
                mapFragment.getView().setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
                navButton.setVisibility(View.INVISIBLE);
                headerLayout.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
                address.setVisibility(View.INVISIBLE);
                duration.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.parkingTimeImage).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.parkingDurationImage).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.parkingAddressImage).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.parking_no_parking_text).setVisibility(View.VISIBLE);
            }
            navButton.setOnClickListener(view1 -> openInMaps(location));
        }
    }

    /**
     * Without network, the map is hidden and an error bitmap drawn into imageView replaces it;
     * otherwise the map is requested asynchronously and RouteMapCallback finishes the work when it
     * is ready.
     */
    private void doMapSnapshot(SupportMapFragment mapFragment, ImageView imageView, LocationInfo location,
                               Context context)
    {
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
        {
            mapFragment.getView().setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(TripRouteRenderer.createErrorBitmap(context, context.getResources().getString(R.string.no_internet)));
        }
        else
        {
            mapFragment.getMapAsync(new RouteMapCallback(location));
        }
    }

    private void openInMaps(LocationInfo location)
    {
        TripRouteRenderer.openWalkingNavigation(location, getActivity());
    }

    /**
     * Runs from a delayed post, by which time the fragment may be detached or nothing may hold
     * focus, hence the isAdded and focus checks before asking the input manager.
     */
    private void hideKeyboard()
    {
        if (isAdded())
        {
            if (getActivity() != null && getActivity().getCurrentFocus() != null)
            {
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onTripStarted(Trip trip)
    {
    }

    @Override
    public void onTripUpdated(Trip trip)
    {
    }

    @Override
    public void onTripPaused(Trip trip)
    {
        // updateParkingView touches views, so the refresh is run on the UI thread; the listener is
        // registered only between onResume and onPause.
        getActivity().runOnUiThread(() -> updateParkingView(getView()));
    }

    @Override
    public void onTripResumed(Trip trip)
    {
    }

    @Override
    public void onTripFinished(Trip trip)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the static header is set up here; the parking data is filled in by
        // updateParkingView on each resume.
        View view = inflater.inflate(R.layout.fragment_parking, container, false);

        headerLayout = (LinearLayout) view.findViewById(R.id.headerParking);
        TextView headerHeadline = (TextView) headerLayout.findViewById(R.id.tv_header_headline);
        headerHeadline.setText(getResources().getString(R.string.last_parking));
        headerLayout.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);
        ImageView headerLogo = (ImageView) headerLayout.findViewById(R.id.iv_header_logo);
        headerLogo.setImageResource(R.drawable.menu_location);
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so paused trips stop refreshing a screen that
        // is no longer in front.
        TripTracker.getInstance().removeTripListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Handler handler = new Handler();
        //hide keyboard after a short delay
        handler.postDelayed(this::hideKeyboard, 300);
        // Refreshes on every resume so the duration and location reflect the current time and
        // database state; getView() is non-null here because onCreateView always returns an
        // inflated view.
        updateParkingView(getView());
        TripTracker.getInstance().addTripListener(this);

        logLifecycle("ParkingScreen");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Cancels an address lookup left over from an earlier visit before the screen is shown
        // again; cancel(false) does not interrupt background work already running.
        if(addressTask != null && addressTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            addressTask.cancel(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        fragmentLayout = (RelativeLayout) view.findViewById(R.id.parkingFragmentRelativeLayout);
    }

    /**
     * Centers a non-interactive map on the parked location, then snapshots it once tiles have
     * loaded and caches that image on the location.
     */
    private class RouteMapCallback implements OnMapReadyCallback
    {

        private final LocationInfo route;
        public RouteMapCallback(LocationInfo location)
        {
            route = location;
        }

        @Override
        public void onMapReady(final GoogleMap googleMap)
        {
            final LatLng latLng = new LatLng(route.getLatitude(), route.getLongitude());
            googleMap.clear();
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            // Zoom level 15 gives a street-level view around the spot; gestures are off so the map
            // acts as a static picture.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.trips_end);
            MarkerOptions mop = new MarkerOptions();
            mop.position(latLng);
            mop.icon(icon);
            // Anchor 0.5, 0.5 centers the icon on the position rather than placing its bottom edge
            // there.
            mop.anchor(0.5f, 0.5f);

            googleMap.addMarker(mop);

            // The snapshot waits for map load so the image contains rendered tiles; the bitmap
            // becomes the location's icon and is saved, which makes later updateParkingView calls
            // take the cached-image branch.
            googleMap.setOnMapLoadedCallback(() -> googleMap.snapshot(bitmap -> {
                mapPlaceholder.setImageBitmap(bitmap);
                mapPlaceholder.setOnClickListener(v -> openInMaps(route));
                route.setIcon(bitmap);
                AvaCarDatabase.requireInstance().getLocationDao().save(route, false);
            }));

            // Returning true consumes the marker tap, suppressing the map's default marker
            // handling, and opens navigation instead.
            googleMap.setOnMarkerClickListener(marker -> {
                openInMaps(route);
                return true;
            });
            googleMap.setOnMapClickListener(latLng1 -> openInMaps(route));
        }
    }
}

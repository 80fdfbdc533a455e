/*
 * Shows the active vehicle's saved parking spot: when it was parked, how long ago, its address,
 * and a map picture, with buttons to share the location or navigate to it. On each resume,
 * refreshParkingView loads the current vehicle's Parking from the database and shows either the
 * spot's details or a "no parking" text. The picture is either a bitmap already saved on the
 * Parking or a live Google map, which ParkingMapCallback renders, snapshots and writes back to the
 * spot so later refreshes reuse the bitmap. A missing address is fetched by a background
 * ParkingAddressLoader when the device is online. The fragment listens to TripTracker only between
 * onResume and onPause, and it redraws itself when a trip finishes.
 */
package de.daldazo.avacar.ui.parking;

import app.core.NetworkUtils;
import de.daldazo.avacar.model.car.Parking;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.Date;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.DialogBuilder;
import app.core.DateUtils;
import app.core.HomeFragment;
import app.core.MapFragmentManager;
import app.core.VwcLogger;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import app.core.MapLauncher;
import app.core.TripRouteMapper;
import app.core.PlacesService;
import app.core.ParkingAddressLoader;
import app.core.TripTracker;
import app.core.TripListener;

/**
 * Home screen fragment for the parking spot; as a TripListener it reacts only to onTripFinished,
 * and the other trip callbacks are empty.
 */
public class ParkingFragment extends HomeFragment implements TripListener {
    /**
     * Key under which MapFragmentManager holds this screen's map fragment; every map lookup and
     * the snapshot pause use it.
     */
    private static final String TAG = ParkingFragment.class.getSimpleName();
    /**
     * Last address lookup started by a refresh, kept so onStart can cancel one that has not
     * finished.
     */
    private ParkingAddressLoader addressLoader;
    /**
     * Looked up once in onCreateView because refreshParkingView shows or hides the header with the
     * other details.
     */
    private LinearLayout headerLayout;
    /**
     * Shows a saved snapshot or an error bitmap in place of the live map; it is looked up again on
     * every refresh, and the snapshot callback writes into it.
     */
    private ImageView parkingImage;

    /**
     * Bound to one Parking: it draws that spot on the live map, stores a static snapshot of it,
     * and sends every tap to navigation.
     */
    private class ParkingMapCallback implements OnMapReadyCallback {
        private final Parking spot;

        public ParkingMapCallback(Parking spot) {
            this.spot = spot;
        }

        @Override
        public void onMapReady(final GoogleMap map) {
            final LatLng latLng = new LatLng(this.spot.getLatitude(), this.spot.getLongitude());
            // Drops markers left from an earlier draw, then disables gestures so the map acts as a
            // fixed preview.
            map.clear();
            map.getUiSettings().setAllGesturesEnabled(false);
            // Zoom 15 centres the camera on the spot at street level.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            PlacesService.INSTANCE.applyMapStyle(map);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_end_generic);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(icon);
            // Anchor (0.5, 0.5) puts the icon's centre, not its bottom edge, on the coordinate.
            markerOptions.anchor(0.5f, 0.5f);
            map.addMarker(markerOptions);
            // Once the map is loaded, a snapshot replaces the live map and is stored with the parking spot
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                public void onMapLoaded() {
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        public void onSnapshotReady(Bitmap snapshot) {
                            // The click listener is attached only once a snapshot exists, so
                            // tapping the picture opens navigation to the same spot.
                            parkingImage.setImageBitmap(snapshot);
                            parkingImage.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    ParkingMapCallback.this.onSnapshotClick(view);
                                }
                            });
                            spot.setMap(snapshot);
                            // With the bitmap saved in the record, the next refresh finds getMap()
                            // non-null and takes the saved-bitmap branch without loading the live
                            // map.
                            AvaCarDatabase.getInstance().getChargingDao().update(spot);
                            // The live map is no longer needed after the snapshot, so it is paused
                            // under this screen's tag.
                            MapFragmentManager.pauseMapReadyIfAdded(ParkingFragment.TAG);
                        }
                    });
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                // Returning true consumes the tap, so the map's default marker handling does not
                // run in addition to navigation.
                public boolean onMarkerClick(Marker marker) {
                    return ParkingMapCallback.this.onMarkerClick(marker);
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                public void onMapClick(LatLng point) {
                    ParkingMapCallback.this.onMapClick(point);
                }
            });
        }

        /**
         * Marker, map and snapshot taps all lead to the same navigation call for this spot.
         */
        private boolean onMarkerClick(Marker marker) {
            ParkingFragment.this.openNavigation(this.spot);
            return true;
        }

        private void onMapClick(LatLng point) {
            ParkingFragment.this.openNavigation(this.spot);
        }

        private void onSnapshotClick(View v) {
            ParkingFragment.this.openNavigation(this.spot);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_parking, container, false);
        this.headerLayout = (LinearLayout) view.findViewById(R.id.headerParking);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so trip events do not refresh the screen while it is
        // paused.
        TripTracker.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard 300 ms after resume; new Handler() posts to the looper of the
        // thread running onResume.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ParkingFragment.this.hideKeyboardLater();
            }
        }, 300L);
        // The screen is drawn before the fragment registers for trip events.
        refreshParkingView(getView());
        TripTracker.INSTANCE.addListener(this);
        onTitleChanged("ParkingScreen");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks an unfinished address lookup to cancel, with false as the argument; a missing or
        // finished loader is left alone.
        if (this.addressLoader != null && this.addressLoader.getStatus() != BackgroundTask.Status.FINISHED) {
            this.addressLoader.cancel(false);
        }
    }

    /**
     * Rebuilds the whole screen from the database; the texts are cleared first so values from an
     * earlier spot never remain when fields stay hidden or empty.
     */
    private void refreshParkingView(View view) {
        // Binds this screen's map fragment to the parkingMap container and makes it visible (0)
        // before the branches below decide between map and image.
        MapFragmentManager.INSTANCE.setActiveMapFragmentById(TAG, getChildFragmentManager(), R.id.parkingMap);
        MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(0);
        this.parkingImage = (ImageView) view.findViewById(R.id.parkingImage);
        // 4 is INVISIBLE: the image keeps its layout space but stays hidden until a branch shows a
        // bitmap.
        this.parkingImage.setVisibility(4);
        Button shareButton = (Button) view.findViewById(R.id.parkingShareButton);
        final View navigationButton = view.findViewById(R.id.parkingRouteButton);
        TextView timeText = (TextView) view.findViewById(R.id.parkingTime);
        VWTypeFaceTextView addressText = (VWTypeFaceTextView) view.findViewById(R.id.parkingAddress);
        TextView durationText = (TextView) view.findViewById(R.id.parkingDuration);
        timeText.setText("");
        addressText.setText("");
        durationText.setText("");
        ActiveVehicleManager vehicleManager = ActiveVehicleManager.instance;
        // With no current vehicle the method stops here, leaving the texts empty and no click
        // listeners set.
        if (ActiveVehicleManager.ensureCurrentVehicle() != null) {
            final Parking parking = loadParkingSpot();
            if (parking != null) {
                // 0 is VISIBLE: a saved spot shows all detail rows and hides the no-parking text.
                shareButton.setVisibility(0);
                navigationButton.setVisibility(0);
                this.headerLayout.setVisibility(0);
                timeText.setVisibility(0);
                addressText.setVisibility(0);
                durationText.setVisibility(0);
                view.findViewById(R.id.parkingTimeImage).setVisibility(0);
                view.findViewById(R.id.parkingDurationImage).setVisibility(0);
                view.findViewById(R.id.parkingAddressImage).setVisibility(0);
                view.findViewById(R.id.parking_no_parking_text).setVisibility(4);
                // The pattern puts the time first (hour:minute), then day.month.year.
                timeText.setText(DateUtils.INSTANCE.formatWithPattern(parking.getTimestamp(), "HH:mm, dd.MM.yyyy"));
                // The duration runs from the parking timestamp to the current time, and DateUtils
                // formats it using the activity.
                durationText.setText(DateUtils.formatTimeSpan(new Date(parking.getTimestamp()), new Date(), getActivity()));
                shareButton.setOnClickListener(new TrackingClickListener(ParkingFragment.class, "VWConnect_CTA_Click", "ShareParkingSpotButton", null) {
                    @Override
                    public void onClick(View view) {
                        // Sharing needs a formatted address; without one, a non-cancelable dialog
                        // explains that the address is not loaded, and its OK button only logs.
                        if (parking.formatAddress(true).isEmpty()) {
                            new DialogBuilder(ParkingFragment.this.getActivity()).setTitle(ParkingFragment.this.getString(R.string.no_address)).setMessage(ParkingFragment.this.getString(R.string.address_not_loaded)).setIcon(R.drawable.menu_location).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    VwcLogger.debug("Test", "OK");
                                }
                            }).show();
                        } else {
                            // Records the tracking event, then shares the coordinates, not the
                            // address text.
                            EnsightenTaggingUtil.track(event);
                            MapLauncher.shareLocation(ParkingFragment.this.getActivity(), parking.getLatitude(), parking.getLongitude());
                        }
                    }
                });
                String address = parking.formatAddress(true);
                // Without a GPS fix there is nothing to map: the address row shows a no-GPS text
                // and the image shows an error bitmap in place of the map.
                if (TripRouteMapper.isNullLocation(parking.getLatitude(), parking.getLongitude())) {
                    addressText.setText(getActivity().getString(R.string.address_loading_no_gps));
                    this.parkingImage.setImageBitmap(TripRouteMapper.createErrorBitmap(getActivity().getBaseContext(), getString(R.string.parking_no_gps)));
                    MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(4);
                    this.parkingImage.setVisibility(0);
                } else {
                    // An empty address starts a background lookup when online; the loader gets
                    // addressText to fill in later, and a loading text shows meanwhile. Offline, a
                    // not-loaded text is shown.
                    if (address.isEmpty()) {
                        if (NetworkUtils.isOnline(getActivity())) {
                            this.addressLoader = new ParkingAddressLoader(parking, addressText, getActivity());
                            this.addressLoader.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), new Void[0]);
                            address = getActivity().getString(R.string.address_is_loading);
                        } else {
                            address = getActivity().getString(R.string.address_not_loaded);
                        }
                    }
                    addressText.setText(address);
                    // With no saved snapshot, the live map is shown and drawn; ParkingMapCallback
                    // later stores its snapshot on the spot.
                    if (parking.getMap() == null) {
                        MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(0);
                        this.parkingImage.setVisibility(4);
                        showParkingMap(this.parkingImage, parking, getActivity());
                        showParkingMap(this.parkingImage, parking, getActivity());
                    } else {
                        // A saved snapshot is shown directly with the map hidden, and tapping it
                        // opens navigation.
                        MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(4);
                        this.parkingImage.setVisibility(0);
                        this.parkingImage.setImageBitmap(parking.getMap());
                        this.parkingImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                ParkingFragment.this.onParkingImageClick(parking, view);
                            }
                        });
                    }
                }
            } else {
                // No saved spot: every detail, the map and both buttons are hidden, and only the
                // no-parking text shows.
                MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(4);
                shareButton.setVisibility(4);
                navigationButton.setVisibility(4);
                this.headerLayout.setVisibility(4);
                shareButton.setVisibility(4);
                timeText.setVisibility(4);
                addressText.setVisibility(4);
                durationText.setVisibility(4);
                view.findViewById(R.id.parkingTimeImage).setVisibility(4);
                view.findViewById(R.id.parkingDurationImage).setVisibility(4);
                view.findViewById(R.id.parkingAddressImage).setVisibility(4);
                view.findViewById(R.id.parking_no_parking_text).setVisibility(0);
            }
            // Set after both branches, so the route button uses whatever loadParkingSpot returned.
            navigationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ParkingFragment.this.onRouteButtonClick(parking, v);
                }
            });
        }
    }

    private void showParkingMap(ImageView parkingImage, Parking parking, Context context) {
        // Online, the map is loaded asynchronously and the return skips the offline fallback;
        // offline, the map is hidden and a no-internet bitmap is shown.
        if (NetworkUtils.isOnline(getActivity())) {
            ((SupportMapFragment) MapFragmentManager.INSTANCE.getMapFragment(TAG)).getMapAsync(new ParkingMapCallback(parking));
            return;
        }
        MapFragmentManager.INSTANCE.getMapFragment(TAG).getView().setVisibility(4);
        parkingImage.setVisibility(0);
        parkingImage.setImageBitmap(TripRouteMapper.createErrorBitmap(context, context.getResources().getString(R.string.no_internet)));
    }

    /**
     * Returns null when there is no current vehicle; otherwise it returns the DAO's parking entry
     * for that vehicle, and refreshParkingView treats null as no saved spot.
     */
    private Parking loadParkingSpot() {
        ActiveVehicleManager vehicleManager = ActiveVehicleManager.instance;
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        if (vehicle == null) {
            return null;
        }
        return AvaCarDatabase.getInstance().getChargingDao().getParking(vehicle);
    }

    /**
     * Redraws from the fragment's current root view; onTripFinished uses it.
     */
    private void refreshView() {
        refreshParkingView(getView());
    }

    /**
     * All navigation entry points on this screen go through here to TripRouteMapper with the
     * hosting activity.
     */
    private void openNavigation(Parking parking) {
        TripRouteMapper.openNavigation(parking, getActivity());
    }

    private void hideKeyboard() {
        // The window token comes from the focused view, so the call needs an attached fragment, an
        // activity and a focused view; "input_method" is the input method service name.
        if (isAdded() && getActivity() != null && getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void onParkingImageClick(Parking parking, View v) {
        openNavigation(parking);
    }

    private void onRouteButtonClick(Parking parking, View v) {
        openNavigation(parking);
    }

    @Override
    public void onTripFinished(Trip trip) {
        // runOnUiThread makes the redraw run on the UI thread, where view changes must happen,
        // whichever thread delivers the event.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ParkingFragment.this.refreshView();
            }
        });
    }

    /**
     * Only a finished trip changes the shown spot here, so this and the other trip callbacks below
     * do nothing.
     */
    @Override
    public void onTripStarted(Trip trip) {
    }

    @Override
    public void onParkingSaved(Trip trip, Parking spot) {
    }

    @Override
    public void onTripPaused(Trip trip) {
    }

    @Override
    public void onTripSaved(Trip trip) {
    }

    @Override
    public void onTripUpdated(Trip trip) {
    }

    /**
     * Called from the delayed Runnable posted in onResume.
     */
    private void hideKeyboardLater() {
        hideKeyboard();
    }
}

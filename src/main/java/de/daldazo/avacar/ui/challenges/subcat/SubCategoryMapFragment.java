/*
 * Displays challenges as markers on a Google map inside a view that can swap the map for an error
 * image, and animates each marker with a cycling set of pulse bitmaps. onCreateView shows that
 * placeholder when the network is down, otherwise requests the map asynchronously, and onMapReady
 * wires the camera, marker-click and info-window listeners. Challenges arrive either through
 * showChallenges or through setPendingChallenges, which are drawn on the first camera change.
 * Drawing fills the shared marker-to-challenge map that the animator, click handlers and info
 * window all read, and starts one infinite animator that onDestroyView, onDestroy and onDetach
 * cancel.
 */
package de.daldazo.avacar.ui.challenges.subcat;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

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

import de.daldazo.avacar.ui.views.ReplaceableMapView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.ChallengeSimpleDialog;
import app.core.LocationHelper;
import app.core.PlacesService;
import app.core.NetworkUtils;
import app.core.PulseFrameFactory;
import app.core.TextHelper;
import app.core.TripRouteMapper;

/**
 * Shows a map with challenges on the marked positions, each marker animated with a pulsing circular background.
 */
public class SubCategoryMapFragment extends Fragment {

    /**
     * Progress overlay, hidden as soon as the view is created.
     */
    private FrameLayout progressContainer;

    private ReplaceableMapView replaceableMap;
    private GoogleMap googleMap;
    /**
     * Pulse frames per challenge: completed challenges get frames built from their own icon, the
     * others share defaultPulseFrames. Null until the first startPulseAnimation.
     */
    private Map<Challenge, List<Bitmap>> challengePulseFrames;
    /**
     * Links each marker added by showChallengeMarkers to its challenge. It is cleared on every
     * redraw and read by the animator, the click handlers and the info window adapter.
     */
    private final Map<Marker, Challenge> markerChallenges = new HashMap<>();
    /**
     * Held until the first camera change, when refreshPendingMarkers draws it.
     */
    private List<Challenge> pendingChallenges;
    /**
     * Null while no animation runs; a non-null value stops startPulseAnimation from creating a
     * second animator.
     */
    private ValueAnimator pulseAnimator;
    List<Bitmap> defaultPulseFrames;
    /**
     * Frames per pulse cycle; the animator counts 0..pulseFrameCount - 1, so every index fits a
     * list built with this count.
     */
    int pulseFrameCount = 24;

    private void openChallengeDetails(Marker marker) {
        // Looks up the challenge bound to the marker and passes it with the context to
        // TripRouteMapper.openPointInMaps.
        TripRouteMapper.openPointInMaps(markerChallenges.get(marker), getContext());
    }

    private GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            public View getInfoContents(Marker marker) {
                // The map uses this only when getInfoWindow returns null, so the custom window
                // below replaces the whole info window.
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                final Challenge challenge = markerChallenges.get(marker);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh view is inflated for each call, with no parent, and returned as the
                // complete window.
                View view = inflater.inflate(R.layout.info_window_map_challenge, null);

                VWTypeFaceTextView name, street, cityLine;
                name = (VWTypeFaceTextView) view.findViewById(R.id.tv_info_window_name);
                street = (VWTypeFaceTextView) view.findViewById(R.id.tv_info_window_street);
                cityLine = (VWTypeFaceTextView) view.findViewById(R.id.tv_info_window_city);

                name.setText(challenge.resolveName());

                // Rows without text are set to GONE rather than left empty, so the window
                // collapses to the lines that have content.
                if (TextHelper.hasText(challenge.getDescription())) {
                    street.setText(challenge.getDescription());
                } else {
                    street.setVisibility(View.GONE);
                }

                if (TextHelper.hasText(challenge.getCity())) {
                    cityLine.setText(challenge.getCity());
                } else {
                    cityLine.setVisibility(View.GONE);
                }
                return view;
            }
        };
    }

    private void refreshPendingMarkers() {
        // The listener is removed first, so the camera move that showChallengeMarkers animates
        // does not call back here; pending challenges are drawn once.
        googleMap.setOnCameraChangeListener(null);
        showChallengeMarkers(pendingChallenges);
    }

    private List<Bitmap> createPulseFrames(int markerIcon, int color) {
        List<Bitmap> bitmaps = new ArrayList<>(pulseFrameCount);

        // Dimensions come back already converted to pixels for the current screen density.
        float pulseSize = getResources().getDimension(R.dimen.subcategory_challenge_overview_pulse_size);
        float strokeWidth = getResources().getDimension(R.dimen.subcategory_challenge_overview_pulse_stroke_thickness);
        float gap = getResources().getDimension(R.dimen.subcategory_challenge_overview_pulse_stroke_gap);

        // The icon is decoded once and passed into every frame.
        Bitmap marker = android.graphics.BitmapFactory.decodeResource(getResources(), markerIcon);

        for (int i = 0; i < pulseFrameCount; i++) {
            // Index i and the total count are the only per-frame inputs, so any difference between
            // the bitmaps comes from these two values.
            Bitmap pulseFrame = PulseFrameFactory.createFrame(pulseSize, strokeWidth, gap, i, pulseFrameCount, marker, color);
            bitmaps.add(pulseFrame);
        }
        return bitmaps;
    }

    private void showMapView() {
        // INVISIBLE keeps the image's layout space; onMapReady runs later, once the map is loaded.
        replaceableMap.getMapView().setVisibility(View.VISIBLE);
        replaceableMap.getImageView().setVisibility(View.INVISIBLE);
        replaceableMap.getMapView().getMapAsync(SubCategoryMapFragment.this::onMapReady);
    }

    private void updatePulseFrame(ValueAnimator animation) {
        // The animator was built with ofInt(0, pulseFrameCount - 1), so the value is an Integer
        // from 0 to 23 that indexes each 24-bitmap list directly.
        int frameIndex = (int) animation.getAnimatedValue();
        for (Map.Entry<Marker, Challenge> entry : markerChallenges.entrySet()) {
            Marker marker = entry.getKey();
            Challenge challenge = entry.getValue();
            if (marker == null) {
                continue;
            }
            List<Bitmap> bitmaps = challengePulseFrames.get(challenge);
            // A challenge with no frame list here pulses with the default frames.
            if (bitmaps == null || bitmaps.isEmpty()) {
                bitmaps = defaultPulseFrames;
            }
            // A new descriptor is built from the bitmap on each tick and replaces the marker's
            // current icon.
            BitmapDescriptor pulsingFrame = BitmapDescriptorFactory.fromBitmap(bitmaps.get(frameIndex));
            entry.getKey().setIcon(pulsingFrame);
        }
    }

    /**
     * Rebuilds every marker from scratch: the marker map and the map's overlays are cleared, then
     * one marker is added per challenge. It returns early when the fragment is not attached.
     */
    private synchronized void showChallengeMarkers(List<Challenge> mapPoints) {
        if (!isAdded()) {
            return;
        }
        markerChallenges.clear();
        // Before onMapReady the map is null; markers are then only cleared, and the animator still
        // starts with nothing to update.
        if (googleMap != null) {
            googleMap.clear();
            int challengesSize = mapPoints.size();
            // A single point uses a fixed zoom of 10 around it instead of fitting bounds to one
            // position.
            if (challengesSize == 1) {
                LatLng loation = new LatLng(mapPoints.get(0).getLatitude(), mapPoints.get(0).getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(loation, 10);
                googleMap.animateCamera(cameraUpdate);
                Marker marker = googleMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F).position(loation));
                // The transparent icon holds the marker's place until the next animator tick sets
                // a pulse frame.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_marker));
                markerChallenges.put(marker, mapPoints.get(0));
            } else {
                // Collects every location so the camera can fit all markers in one view.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < challengesSize; i++) {
                    Challenge challenge = mapPoints.get(i);
                    LatLng location = new LatLng(challenge.getLatitude(), challenge.getLongitude());
                    Marker marker = googleMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F)
                            .position(location));
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_marker));
                    markerChallenges.put(marker, challenge);
                    builder.include(location);
                    markerChallenges.put(marker, challenge);
                }

                // The my-location layer is shown only when a current position is known.
                if (LocationHelper.getCurrentLatLng(getActivity()) == null) {
                    googleMap.setMyLocationEnabled(false);
                } else {
                    googleMap.setMyLocationEnabled(true);
                }

                // Both sizes are 90% of the view in integer pixels; a 1000 px wide view gives 1000
                // - 100 = 900. The final 10 is the padding in pixels around the bounds.
                int mapWidth = replaceableMap.getWidth() - replaceableMap.getWidth() / 10;
                int padding = replaceableMap.getHeight() - replaceableMap.getHeight() / 10;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), mapWidth,
                        padding, 10);
                googleMap.animateCamera(cameraUpdate);
            }
        }
        // Reached in both branches, and also when no map exists yet.
        startPulseAnimation();
    }

    private void showNoInternet() {
        replaceableMap.getMapView().setVisibility(View.INVISIBLE);
        replaceableMap.getImageView().setVisibility(View.VISIBLE);
        String connectionFailed = getContext().getString(R.string.no_internet);
        // The message is rendered into a bitmap and shown in the image view in place of the map.
        replaceableMap.setMapImage(TripRouteMapper.createErrorBitmap(getContext(), connectionFailed), null);
    }

    /**
     * Creates bitmaps for map markers when needed, then animates them using {@link ValueAnimator}.
     */
    private void startPulseAnimation() {
        // Frame lists are built from the current markers and rebuilt whenever a marker's challenge
        // has none; otherwise later calls reuse them.
        if (challengePulseFrames == null || !challengePulseFrames.keySet().containsAll(markerChallenges.values())) {
            // A full rebuild drops frames of challenges no longer shown and recreates the default
            // frames as well.
            challengePulseFrames = new HashMap<>();
            defaultPulseFrames = createPulseFrames(R.drawable.mychallenges_tour_open_card, Color.WHITE);

            for (Map.Entry<Marker, Challenge> entry : markerChallenges.entrySet()) {
                Challenge challenge = entry.getValue();
                // Completed challenges pulse with their own icon in the exploration colour; every
                // other challenge maps to the same defaultPulseFrames list.
                if (challenge.isCompleted()) {
                    List<Bitmap> frames = createPulseFrames(ChallengeRepository.instance.getChallengeIconResId(challenge),
                            getResources().getColor(R.color.vwChallenge_category_exploration));
                    challengePulseFrames.put(challenge, frames);
                } else {
                    challengePulseFrames.put(challenge, defaultPulseFrames);
                }
            }
        }

        // Later calls only refresh frames; the running animator reads the new markerChallenges on
        // its next tick.
        if (pulseAnimator == null) {
            // Linear 0..23 over 2000 ms, repeating without end, so the pulse cycles every two
            // seconds until stopPulseAnimation cancels it.
            pulseAnimator = ValueAnimator.ofInt(0, pulseFrameCount - 1);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setDuration(2000);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.addUpdateListener(SubCategoryMapFragment.this::updatePulseFrame);
            pulseAnimator.start();
        }
    }

    private boolean onMarkerClicked(Marker marker) {
        ChallengeSimpleDialog dialog;

        // Completed challenges open the dialog through newInstance with the argument 2, unlocked
        // ones through newForChallenge. Locked ones return false, which leaves the click to the
        // map's default handling.
        Challenge challenge = markerChallenges.get(marker);
        if (challenge.isCompleted()) {
            dialog = ChallengeSimpleDialog.newInstance(challenge.getId(), 2);
        } else if (!challenge.isLocked()) {
            dialog = ChallengeSimpleDialog.newForChallenge(challenge.getId());
        } else {
            return false;
        }

        dialog.show(getActivity().getSupportFragmentManager(), "");
        // Returning true consumes the click, so the map neither moves the camera nor opens the
        // info window.
        return true;
    }

    private void onCameraChanged(CameraPosition cameraPosition) {
        // Runs only on the first camera change, because refreshPendingMarkers removes this
        // listener.
        refreshPendingMarkers();
    }

    private void onMapReady(GoogleMap googleMap) {
        // Stored even when null; the check below guards only the setup.
        this.googleMap = googleMap;
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Turned on here; showChallengeMarkers may turn it off again for several points when
            // no position is known.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            // pendingChallenges must be set before the first camera change, since
            // showChallengeMarkers reads its size.
            googleMap.setOnCameraChangeListener(SubCategoryMapFragment.this::onCameraChanged);
            googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
            googleMap.setOnMarkerClickListener(SubCategoryMapFragment.this::onMarkerClicked);
            googleMap.setOnInfoWindowClickListener(SubCategoryMapFragment.this::onInfoWindowClicked);
            PlacesService.INSTANCE.applyMapStyle(googleMap);
        }
    }

    private void onInfoWindowClicked(Marker marker) {
        openChallengeDetails(marker);
    }

    private void stopPulseAnimation() {
        if (pulseAnimator != null) {
            // Cancelled and cleared so the next startPulseAnimation builds a new animator.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    public void showChallenges(List<Challenge> challenges) {
        // Draws the list directly, without going through pendingChallenges.
        showChallengeMarkers(challenges);
    }

    /**
     * Sets the map height to the distance between the view height and the given value, plus the separator height.
     *
     * @param bottomSheet bottom sheet height.
     */
    public void adjustMapHeight(int bottomSheet) {
        // getResources and getView need an attached fragment with a view.
        if (!isAdded()) {
            return;
        }
        float height = getResources().getDimension(R.dimen.bottomSheetSeparatorHeight);
        // Example: a view height of 1800, a bottom sheet of 600 and a separator of 24 give
        // abs(1800 - 600) + 24 = 1224. The abs keeps the result positive when the sheet is taller
        // than the view.
        int mapHeight = (int) (Math.abs(getView().getHeight() - bottomSheet) + height);
        ViewGroup.LayoutParams params = replaceableMap.getLayoutParams();
        params.height = mapHeight;
        // The params are assigned again so the new height triggers a layout pass.
        replaceableMap.setLayoutParams(params);
        replaceableMap.invalidate();
    }

    /**
     * Sets the challenges that are shown once the map camera first changes.
     *
     * @param challenges challenges to show
     */
    public void setPendingChallenges(List<Challenge> challenges) {
        // Only stored; onCameraChanged draws it once through refreshPendingMarkers.
        this.pendingChallenges = challenges;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_map_with_placeholder, container, false);
        replaceableMap = (ReplaceableMapView) view.findViewById(R.id.replaceable_map_view);
        progressContainer = (FrameLayout) view.findViewById(R.id.container_progress);

        progressContainer.setVisibility(View.GONE);
        // The map is resumed before choosing between the map and the no-internet placeholder.
        replaceableMap.resumeMap();
        // first check for internet. If no internet is there, we show placeholder with message
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNoInternet();
        } else {
            showMapView();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The animator stops first, so no tick calls setIcon on markers of a map that is being
        // destroyed.
        stopPulseAnimation();
        // The placeholder (setMapImage) has already destroyed the map view and left it null.
        if (replaceableMap.getMapView() != null) {
            replaceableMap.getMapView().onPause();
            replaceableMap.getMapView().onDestroy();
        }
        // With the reference gone, a later showChallengeMarkers skips all map work.
        googleMap = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeated stops have no effect, since stopPulseAnimation checks for null first.
        stopPulseAnimation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopPulseAnimation();
    }
}

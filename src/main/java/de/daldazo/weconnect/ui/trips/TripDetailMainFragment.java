/*
 * Shows one trip as a map with a draggable anchored bottom sheet above it that holds the score and
 * a child detail fragment with tiles and addresses. The trip comes from the navigation arguments
 * or the shared view model, or is created fresh in editing mode. The bottom-sheet callback, the
 * layout listeners and the map callbacks all funnel into a few shared fields: slideOffset,
 * mapMode, layoutReady and the cached route bounds. These fields decide the sheet height, the map
 * padding and camera, and whether the add-tiles button shows. Toolbar actions handle notes,
 * sharing and editing, and isActive saves, discards or exits map mode.
 */
package de.daldazo.weconnect.ui.trips;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.service_partners.helper.AnchorBottomSheetBehavior;
import de.daldazo.avacar.ui.trips.TripNotesActivity;
import de.daldazo.avacar.ui.trips.TripView;
import de.daldazo.avacar.ui.trips.newdetail.TripDetailFragment;
import de.daldazo.avacar.ui.trips.newdetail.TripTilesAdapter;
import de.daldazo.avacar.ui.trips.provalues.TripParametersActivity;
import de.daldazo.avacar.ui.views.SmoothDrivingMapView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.ActivityListener;
import app.core.SmoothDriveMeasurementDao;
import app.core.AdditionalUrlDao;
import app.core.CarUpdateListener;
import app.core.DialogBuilder;
import app.core.FancyDialogBuilder;
import app.core.HomeFragment;
import app.core.KeyboardUtils;
import app.core.LoadException;
import app.core.VwcLogger;
import app.core.ViewTransitions;
import androidx.navigation.Navigation;
import app.core.NetworkUtils;
import app.core.PermissionHelper;
import app.core.PlacesService;
import app.core.PreferenceStore;
import app.core.RefreshingObserver;
import app.core.AccessibilityHelper;
import app.core.ScreenMetrics;
import app.core.SheetOffsetCalculator;
import app.core.SmoothDriveMeasurement;
import app.core.SnapCallback;
import app.core.SocialMediaUtil;
import app.core.TripDao;
import app.core.TripDetailFragmentArgs;
import app.core.AddressChangeListener;
import app.core.TripMapBinder;
import app.core.TripRouteMapper;
import app.core.TripTracker;
import app.core.SharedTripViewModel;
import app.core.VehicleDataHub;

/**
 * Listens to backups, vehicle updates, tile and address changes and map load hints. Each callback
 * ends by refreshing either the share action or the map and sheet layout.
 */
public class TripDetailMainFragment extends HomeFragment implements BackUpManager.BackUpListener, CarUpdateListener, ActiveVehicleManager.VehicleListener, TripTilesAdapter.TripTilesAdapterListener, AddressChangeListener, ActivityListener {

	/**
	 * Logger tag
	 */
	private static final String TAG = TripDetailMainFragment.class.getSimpleName();
	private MapView mapView;
	private View bottomSheetView;
	/**
	 * True while the trip's fields can be edited. A newly created trip starts with this set, and
	 * the edit action flips it.
	 */
	private boolean editing = false;
	private TripView tripView;
	private SharedTripViewModel tripViewModel;
	private TextView missingDataText;
	private TripDetailFragment tripDetailFragment;
	/**
	 * Set by a one-shot global layout listener once tripView has been laid out, and cleared in
	 * onStop. Before it is set, sheet heights are written directly instead of relative to a
	 * previous slide.
	 */
	private boolean layoutReady = false;
	/**
	 * The last slide offset seen by the sheet callback. It is compared for equality there to skip
	 * repeated slides, and it is reset to 0 in onStop.
	 */
	private float slideOffset;
	private Trip trip;
	private AnchorBottomSheetBehavior bottomSheetBehavior;
	private View rootView;
	private View scoreContainer;
	private GoogleMap googleMap;
	private View eyeCatchingPopup;
	/**
	 * Once the user has entered map mode, later slides only change the map padding and no longer
	 * refit the camera to the route.
	 */
	private boolean mapMaximized = false;
	private MainMenuManager.MenuAction editAction;
	private int innerRoutePadding;
	/**
	 * Cached bounds of the route. It is built lazily in updateCameraBounds and rebuilt on every
	 * call only for initial trips.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private List<SmoothDriveMeasurement> routePoints;
	private MainMenuManager.MenuAction shareAction;

	private boolean mapMode = false;

	private boolean tripRestored = false;

	private FloatingActionButton addTilesButton;

	/**
	 * Records whether at least one non-zero coordinate went into boundsBuilder. The camera is
	 * moved only when this is set, because building empty bounds throws.
	 */
	private boolean hasRoutePoints = false;
	/**
	 * Updated by the layout-change listener. While it is set, calculateSheetPeekHeight leaves no
	 * room for the score area.
	 */
	private boolean keyboardVisible = false;

	/**
	 * Registers for backup events only when BackUpManager holds no message for this trip yet.
	 * onPause removes the listener again.
	 */
	private void registerBackupListenerIfNeeded(Trip trip) {
		if (trip != null && !BackUpManager.getInstance().hasMessage(trip)) {
			BackUpManager.getInstance().addListener(this);
		}
	}

	private void bindLastTrip() {
		// An initial trip has no score to show, so the score container is collapsed instead of
		// being bound.
		if (trip.isInitial()) {
			scoreContainer.setVisibility(View.GONE);
		} else {
			TripMapBinder.bindLastTripScore(tripView, getActivity(), trip, ScoreView.ScoreSize.LARGE);
		}

		TripMapBinder.bindLastTripMap(rootView.findViewById(R.id.tripDetailView), trip, getActivity(), null, false, this);

		onTitleChanged("LastTripDetailScreen");
	}

	private void hideEyeCatchingPopup() {
		eyeCatchingPopup.setVisibility(View.GONE);
	}

	// Exit map mode and restore UI to normal
	private void exitMapMode() {
		// The guard makes repeated calls harmless. It mirrors enterMapMode: the score container is
		// shown again, the peek height is recomputed and the sheet is moved to state 6.
		if (!mapMode) return;
		mapMode = false;
		getView().findViewById(R.id.scoreContainer).setVisibility(View.VISIBLE);
		updateSheetPeekHeight();
		bottomSheetBehavior.setState(6, true);
	}

	// Notify bottom sheet callback about slide change
	private void notifySlideStep() {
		// Sets slideOffset to one less than the offset it passes on. The callback's equality check
		// therefore sees a change and recomputes the padding or camera for the current position.
		float offset = slideOffset;
		slideOffset = offset - 1.0F;
		bottomSheetCallback.onSlide(bottomSheetView, offset);
	}

	// Called after trip restore
	private void onTripRestored() {
		bindLastTrip();
		tripRestored = true;
		scheduleShareRefresh();
	}

	// Show popup for the first four times
	private boolean shouldShowEyeCatchingPopup() {
		PreferenceStore prefs = PreferenceStore.INSTANCE;
		// The counter stops at 4. Starting from 0, the popup shows at values 0, 1, 2 and 3, which
		// is four times, and the counter is never incremented again.
		int quantity = prefs.getInt("pref_tripdetails_seen", 0);
		if (quantity == 4) return false;
		prefs.setInt("pref_tripdetails_seen", quantity + 1);
		return true;
	}

	// Calculate height of the bottom sheet
	private int calculateSheetPeekHeight() {
		// Also pushes the matching peek height into the behavior, so the value returned and the
		// behavior's peek stay consistent.
		updateSheetPeekHeight();

		if (mapMode) {
			int height = (int) getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight);
			return height / 2;
		}

		float parentHeight = tripView.getHeight();
		float scoreHeight = scoreContainer.getMeasuredHeight();
		float scoreTextHeight = tripView.findViewById(R.id.lastTripScoreView).getMeasuredHeight();
		// Space left for the sheet once the score area is subtracted. For example, a parent of
		// 1000, a score of 200 and score text of 150 give 1000 - (200 + 50*2) = 700. While the
		// keyboard is up nothing is subtracted, and an initial trip subtracts one parameter cell
		// height instead.
		float availableSpace = parentHeight - (keyboardVisible ? 0F : trip.isInitial() ? getResources().getDimension(R.dimen.parameter_cell_height) : scoreHeight + (scoreHeight - scoreTextHeight) * 2);
		// Desired height is the tile grid plus the peek height. With a grid of 600 and a peek of
		// 200 the result is 800, which is capped to the available 700. A non-positive available
		// space leaves the desired height uncapped.
		int peekHeight = (tripDetailFragment != null ? tripDetailFragment.getGridHeight() : 0) + bottomSheetBehavior.getPeekHeight();

		if (peekHeight > availableSpace && availableSpace > 0F) {
			return (int) availableSpace;
		}
		return peekHeight;
	}

	private boolean onShareMenuClicked(MenuItem menuItem) {
		// The share itself runs only from the observer's refresh callback, after the write
		// permission request.
		PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
			@Override
			public void refresh() {
				shareTrip();
			}
		});
		return true;
	}

	// Navigate to registration
	private void onRegisterClicked(Context context, DialogInterface dialog, int which) {
		Intent intent = new Intent(context, TokenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		AvaCarApp.getInstance().getServiceManager().startForResult(getActivity(), intent, 791);
		super.isActive();
	}

	// Update edit menu icon
	private void updateEditIcon() {
		// The action is null until setupMenuActions runs, which happens only for initial trips.
		if (editAction != null) {
			editAction.setIconRes(editing ? R.drawable.miniicons_suceed : R.drawable.miniicons_edit);
		}
	}

	// Save and publish trip
	private void saveAndPublishTrip() {
		// The child fragment saves its tile and field values first, so the trip published to the
		// shared view model carries them.
		tripDetailFragment.saveTrip();
		tripViewModel.publishTrip(trip);
	}

	// Fit map camera to route
	private void updateCameraBounds(int offset) {
		// The offset is the sheet's top distance and feeds only the map padding. The bounds
		// themselves depend on the route alone.
		if (googleMap == null || !this.isAdded()) return;

		applyMapPadding(offset);

		// An initial trip's route is rebuilt from the trip on every call and its bounds are
		// dropped. Any change to the trip's locations therefore shows up, while recorded trips
		// read their measurements from the database only once.
		if (trip.isInitial()) {
			routePoints = TripMapBinder.buildRoute(trip);
			boundsBuilder = null;
			hasRoutePoints = false;
		} else if (routePoints == null) {
			routePoints = SmoothDriveMeasurementDao.getInstance().getMeasurementsForTrip(trip);
		}

		if (boundsBuilder == null) {
			boundsBuilder = new LatLngBounds.Builder();

			// Include all route points in the bounds
			for (SmoothDriveMeasurement smoothDriveMeasurement : routePoints) {

				// There seems to be some invalid null island data, so we skip it
				if (smoothDriveMeasurement.getLongitude() != 0D || smoothDriveMeasurement.getLatitude() != 0D) {
					LatLng currentLatLng = new LatLng(smoothDriveMeasurement.getLatitude(), smoothDriveMeasurement.getLongitude());
					boundsBuilder.include(currentLatLng);
					hasRoutePoints = true;
				}
			}
		}

		if (hasRoutePoints) {
			// innerRoutePadding is added on top of the map padding, so the route stays clear of
			// the sheet and the map logo.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), innerRoutePadding);
			googleMap.moveCamera(cu);
		}
	}

	// Setup map after load
	private void onMapReady(GoogleMap map) {
		googleMap = map;

		// Only recorded trips react to taps and gesture camera moves, and both of these enter map
		// mode. Initial trips keep the map's default gesture settings.
		if (!trip.isInitial()) {
			googleMap.getUiSettings().setAllGesturesEnabled(!trip.isInitial());
			googleMap.setOnMapClickListener(latLng -> onMapClicked(latLng));
			googleMap.setOnCameraMoveStartedListener(i -> onCameraMoveStarted(i));
		}

		PlacesService.INSTANCE.applyMapStyle(googleMap);

		// After a restore the layout already exists, so the slide is replayed at once. Otherwise
		// the first camera change sets up the sheet anchor.
		if (tripRestored) {
			notifySlideStep();
		} else {
			googleMap.setOnCameraChangeListener(position -> onCameraChanged(map, position));
		}
	}

	private boolean onNotesMenuClicked(MenuItem menuItem) {
		Context context = getContext();

		// A detached fragment has nothing to start or navigate from. False reports the click as
		// unhandled.
		if (context == null || getActivity() == null || getView() == null) return false;

		if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
			// Without the redesign feature, notes open in their own activity with the trip as an
			// extra. With it, the nav graph action carries the trip instead.
			if (!Feature.REDESIGN.checkConditions()) {
				Intent intent = new Intent();
				intent.setClass(context, TripNotesActivity.class);
				intent.putExtra("XTRA_TRIP_NOTES", trip);
				startActivity(intent);
			} else {
				TripsDetailDirections.ActionTripsDetailMainToTripsNotes action = TripsDetailDirections.toTripsNotes();
				action.setTripForNotes(trip);

				Navigation.findNavController(getView()).navigate(action);
			}
		} else {
			// Logged-out users get a dialog whose positive button leads to registration instead of
			// the notes.
			FancyDialogBuilder dialog = new FancyDialogBuilder(context);
			dialog.setTitle(R.string.provalues_remarks_popup_user_logout_title);
			dialog.setImage(R.drawable.expertvalues_dialogue_personal);
			dialog.setMessage(R.string.provalues_remarks_popup_user_logout_descr);
			dialog.setCancelable(true);
			dialog.setPositiveButton(context.getString(R.string.vw_id_register),
				(dialog1, which) -> onRegisterClicked(context, dialog1, which));
			dialog.show();
		}

		return true;
	}

	// Configure top menu actions
	private void setupMenuActions() {
		MainMenuManager.MenuAction action = MainMenuManager.MenuAction.NOTES;
		action.show();
		action.setClickListener(item -> onNotesMenuClicked(item));

		shareAction = MainMenuManager.MenuAction.SHARE;
		// Share starts out visible only when the social media feature holds. Whether it is enabled
		// is decided later by updateShareActionVisibility.
		shareAction.setVisibility(Feature.SOCIAL_MEDIA.checkConditions());
		shareAction.setClickListener(item -> onShareMenuClicked(item));
		scheduleShareRefresh();

		editAction = MainMenuManager.MenuAction.EDIT;
		// The edit action exists only for initial trips. Recorded trips get neither the icon nor
		// the listener.
		editAction.setVisibility(trip != null && trip.isInitial());

		if (editAction.isVisible()) {
			updateEditIcon();
			editAction.setClickListener(item -> onEditMenuClicked(item));
		}
	}

	private boolean hasUsableRoute() {
		// An initial trip's points come from its stored locations, while a recorded trip's come
		// from the location samples in the database.
		return TripRouteMapper.hasUsablePoints(
			trip.isInitial() ? TripMapBinder.buildRoute(trip)
				: AvaCarDatabase.getInstance().getLocationDao().getAllSamples(trip));
	}

	private boolean onEditMenuClicked(MenuItem menuItem) {
		boolean wasEditing = editing;

		// Leaving edit mode saves and publishes before the toggle. Entering edit mode only
		// toggles.
		if (wasEditing) {
			saveAndPublishTrip();
		}

		toggleEditing();
		updateEditIcon();
		scheduleShareRefresh();
		return true;
	}

	// Handle add tiles button click
	private void onAddTilesClicked(View view) {
		// Both paths open the trip parameters screen. The activity path uses request code 3332 so
		// that the result comes back to this fragment.
		if (Feature.REDESIGN.checkConditions()) {
			Navigation.findNavController(getView()).navigate(TripsDetailDirections.actionTripsDetailMainToTripParameters());
		} else {
			Intent intent = TripParametersActivity.Launcher.createIntent(getContext());
			startActivityForResult(intent, 3332);
		}
	}

	// Update bottom sheet height
	private void updateBottomSheetHeight() {
		if (tripDetailFragment != null) {
			// Writes the height directly, without animation. It needs the child fragment for the
			// grid height and does nothing without it.
			bottomSheetView.getLayoutParams().height = calculateSheetPeekHeight();
			bottomSheetView.requestLayout();
		}
	}

	// Toggle edit mode
	private void toggleEditing() {
		editing = !editing;

		VwcLogger.debug(TAG, "toggleEditing -> " + editing);
		tripDetailFragment.setEditable(editing);
		scheduleShareRefresh();
	}

	private boolean shouldShowFab() {
		// Initial trips never show the button. A recorded trip with no tiles always shows it, so
		// the first tile can be added.
		if (trip == null || trip.isInitial()) {
			return false;
		}

		if (tripDetailFragment.getTileCount() == 0) {
			return true;
		}

		if (tripDetailFragment.canReorder()) {
			// While tiles can be reordered, the button shows only when the sheet's top offset
			// clears the peek height plus the button height plus one separator. For example, a
			// peek of 200 and an offset term of 70 need a y above 270.
			int y = SheetOffsetCalculator.calculateOffset(slideOffset, bottomSheetView, bottomSheetBehavior);
			int peek = bottomSheetBehavior.getPeekHeight();
			int offset = calculateFabOffset();
			return y > peek + offset;
		}

		return false;
	}

	private void onKeepTripConfirmed(DialogInterface dialogInterface, int i) {
		VwcLogger.debug(TAG, "User decided to keep trip");
		saveAndPublishTrip();
		handleNavigateUp();
	}

	private void onCameraMoveStarted(int i) {
		// Only reason 1 of the camera-move-started listener switches the view into map mode.
		if (i == 1) {
			enterMapMode();
		}
	}

	// Apply padding to map
	private void applyMapPadding(int sheetOffset) {
		if (googleMap == null || !isAdded()) {
			return;
		}

		// Ten density-independent pixels. At density 2 this gives a margin of 20 px.
		int margin = (int) (ScreenMetrics.getDensity() * 10);
		int sidePadding = (int) getResources().getDimension(R.dimen.trip_detail_google_map_logo_padding_left);
		int bottomPadding = (int) getResources().getDimension(R.dimen.trip_detail_google_map_logo_padding_bottom);

		// The sheet offset minus the separator, minus the margin, plus the logo padding. With an
		// offset of 400, a separator of 8 and a padding of 30 this is 400 - 8 - 20 + 30 = 402 px
		// of bottom padding. The top padding is a fixed 50 px.
		float physicalHeight = sheetOffset - getResources().getDimension(R.dimen.bottomSheetSeparatorHeight);
		int mapPaddingBottom = (int) (physicalHeight - margin + bottomPadding);
		googleMap.setPadding(sidePadding, 50, 0, mapPaddingBottom);
	}

	private void updateShareActionVisibility() {
		// Every condition must hold: the sharing check, network connectivity, a usable route, a
		// stored trip id above 0 and no editing in progress. Otherwise the action is disabled but
		// stays in the menu.
		boolean visible = SocialMediaUtil.isSharingDisabled()
			&& NetworkUtils.isOnline(AvaCarApp.getInstance().getApplicationContext())
			&& hasUsableRoute()
			&& trip.getId() > 0L
			&& !editing;

		shareAction.setEnabled(visible);
	}

	private void snapRouteToRoads() {
		if (trip == null) {
			return;
		}

		if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
			return;
		}

		// Snapping runs once per trip. The odometer-valid flag marks a trip whose measurements
		// have already been replaced by snapped ones, and initial or closed trips are skipped.
		if (trip.isInitial() || trip.getClosed() || trip.isOdometerValid()) {
			return;
		}

		List<SmoothDriveMeasurement> measurements = SmoothDriveMeasurementDao.getInstance().getMeasurementsForTrip(trip);

		TripRouteMapper.snapRouteAsync(measurements, new SnapCallback() {
			private void drawSnappedRoute(List<SmoothDriveMeasurement> snapped) {
				// Runs on the main thread after the snap. The map may have been released in onStop
				// or the fragment detached by then.
				if (googleMap == null || !isAdded()) {
					return;
				}

				try {
					googleMap.clear();
					TripRouteMapper.drawTripRoute(googleMap, snapped, trip, getContext(), mapView.getWidth(), mapView.getHeight(), true);
					googleMap.getUiSettings().setAllGesturesEnabled(true);
				} catch (LoadException e) {
					VwcLogger.logThrowable(e);
				}
			}

			@Override
			public void onSnapFailed() {
				VwcLogger.info(TAG, "Snap to roads failed");
			}

			@Override
			public void onSnapped(List<SmoothDriveMeasurement> result) {
				// Checked again because the trip may have been flagged while the request was
				// running. In that case the result is dropped instead of replacing measurements a
				// second time.
				if (trip.isOdometerValid()) {
					return;
				}

				VwcLogger.wtf(TAG, "Snap to roads finished, received " + result.size() + " snapped measurements");

				// Unsnapped rows are deleted before the snapped ones are inserted. The trip is
				// then flagged and saved, so later openings skip snapping.
				SmoothDriveMeasurementDao.getInstance().deleteUnsnapped(trip);
				SmoothDriveMeasurementDao.getInstance().insertAllOrIgnore(result);
				trip.setOdometerValid(true);
				TripDao.getInstance().updateAndNotify(trip);

				ViewTransitions.runOnMainThread(() -> drawSnappedRoute(result));
			}
		});
	}

	private void shareTrip() {
		try {
			SocialMediaUtil.shareImage(getContext(), SocialMediaUtil.ShareType.TRIP, trip.getId());
		} catch (IOException e) {
			VwcLogger.debug(TAG, "Error: " + e.getMessage());
			VwcLogger.logThrowable(e);
		}
	}

	private int computeSheetOffset() {
		// Whichever of the sheet and tripView is shorter is used as the reference for turning
		// slideOffset into pixels.
		View anchorView = bottomSheetView.getHeight() > tripView.getHeight() ? tripView : bottomSheetView;
		return SheetOffsetCalculator.calculateOffset(slideOffset, anchorView, bottomSheetBehavior);
	}

	private int calculateFabOffset() {
		return (int) (addTilesButton.getHeight() + 1.0F * getResources().getDimension(R.dimen.bottomSheetSeparatorHeight));
	}

	private void refreshShareActionDelayed() {
		(new Handler()).postDelayed(() -> updateShareActionVisibility(), 10L);
	}

	private void onMapClicked(LatLng latLng) {
		enterMapMode();
	}

	private void scheduleShareRefresh() {
		// When social media sharing is off there is no share action to refresh, so every caller's
		// refresh is skipped.
		if (!Feature.SOCIAL_MEDIA.checkConditions()) {
			return;
		}

		ViewTransitions.runOnMainThread(() -> refreshShareActionDelayed());
	}

	// Enter map interaction mode (hide info panel)
	private void enterMapMode() {
		if (mapMode) return;

		mapMode = true;

		// mapMaximized stays true after leaving map mode. From then on slides only pad the map and
		// never refit it to the route.
		mapMaximized = true;
		getView().findViewById(R.id.scoreContainer).setVisibility(View.GONE);
		updateSheetPeekHeight();
		// Hides the score, halves the peek height and moves the sheet to state 4. The map is
		// padded for that half-height sheet, and the route is snapped to roads if that has not
		// happened yet.
		bottomSheetBehavior.setState(4, true);
		int offset = (int) getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight) / 2;
		applyMapPadding(offset);
		snapRouteToRoads();
	}

	// Handle map camera change after load
	private void onCameraChanged(GoogleMap map, CameraPosition position) {
		// The listener removes itself at the end, so this runs only on the first camera change
		// after the map becomes ready.
		if (!layoutReady) {
			// Initial positioning after load
			int offset = SheetOffsetCalculator.calculateOffset(0.3F, bottomSheetView, bottomSheetBehavior);
			int bottom = tripView.getHeight() - offset;
			bottomSheetBehavior.setAnchorOffset(bottom);
		} else {
			notifySlideStep();
		}
		map.setOnCameraChangeListener(null);
	}

	// Animate bottom sheet height change
	private void animateSheetHeight() {
		int newHeight = calculateSheetPeekHeight();
		// Compared against the layout params, not the drawn height, so a height set earlier
		// without animation is not animated again.
		if (bottomSheetView.getLayoutParams().height != newHeight) {
			ValueAnimator animator = ValueAnimator.ofInt(bottomSheetView.getHeight(), newHeight);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					bottomSheetView.getLayoutParams().height = height;
					bottomSheetView.requestLayout();
					// The camera is refit on every frame, so the route stays framed above the
					// growing or shrinking sheet.
					updateCameraBounds(height);
				}
			});
			animator.setDuration(500L);
			animator.start();
		}
	}

	private void onDiscardConfirmed(DialogInterface dialog, int which) {
		VwcLogger.debug(TAG, "User decided to discard changes of trip");

		// Discarding deletes the trip's note documents before navigating up. The trip's other
		// fields were never saved while editing.
		for (CarDocument document : AdditionalUrlDao.getInstance().getDocuments(CarDocument.DocumentCategory.TRIP_NOTES, trip.getId())) {
			AdditionalUrlDao.getInstance().delete(document);
		}
		handleNavigateUp();
	}

	private void bindViews() {
		tripView = rootView.findViewById(R.id.viewLastTrip);
		scoreContainer = rootView.findViewById(R.id.scoreContainer);
		missingDataText = (TextView) rootView.findViewById(R.id.tv_missing_data);
		bottomSheetView = tripView.findViewById(R.id.bottomSheet);
		bottomSheetBehavior = AnchorBottomSheetBehavior.from(bottomSheetView);
		// The callback field is initialised before any constructor-time call, so it is ready by
		// the time views are bound.
		bottomSheetBehavior.addCallback(bottomSheetCallback);
	}

	private void onMapVisibilityChanged(SmoothDrivingMapView mapView, PropertyChangeEvent event) {
		boolean visible = (boolean) event.getNewValue();
		MapView mapMapView = mapView.getMapView();

		if (visible) {
			this.mapView = mapMapView;
			// A map is requested only if none is held. onStop clears googleMap, so becoming
			// visible again after a stop fetches a fresh one.
			if (googleMap == null) {
				mapMapView.getMapAsync(map -> onMapReady(map));
			}
		} else if (mapMapView == null) {
			googleMap = null;
		}
	}

	// Show or hide FAB based on state
	private void updateFabVisibility() {
		if (addTilesButton != null) {
			if (shouldShowFab()) {
				addTilesButton.show();
			} else {
				addTilesButton.hide();
			}
		}
	}

	// Update peek height of bottom sheet
	private void updateSheetPeekHeight() {
		// Three peek sizes are used. Map mode uses half the static height. Initial trips and trips
		// with tiles use the full static height. A trip without tiles uses the smaller trip-detail
		// peek height.
		if (mapMode) {
			bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight) / 2);
		} else if (trip.isInitial() || tripDetailFragment != null && tripDetailFragment.getTileCount() > 0) {
			bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight));
		} else {
			bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottomSheetPeekHeightTripDetail));
		}
	}

	@Override
	public void onVehicleStanding(Vehicle vehicle) {
		scheduleShareRefresh();
	}

	@Override
	public void onVehicleChanged(Vehicle vehicle) {
		scheduleShareRefresh();
	}

	@Override
	public void onEditModeChanged(boolean isEdit) {
		updateFabVisibility();
	}

	@Override
	public void onBackUpTime(long tripId) {
		VwcLogger.debug(TAG, "onTripRestoreFinish" + tripId);
		// Only the restore of the trip shown here matters. The rebind runs on the UI thread and is
		// skipped when the activity is going away.
		if (trip != null && trip.getId() == tripId && getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(() -> onTripRestored());
		}
	}

	private AnchorBottomSheetBehavior.AnchorSheetCallback bottomSheetCallback = new AnchorBottomSheetBehavior.AnchorSheetCallback() {
		@Override
		public void onSlide(View view, float offset) {
			// Slides are ignored in map mode, where the sheet is moved by exitMapMode and
			// enterMapMode. NaN is treated as 0 so that the equality check below still works.
			if (mapMode) return;
			if (Float.isNaN(offset)) {
				offset = 0.0F;
			}
			if (slideOffset != offset) {
				slideOffset = offset;
				int sheetOffset = computeSheetOffset();
				if (googleMap != null) {
					// After map mode has been used once, only the padding follows the sheet.
					// Before that, the camera is refit to the route at each new offset.
					if (mapMaximized) {
						applyMapPadding(sheetOffset);
					} else {
						updateCameraBounds(sheetOffset);
					}
				}
				updateFabVisibility();
			}
		}

		@Override
		public void onStateChanged(View view, int state) {

			addTilesButton.show();
			addTilesButton.hide();

			updateFabVisibility();
			System.out.println("STATE : " + state);

			if (state == 4) {
				// State 4 re-anchors the sheet so its top sits one computed sheet height above the
				// bottom of tripView.
				bottomSheetBehavior.setAnchorOffset(tripView.getHeight() - calculateSheetPeekHeight());
			}
		}

		@Override
		public void onSheetSettled() {
			// Settling the sheet while in map mode leaves map mode again.
			if (mapMode) {
				exitMapMode();
			}
		}
	};

	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// The first layout, with oldBottom 0, and layouts that keep the bottom edge are
			// ignored. A changed bottom is taken as the keyboard appearing or going away.
			if (oldBottom != 0 && bottom != oldBottom) {
				keyboardVisible = KeyboardUtils.isKeyboardVisible(getView());

				if (trip.isInitial()) {
					// For initial trips the missing-data text shrinks to nothing while the
					// keyboard is up and grows back afterwards.
					int scale = keyboardVisible ? 0 : 1;
					missingDataText.animate().scaleX(scale).scaleY(scale).setDuration(300).start();
				}

				updateBottomSheetHeight();

				// The anchor keeps the sheet's height above the bottom of the view. For example, a
				// height of 1000 and a sheet of 700 give 300. A sheet taller than the view is
				// clamped to 0.
				int offset = bottom - top - calculateSheetPeekHeight();

				if (offset < 0) {
					offset = 0;
				}

				bottomSheetBehavior.setAnchorOffset(offset);
			}
		}
	};

	// The map's hints, as the trip detail of the drawer UI shows them.
	@Override
	public void onMapLoaded() {
		TextView hint = getView() != null ? getView().findViewById(R.id.gps_hint) : null;
		if (hint != null) {
			hint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNoInternet() {
		TextView hint = getView() != null ? getView().findViewById(R.id.gps_hint) : null;
		if (hint != null) {
			hint.setText(R.string.no_internet);
			hint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNoGps() {
		TextView hint = getView() != null ? getView().findViewById(R.id.gps_hint) : null;
		// The missing-GPS hint is not shown for initial trips, whose route comes from entered
		// addresses.
		if (hint != null && !trip.isInitial()) {
			hint.setText(R.string.dialog_not_enough_gps_message);
			hint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTilesCleared() {
		// Before the first layout the height is also written directly. The animation afterwards
		// starts from the current drawn height.
		if (!layoutReady) {
			updateBottomSheetHeight();
		}
		animateSheetHeight();
		updateFabVisibility();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_trip_detail_main, container, false);
		tripViewModel = ViewModelProviders.of(getActivity()).get(SharedTripViewModel.class);
		TripDetailFragmentArgs args = TripDetailFragmentArgs.fromBundle(getArguments());

		// The trip survives view recreation in the field and is resolved only once. Navigation
		// arguments are used first, then the shared view model's current trip. If neither gives a
		// trip, a new one is created and editing starts at once.
		if (trip == null) {
			Trip newTripInit = args.getTrip();
			Trip newTripCurrent = newTripInit == null ? tripViewModel.getCurrentTripLive().getValue() : newTripInit;

			boolean isEditable = newTripCurrent == null;
			long id = isEditable ? -1 : newTripCurrent.getId();

			if (id != -1) {
				editing = false;
				this.trip = newTripCurrent;
			} else if (isEditable) {
				editing = true;
				// create a new trip
				this.trip = Trip.Companion.createNow();
			}
		}

		bindViews();
		bindLastTrip();

		if (shouldShowEyeCatchingPopup()) {
			eyeCatchingPopup = rootView.findViewById(R.id.eye_catching_popup);
			eyeCatchingPopup.setVisibility(View.VISIBLE);
			if (!AccessibilityHelper.isEmptyText(trip.getEndLocation()))
				((TextView) eyeCatchingPopup.findViewById(R.id.eye_catching_popup_tv)).setText(trip.getEndLocation());
			new Handler().postDelayed(() -> hideEyeCatchingPopup(), 2000L);
		}

		// Opening the trip marks it synced and saves it through the DAO.
		if (!trip.isSynced()) {
			trip.setSynced(true);
			TripDao.getInstance().updateAndNotify(trip);
		}

		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layoutReady = true;
				tripView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		};

		tripView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// The global layout listener fires once to set layoutReady. The layout-change listener
		// stays attached to follow keyboard changes.
		tripView.addOnLayoutChangeListener(layoutChangeListener);

		SmoothDrivingMapView smoothDrivingMapView = (SmoothDrivingMapView) rootView.findViewById(R.id.lastTripMap);
		smoothDrivingMapView.addMapVisibilityListener(evt -> onMapVisibilityChanged(smoothDrivingMapView, evt));

		addTilesButton = rootView.findViewById(R.id.btn_addTiles);

		if (addTilesButton != null) {
			// The button is never shown for initial trips. For other trips, updateFabVisibility
			// decides visibility afterwards.
			addTilesButton.setVisibility(trip.isInitial() ? View.GONE : View.VISIBLE);
			addTilesButton.setOnClickListener(view -> onAddTilesClicked(view));
		}

		tripDetailFragment = (TripDetailFragment) getChildFragmentManager().findFragmentById(R.id.detailFragmentContainer);

		// The child fragment reports address and tile changes back here. It gets the trip, the
		// view and the editing state before any height is computed from its grid.
		if (tripDetailFragment != null) {
			tripDetailFragment.setAddressListener(this);
			tripDetailFragment.setTileListener(this);
			tripDetailFragment.setTripAndView(trip, tripView);
			tripDetailFragment.setEditable(editing);
			updateBottomSheetHeight();
			updateFabVisibility();
		}
		updateSheetPeekHeight();
		// Read after the first height update, so the first camera fit driven by the sheet uses a
		// padding of 0.
		innerRoutePadding = (int) getResources().getDimension(R.dimen.inner_map_route_padding);

		animateSheetHeight();

		return rootView;
	}

	@Override
	public void onPause() {
		// Undoes what onResume registered: the zero-speed listener and the backup listener.
		TripMapBinder.clearMapCache();
		KeyboardUtils.hideKeyboard(getActivity());
		VehicleDataHub.instance.removeZeroSpeedListener(this);
		BackUpManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refills the address fields from the trip on every resume, so values changed on another
		// screen are shown.
		if (trip != null && tripView != null) {
			LayoutViewEditText startAddressLayout = tripView.findViewById(R.id.trip_start_address_layout);
			LayoutViewEditText endAddressLayout = tripView.findViewById(R.id.trip_end_address_layout);

			if (startAddressLayout != null) {
				startAddressLayout.getEditText().setText(trip.getStartLocation());
			}

			if (endAddressLayout != null) {
				endAddressLayout.getEditText().setText(trip.getEndPoint());
			}
		}

		registerBackupListenerIfNeeded(trip);
		VehicleDataHub.instance.addZeroSpeedListener(this);
		setupMenuActions();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (tripView != null) {
			tripView.cancelAddressLoaders();
			// Only a trip modified on this screen is paused in the tracker.
			if (tripView.getWasModified()) {
				TripTracker.INSTANCE.pauseTrip(trip);
			}
		}

		// Drops the map and the layout state, so the next start requests the map again and repeats
		// the first-layout positioning.
		googleMap = null;

		layoutReady = false;
		slideOffset = 0.0F;
	}

	/** The address changed in the detail fragment: the route map is drawn again. */
	@Override
	public void refresh() {
		TripMapBinder.bindLastTripMap(rootView.findViewById(R.id.tripDetailView), trip, getActivity(), null, false, this);
	}

	@Override
	public void onTileRemoved(int i, Object o) {

	}

	@Override
	public void onVehicleRefresh() {
		scheduleShareRefresh();
	}

	@Override
	public void onVehicleMoving(Vehicle vehicle) {
		scheduleShareRefresh();
	}

	@Override
	public boolean isActive() {
		// Checked in order: leave map mode, save a pending tile reorder, then ask about unsaved
		// edits. Each branch that acts returns true, and false is returned only when none applies.
		if (mapMode) {
			exitMapMode();
			return true;
		} else if (tripDetailFragment != null && tripDetailFragment.getTileCount() > 0 && tripDetailFragment.canReorder()) {
			tripDetailFragment.saveTileOrder();
			return true;
		} else if (tripDetailFragment != null && editing && tripDetailFragment.hasChanges()) {
			DialogBuilder dialog = new DialogBuilder(getContext());

			dialog.setTitle(getString(R.string.refuel_save_changes_title));
			dialog.setMessage(getString(R.string.refuel_save_changes_msg));

			// Yes saves and publishes the trip before navigating up. No deletes the trip's note
			// documents and navigates up without saving.
			dialog.setPositiveButton(getResources().getString(R.string.yes),
				(dialog1, which) -> onKeepTripConfirmed(dialog1, which));
			dialog.setNegativeButton(getResources().getString(R.string.no),
				(dialog1, which) -> onDiscardConfirmed(dialog1, which));
			dialog.show();
			return true;
		} else {
			return false;
		}
	}

}

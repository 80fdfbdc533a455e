/*
 * Drives a home screen built from card views, each filled by an adapter or by direct view setup.
 * onViewCreated looks up the views once. Each onResume hides them, shows a progress bar, registers
 * with the trip, refuel, dashboard-indicator and challenge sources, and schedules a Timer. The
 * Timer leads through refreshCards to AdapterLoaderTask, which releases the old adapters, builds
 * new ones with CardFactory, reads the last trip, then binds every card and asks
 * HomeOverlayController to show overlays. Listener callbacks either start that reload again or
 * redraw only the last-trip card on the UI thread. onPause undoes the registrations, onStop
 * unbinds the cards and onDetach releases the adapters.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.mivanix.datlib.DataObject;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.trips.TripView;
import de.daldazo.avacar.ui.views.CardPagerView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.pdu.persistence.PduDatabase;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment2 extends HomeFragment implements NavigationCallback, DashboardIndicatorManager.IndicatorListener, TripListener, RefuelDetector.RefuelListener, SmoothDriveRecognizer.SmoothDriveListener, BackUpManager.BackUpListener, TripEventListener {

	private static final String logTag = HomeFragment2.class.getSimpleName();

	/**
	 * Adapter fields are replaced by AdapterLoaderTask.doInBackground on each reload and bound to
	 * their CardPagerView in bindCards; they stay null until the first reload runs.
	 */
	private BaseViewPagerAdapter newsAdapter;
	private CardPagerView newsCard;

	private BaseViewPagerAdapter myVolkswagenAdapter;
	private CardPagerView myVolkswagenCard;
	private BaseViewPagerAdapter serviceAdapter;
	private CardPagerView serviceCard;
	private BaseViewPagerAdapter parkingAdapter;
	private CardPagerView parkingCard;
	/**
	 * These title and card pairs are plain views whose visibility and contents are set directly by
	 * the update and load methods, not through adapters.
	 */
	private View dashboardConsentTitle;
	private View dashboardConsentCard;
	private View egolfTitle;
	private View egolfCard;
	/**
	 * updateLastTripCard swaps this field for a freshly inflated view each time it draws a card,
	 * so an older reference points at a view that is no longer in the layout.
	 */
	private TripView lastTripView;
	private BaseViewPagerAdapter challengeAdapter;
	private CardPagerView challengeCard;
	private BaseViewPagerAdapter registrationAdapter;
	private CardPagerView registrationCard;
	private ProgressBar progressBar;
	private View databackupCard;
	private View databackupTitle;
	private VWTypeFaceTextView lastTripHeader;
	/**
	 * Static, so the value is shared by every instance and cleared by the first onViewCreated in
	 * the process.
	 */
	private static boolean firstLaunch = true;
	/**
	 * Written by doInBackground and by the trip callbacks, and read when the last-trip card is
	 * drawn; it is null when the current vehicle has no trip.
	 */
	private Trip lastTrip;
	private View dongleMissingCard;
	private Timer refreshTimer;
	private View dongleMissingTitle;
	/**
	 * Replaced in every onResume; onPause calls into it, so onPause relies on an earlier onResume
	 * having set it.
	 */
	public HomeOverlayController dataLoader;
	/**
	 * Holds the single PduListener this fragment keeps registered with PduManager, so
	 * registerPduListener can remove it before adding a new one.
	 */
	private PduListener pduListener;

	/**
	 * One full reload of the cards. onPreExecute releases and unbinds the old adapters and hides
	 * the cards, doInBackground creates the adapters and queries the last trip, and onPostExecute
	 * binds everything. Each hook first checks that the fragment is added and has a view.
	 */
	private class AdapterLoaderTask extends BackgroundTask<Void, Void, Void> {

		public AdapterLoaderTask() {
			super("AdapterLoaderTask");
		}
		
		/**
		 * The token consent flow for car measurements is started on a new thread, so the click
		 * handler returns at once.
		 */
		private void onEgolfClick(View unused) {
			new Thread(AdapterLoaderTask.this::openCarMeasurements).start();
		}
		
		private void openCarMeasurements() {
			AuthFlowHelper.openTokenConsent(getActivity(), "carMeasurements");
		}
		
		private void onDashboardConsentClick(View unused) {
			new Thread(AdapterLoaderTask.this::openWarningLights).start();
		}
		
		private void openWarningLights() {
			AuthFlowHelper.openTokenConsent(getActivity(), "warning_lights");
		}
		
		/**
		 * The card is shown when consent exists or a consent dialog is needed. With consent, its
		 * button opens the warning-lights consent. Without consent, the text changes, the button
		 * is hidden, and the title shows the ECU count, which a PduListener keeps current.
		 */
		private void loadDashboardConsentCard() {
			boolean hasConsent = DataObjectConverter.hasConsent();
			boolean needsConsentDialog = DataObjectConverter.needsConsentDialog();
			int visibility = hasConsent || needsConsentDialog ? View.VISIBLE : View.GONE;
			
			dashboardConsentCard.setVisibility(visibility);
			dashboardConsentTitle.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				if (hasConsent) {
					dashboardConsentCard.findViewById(R.id.dashboardconsent_card_btn).setOnClickListener(AdapterLoaderTask.this::onDashboardConsentClick);
				} else {
					((TextView)dashboardConsentCard.findViewById(R.id.dashboardconsent_card_text)).setText(R.string.pdu_automatic_tingeltour_desc);
					dashboardConsentCard.findViewById(R.id.dashboardconsent_card_btn).setVisibility(View.GONE);
					Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
					// Counts the fingerprints stored for the current vehicle's VIN. This query
					// runs while bindCards is binding the cards.
					int ecuCount = PduDatabase.Companion.getINSTANCE().getFingerprintDao().getCount(vehicle.getVin());
					TextView titleView = dashboardConsentCard.findViewById(R.id.dashboardconsent_card_title);
					// Each time this branch runs, the previous listener is replaced by a new one.
					// It is also removed from onPduError.
					int storedEcuCount = ecuCount;
					registerPduListener(new PduListener() {

						// This is the listener's own count and shadows the outer ecuCount.
						// onStateChanged redraws the last value reported by onProgressCount, or
						// the stored count before any progress arrives.
						private int ecuCount = storedEcuCount;
						@Override
						public void onStateChanged(TingelTourManager.TingelTourState v) {
							// Callbacks can arrive after the fragment has been detached.
							// setEcuCountText calls getString, which needs an attached fragment,
							// so nothing is posted when isAdded is false.
							if (isAdded()) {
								ViewTransitions.runOnMainThread(() -> refreshEcuCount(titleView));
							}
						}

						private void refreshEcuCount(TextView titleView) {
							setEcuCountText(titleView, ecuCount);
						}

						@Override
						public void onProgressCount(int count) {
							// The field is written on the caller's thread before the redraw is
							// posted, so a later onStateChanged redraws this newest count.
							ecuCount = count;
							if (isAdded()) {
								ViewTransitions.runOnMainThread(() -> setEcuCountText(titleView, count));
							}
						}

						@Override
						public void onPduError(String vin, String errorCode) {
							// Removes this listener from PduManager one second later, on the main
							// thread.
							new Handler(Looper.getMainLooper()).postDelayed(()-> unregister(), 1000);
						}

						private void unregister() {
							PduManager.INSTANCE.removeListener(this);
						}

						@Override
						public void onWarningLights(String msg, List<WarningLight> lights) {

						}
					});
					// Shows the stored count at once, before any PDU callback arrives.
					setEcuCountText(titleView, ecuCount);
				}
			}
		}

		/**
		 * Visible only when the current vehicle is electric, the data store is authorized and
		 * car-measurement permission is not yet granted. The button listener is attached whether
		 * or not the card is shown.
		 */
		private void loadEgolfCard() {
			int visibility = ActiveVehicleManager.ensureCurrentVehicle().isElectric() && AvaCarApp.getInstance().getDataStore().isAuthorized() &&
					!ConsentPopups.hasCarMeasurementsPermission() ? View.VISIBLE : View.GONE;
			egolfCard.setVisibility(visibility);
			egolfTitle.setVisibility(visibility);
			egolfCard.findViewById(R.id.egolf_card_btn).setOnClickListener(AdapterLoaderTask.this::onEgolfClick);
		}
		
		/**
		 * Reveals the cards and binds each adapter before refreshing it. The parking card is bound
		 * only when MENU_PARKING is allowed, and the registration adapter is bound without a
		 * refresh. It then scrolls to a requested card, if any.
		 */
		private void bindCards() {
			progressBar.setVisibility(View.INVISIBLE);
			newsCard.setVisibility(View.VISIBLE);
			myVolkswagenCard.setVisibility(View.VISIBLE);
			serviceCard.setVisibility(View.VISIBLE);
			int parkingCardVisibilty = FreemiumManager.getInstance().isFeatureAllowed("MENU_PARKING") ? View.VISIBLE : View.GONE;
			parkingCard.setVisibility(parkingCardVisibilty);
			challengeCard.setVisibility(View.VISIBLE);
			registrationCard.setVisibility(View.VISIBLE);
		
			newsCard.setHeader(R.string.news);
			newsCard.bindAdapter(newsAdapter);
			newsAdapter.refresh();

			// The last-trip, backup, dongle, consent and e-golf cards are drawn between the news
			// and my-volkswagen pagers.
			updateLastTripCard();
			updateBackupCard();
			updateDongleCard();
			loadDashboardConsentCard();
			loadEgolfCard();
		
			myVolkswagenCard.setHeader(R.string.my_volkswagen);
			myVolkswagenCard.bindAdapter(myVolkswagenAdapter);
			myVolkswagenAdapter.refresh();

			serviceCard.setHeader(R.string.service_partner_header);
			serviceCard.bindAdapter(serviceAdapter);
			serviceAdapter.refresh();
			((CardPagerView) serviceCard.findViewById(R.id.container_service_partner_card)).requestTransparentRegion(((CardPagerView) serviceCard
			.findViewById(R.id.container_service_partner_card)).findViewById(R.id.pager_cards));
			
			if (FreemiumManager.getInstance().isFeatureAllowed("MENU_PARKING")) {
				parkingCard.setHeader(getString(R.string.last_parking));
				parkingCard.bindAdapter(parkingAdapter);
				parkingAdapter.refresh();
			}
		
			challengeCard.setHeader(R.string.title_section_MeineChallenges);
			challengeCard.bindAdapter(challengeAdapter);
			challengeAdapter.refresh();
			
			registrationCard.setHeader(R.string.registration_reminder_home_card_title);
			registrationCard.bindAdapter(registrationAdapter);
	
			ScrollView homeScroll = getView().findViewById(R.id.homeScrollView);
			homeScroll.setClipToOutline(true);
			// -1 means no card was requested. With REDESIGN in MainActivity the id comes from the
			// navigation arguments; otherwise it comes from the SCROLL_HOMESCREEN_TO_CARDID intent
			// extra.
			int cardId = -1;
			if (Feature.REDESIGN.checkConditions() && getActivity() instanceof MainActivity) {
				if (getArguments() != null) {
					cardId = PopupArgs.fromBundle(getArguments()).getIdToScrollTo();
				}
			} else {
				cardId = getActivity().getIntent().getIntExtra("SCROLL_HOMESCREEN_TO_CARDID", -1);
			}
			
			if (cardId != -1) {
				CardPagerView cardToFocus = getView().findViewById(cardId);
				if (cardToFocus != null) {
					// Posted so the scroll runs after layout has given the card its final top
					// position.
					homeScroll.post(() -> scrollToCard(homeScroll, cardToFocus));
				}
			}
		}
		
		/**
		 * INVISIBLE keeps each card's space in the layout while loading. The null check lets this
		 * run before every view has been found.
		 */
		private void hideView(View view) {
			if(view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		
		private void clearCardAdapter(CardPagerView card) {
			if(card!=null) {
				card.bindAdapter(null);
			}
		}

		/**
		 * Leaves a 40 px margin above the card: a card whose top is 1200 scrolls the view to y =
		 * 1160, and x stays 0.
		 */
		private static void scrollToCard(ScrollView scrollView, CardPagerView cardToFocus) {
			scrollView.smoothScrollTo(0, cardToFocus.getTop() - 40);
		}

		@Override
		public void onPreExecute() {
			// The progress bar appears even when the fragment has no view, so this runs before the
			// guard.
			progressBar.setVisibility(View.VISIBLE);
	        if (HomeFragment2.this.isAdded() && HomeFragment2.this.getView()!=null) {
	            
	        	// Adapters from the previous reload are released and refreshed before their cards
	        	// are unbound. Each one is null before the first doInBackground.
	        	if (newsAdapter != null) {
	        		newsAdapter.release();
					newsAdapter.refresh();
				}
	        	if (parkingAdapter != null) {
	        		parkingAdapter.release();
					parkingAdapter.refresh();
				}
				if (serviceAdapter != null) {
					serviceAdapter.release();
					serviceAdapter.refresh();
				}
				if (challengeAdapter != null) {
					challengeAdapter.release();
					challengeAdapter.refresh();
				}
				
				clearCardAdapter(newsCard);
				clearCardAdapter(myVolkswagenCard);
				clearCardAdapter(serviceCard);
				clearCardAdapter(parkingCard);
				clearCardAdapter(challengeCard);
				clearCardAdapter(registrationCard);
				
				hideView(newsCard);
				hideView(myVolkswagenCard);
				hideView(serviceCard);
				hideView(parkingCard);
				hideView(lastTripView);
				hideView(lastTripHeader);
				hideView(challengeCard);
				hideView(registrationCard);
	        }
		}
		
		@Override
		public Void doInBackground(Void... params) {
	        if (HomeFragment2.this.isAdded() && HomeFragment2.this.getView()!=null) {
	        	myVolkswagenAdapter = CardFactory.createAdapter(HomeCardType.MYVOLKSWAGEN, getActivity(), HomeFragment2.this, HomeFragment2.this);
				
	            newsAdapter = CardFactory.createAdapter(HomeCardType.NEWS, getActivity(), HomeFragment2.this, HomeFragment2.this);

				// Unlike the others, the service-partner adapter is created only once and
				// afterwards updated in place through CardFactory.updateAdapter.
				if (serviceAdapter == null)
					serviceAdapter = CardFactory.createAdapter(HomeCardType.SERVICE_PARTNER, getActivity(), HomeFragment2.this, HomeFragment2.this);
				else
					serviceAdapter = CardFactory.updateAdapter(serviceAdapter, HomeCardType.SERVICE_PARTNER, getContext());

				parkingAdapter = CardFactory.createAdapter(HomeCardType.PARKING, getActivity(), HomeFragment2.this, HomeFragment2.this);
				
				challengeAdapter = CardFactory.createAdapter(HomeCardType.CHALLENGES,  getActivity(), HomeFragment2.this, HomeFragment2.this);

				registrationAdapter = CardFactory.createAdapter(HomeCardType.REGISTRATION, getActivity(), HomeFragment2.this, HomeFragment2.this);

				// Null when the vehicle has no trip; updateLastTripCard then shows the empty card
				// or hides the section.
				lastTrip = AvaCarDatabase.getInstance().getAssetDao().findLastTrip(ActiveVehicleManager.ensureCurrentVehicle());
	        }
			return null;
		}
		
		@Override
		public void onPostExecute(Void aVoid) {
			// The fragment may have been removed, or its view destroyed, while the background step
			// ran; binding then would touch dead views.
			if (!HomeFragment2.this.isAdded()) {
				return;
			}
			
			if (HomeFragment2.this.getView()==null) {
				return;
			}

			bindCards();
			// Overlays are checked only after the cards are bound.
			HomeFragment2.this.dataLoader.checkAndShowOverlays();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot must be false, because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home_screen, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (firstLaunch) {
			firstLaunch = false;
		}

		newsCard = view.findViewById(R.id.container_news);
		myVolkswagenCard = view.findViewById(R.id.container_my_volkswagen);
		serviceCard = view.findViewById(R.id.container_service_partner_card);
		parkingCard = view.findViewById(R.id.container_car_parking);
		challengeCard = view.findViewById(R.id.container_challenge);
		registrationCard = view.findViewById(R.id.container_registration);
		progressBar = view.findViewById(R.id.simple_dialog_progress_bar);
		// The progress bar stays visible until bindCards hides it at the end of the first reload.
		progressBar.setVisibility(View.VISIBLE);
		
		myVolkswagenCard.setVisibility(View.VISIBLE);
		newsCard.setVisibility(View.VISIBLE);
		serviceCard.setVisibility(View.VISIBLE);
		challengeCard.setVisibility(View.VISIBLE);
		// Uses the same MENU_PARKING check as bindCards, so the parking card takes no space when
		// the feature is not allowed.
		parkingCard.setVisibility(FreemiumManager.getInstance().isFeatureAllowed("MENU_PARKING") ? View.VISIBLE : View.GONE);
		registrationCard.setVisibility(View.VISIBLE);
		
		lastTripView = view.findViewById(R.id.trip_frame);
		lastTripHeader = view.findViewById(R.id.tv_last_trip_header);
		databackupTitle = view.findViewById(R.id.databackup_hometitle);
		databackupCard = view.findViewById(R.id.databackup_card);
		dongleMissingTitle = view.findViewById(R.id.dongleMissing_hometitle);
		dongleMissingCard = view.findViewById(R.id.dongleMissing_card);
		dashboardConsentTitle = view.findViewById(R.id.dashboardconsent_hometitle);
		dashboardConsentCard = view.findViewById(R.id.dashboardconsent_card);
		egolfTitle = view.findViewById(R.id.egolfconsent_hometitle);
		egolfCard = view.findViewById(R.id.egolf_card);
		((CardPagerView) serviceCard.findViewById(R.id.container_service_partner_card)).requestTransparentRegion(((CardPagerView) serviceCard
			.findViewById(R.id.container_service_partner_card)).findViewById(R.id.pager_cards));
	}

	@Override
	public void onPause() {
		// Mirrors the onResume registrations. It also drops the smooth-drive and backup listeners
		// that updateLastTripCard and registerTripListener may have added.
		TripTracker.INSTANCE.removeListener(this);
		RefuelDetector.getInstance().removeListener(this);
		DashboardIndicatorManager.INSTANCE.removeListener(this);
		SmoothDriveRecognizer.INSTANCE.removeSmoothDriveListener(this);
		BackUpManager.getInstance().removeListener(this);
		ChallengeRepository.INSTANCE.removeListener(this);
		dataLoader.cancelCheckpointCallback();
		// Cancelling drops a refresh that has not fired yet; null marks that no timer is pending.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// new Handler() uses the calling thread's looper, here the main thread, so hideKeyboard
		// runs there 300 ms later.
		new Handler().postDelayed(this::onResumeDelayed, 300);
		// Every card is hidden until the reload started below reveals it in bindCards.
		progressBar.setVisibility(View.VISIBLE);
		newsCard.setVisibility(View.INVISIBLE);
		myVolkswagenCard.setVisibility(View.INVISIBLE);
		serviceCard.setVisibility(View.INVISIBLE);
		parkingCard.setVisibility(View.INVISIBLE);
		lastTripView.setVisibility(View.INVISIBLE);
		lastTripHeader.setVisibility(View.INVISIBLE);
		challengeCard.setVisibility(View.INVISIBLE);
		registrationCard.setVisibility(View.INVISIBLE);
		databackupCard.setVisibility(View.INVISIBLE);
		databackupTitle.setVisibility(View.INVISIBLE);
		dongleMissingCard.setVisibility(View.INVISIBLE);
		dongleMissingTitle.setVisibility(View.INVISIBLE);
		dashboardConsentTitle.setVisibility(View.INVISIBLE);
		dashboardConsentCard.setVisibility(View.INVISIBLE);
		egolfTitle.setVisibility(View.INVISIBLE);
		egolfCard.setVisibility(View.INVISIBLE);
		// Each resume starts a new Timer thread, cancelled in onPause. refreshCards runs on that
		// thread and hops to the UI thread itself. The delay is 0 ms under REDESIGN and 350 ms otherwise.
		refreshTimer = new Timer();
		long delay = Feature.REDESIGN.checkConditions() ? 0: 350;
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshCards();
			}
		}, delay);
		TripTracker.INSTANCE.addListener(this);
		RefuelDetector.getInstance().addListener(this);
		DashboardIndicatorManager.INSTANCE.addListener(this);
		ChallengeRepository.INSTANCE.registerListener(this);
		onTitleChanged("HomeScreen");

		// With a 0 ms delay the timer may fire first. refreshCards only posts to the UI thread,
		// which is still inside onResume, so dataLoader is set before onPostExecute uses it.
		dataLoader = new HomeOverlayController(getActivity(), this);
		dataLoader.initialize();
	}

	private void onResumeDelayed() {
		hideKeyboard();
	}

	/**
	 * Synchronized because the Timer thread and listener threads can call it at the same time.
	 * Each call made while the fragment is added posts its own AdapterLoaderTask, so two quick
	 * calls start two reloads.
	 */
	private synchronized void refreshCards() {
		if (!isAdded()) {
			return;
		}

		// isAdded means the fragment is attached, so getActivity is non-null at this point.
		getActivity().runOnUiThread(this::startAdapterLoader);
	}

	/**
	 * Calls onActivate on each adapter that exists and stops the last-trip view's address loaders.
	 * Then it unbinds every card, so stopped pagers keep no adapter.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (parkingAdapter!=null) {
			parkingAdapter.onActivate();
		}
		
		if (serviceAdapter!=null) {
			serviceAdapter.onActivate();
		}
		
		if (newsAdapter!=null) {
			newsAdapter.onActivate();
		}
		
		if (challengeAdapter!=null) {
			challengeAdapter.onActivate();
		}
		
		if (lastTripView != null) {
			lastTripView.cancelAddressLoaders();
		}

		if (registrationAdapter!=null)
			registrationAdapter.onActivate();
		
		newsCard.bindAdapter(null);
		
		myVolkswagenCard.bindAdapter(null);
		
		serviceCard.bindAdapter(null);
		
		parkingCard.bindAdapter(null);
		
		challengeCard.bindAdapter(null);
		
		registrationCard.bindAdapter(null);
	}
	
	/**
	 * Releases every adapter that was created, then calls releaseResources.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
		if (newsAdapter!=null) {
			newsAdapter.release();
		}
		
		if (serviceAdapter!=null) {
			serviceAdapter.release();
		}
		
		if (parkingAdapter!=null) {
			parkingAdapter.release();
		}
		
		if (challengeAdapter!=null) {
			challengeAdapter.release();
		}

		if (registrationAdapter!=null) {
			registrationAdapter.release();
		}
		
		releaseResources();
	}
	
	/**
	 * A new task is created for each call, because a task object runs only once.
	 */
	private void startAdapterLoader() {
		new AdapterLoaderTask().executeOnExecutor(AvaCarApp.getInstance().getExecutor());
	}
	
	/**
	 * NEWS falls through to the my-volkswagen destination. LAST_TRIP_EMPTY_DO_NOT_SHOW stores
	 * closed_empty_last_trip_card, after which shouldShowEmptyTripCard returns false and the empty
	 * card is not drawn again.
	 */
	@Override
	public void onNavigate(final HomeCardType callingCardType) {
			switch (callingCardType) {
				case TRIPS:
					NavigationHelper.navigateTo(getActivity(), NavigationItem.TRIPS);
					break;
				case NEWS:
				case MYVOLKSWAGEN:
					NavigationHelper.navigateTo(getActivity(), NavigationItem.MYVOLKSWAGEN);
					break;
				case SCORE:
					openScoreTrophy();
					break;
				case PARKING:
					// Opens the main map with its parking display switched on.
					NavigationHelper.navigate(getActivity(), NavActions.mainMap().setShowParking(true));
					break;
				case CHALLENGES:
					NavigationHelper.navigateTo(getActivity(), NavigationItem.CHALLENGES);
					break;
					case LAST_TRIP_EMPTY_DO_NOT_SHOW: {
						PreferenceStore.INSTANCE.setBoolean("closed_empty_last_trip_card", true);
						ViewStyler.applySmoothShadow(lastTripView, getContext());
						ViewStyler.applyShadowLevel(lastTripView, 0);
						lastTripView.setVisibility(View.GONE);
						lastTripHeader.setVisibility(View.GONE);
							break;
						}
				default:
					break;
			}
	}
	
	/**
	 * Follows the same split as onPrivacyClick: REDESIGN inside MainActivity uses the navigation
	 * graph and opens the SCORE tab; any other host starts ScoreTrophyActivity.
	 */
	private void openScoreTrophy() {
		if(Feature.REDESIGN.checkConditions() && getActivity() instanceof MainActivity){
			NavActions.ActionGlobalTrophyWallViewpager trophyActions = NavActions.trophyWallViewpager();
			trophyActions.setInitalSection(TrophyViewModel.Tab.SCORE);
			Navigation.findNavController(getView()).navigate(trophyActions);
		} else {
			Intent levelIntent = new Intent(getActivity(), ScoreTrophyActivity.class);
			startActivity(levelIntent);
		}
	}

	/**
	 * Groups the active warnings by type, publishes the grouped map and its keys to
	 * WarningDashboard, then deactivates, rebinds and refreshes the news adapter. It needs
	 * newsAdapter, so it must run after the first reload.
	 */
	public void resetNewsAdapter() {
		List list = new ArrayList<>();
		WarningIndex warningIndex = new WarningIndex(DashboardIndicatorManager.INSTANCE.getActiveWarnings());
		WarningDashboard.INSTANCE.setActiveWarnings(warningIndex.byType());
		list.addAll(warningIndex.byType().keySet());

		WarningDashboard.INSTANCE.setKeysForWarnings(list);
		VwcLogger.debug(logTag, "resetting NEWS adapter...");
		newsAdapter.onDeactivate();
		newsCard.bindAdapter(newsAdapter);
		newsAdapter.refresh();
	}
	
	@Override
	public void onTripStarted(Trip trip) {
		refreshTrip(trip);
	}

	@Override
	public void onRefuelCreated(RefuellingStop refuel) {

	}

	@Override
	public void onRefuelModified(RefuellingStop refuel) {

	}

	/**
	 * Refuel events for other vehicles are ignored; a deletion for the current vehicle triggers a
	 * full reload.
	 */
	@Override
	public void onRefuelDeleted(RefuellingStop refuel) {
		Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
		if (refuel.getVehicleId()!=currentVehicle.getId()) {
			VwcLogger.debug(logTag, "Received info about refuel from other vehicle, ignore");
			return;
		}
		
		VwcLogger.debug(logTag, "onRefuelDeleted, will update cards");
		refreshCards();
	}

	@Override
	public void onRefuelDetected(RefuellingStop refuel) {
		Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
		if (refuel.getVehicleId()!=currentVehicle.getId()) {
			VwcLogger.debug(logTag, "Received info about refuel from other vehicle, ignore");
			return;
		}
		
		VwcLogger.debug(logTag, "onRefuelDetected, will update cards");
		refreshCards();
	}
	
	// Trip listener
	@Override
	public void onTripUpdated(Trip trip) {
		refreshTrip(trip);
	}

	@Override
	public void onTripPaused(Challenge challenge) {

	}

	@Override
	public void onTripStopped(Challenge challenge) {

	}

	@Override
	public void onTripResumed(Challenge trip) {

	}

	/**
	 * A null trip or one from another vehicle is ignored. A finished trip triggers a full reload
	 * and ends the live smooth-drive updates meant for an active trip.
	 */
	@Override
	public void onTripFinished(Trip trip) {
		if (trip==null) {
			return;
		}
		
		Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
		if (trip.getVehicleId()!=currentVehicle.getId()) {
			VwcLogger.debug(logTag, "Received info about trip from other vehicle, ignore");
			return;
		}
		
		refreshCards();
		SmoothDriveRecognizer.INSTANCE.removeSmoothDriveListener(this);
	}

	/**
	 * Only the Challenge overload of onTripSaved rebuilds the challenge card; the Trip overload is
	 * empty.
	 */
	@Override
	public void onTripSaved(Challenge uxzj) {
		loadChallenges();
	}

	/**
	 * Redraws the paused trip and stops the live smooth-drive updates.
	 */
	@Override
	public void onTripPaused(Trip trip) {
		refreshTrip(trip);
		SmoothDriveRecognizer.INSTANCE.removeSmoothDriveListener(this);
	}

	@Override
	public void onTripSaved(Trip trip) {

	}

	/**
	 * Logs each non-null indicator element whose state is 0, using its translated attribute name
	 * and value. A translation exception is logged and the loop continues. Then loadLastTrip and a
	 * full reload run.
	 */
	@Override
	public void onUpdate(DashboardIndicatorManager.UpdateSource source) {
		VwcLogger.debug(logTag, "UDS get done!!!!, from the: " + source.name());
		final DashboardIndicatorManager m = DashboardIndicatorManager.INSTANCE;
		VwcLogger.debug(logTag, "Time: " + DateUtils.formatDateTimeCompactSeconds(m.getLastUpdateTime()));
		DataObject o = m.getIndicators();
		VwcLogger.debug(logTag, "WarningLight element: " + o.getUrl());
		Enumeration<?> en = o.elements();
		while (en.hasMoreElements()) {
			UrlDataElement el = (UrlDataElement) en.nextElement();
			if (el != null) {
				int state = el.getState();
				if (state == 0) {
					try {
						String signal = UrlTranslationCache.getInstance().getAttributeName(el.getUrl());
						VwcLogger.debug(logTag, "signal: " + signal + " value: " + el.getDoubleValue());
					} catch (Exception e) {
						VwcLogger.logThrowable(e);
					}
				}
			}
		}
		
		loadLastTrip();
		refreshCards();
	}

	private void onDongleConnectClick(View unused) {
		ConnectLauncher.launch(getContext());
	}

	/**
	 * Visible when BackUpManager asks for dongles to be restored. The shared card layout is filled
	 * with a connect button, a hidden second button, a header icon and a headline, and the
	 * subheadline is hidden.
	 */
	private void updateDongleCard() {
		int visibility = (BackUpManager.shouldShowRestoreDongles() ? View.VISIBLE : View.GONE);

		dongleMissingTitle.setVisibility(visibility);
		dongleMissingCard.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			dongleMissingCard.findViewById(R.id.card_button1).setOnClickListener(this::onDongleConnectClick);
			((Button)dongleMissingCard.findViewById(R.id.card_button1)).setText(R.string.dongle_connect_now);
			((TextView)dongleMissingCard.findViewById(R.id.card_description)).setText(R.string.dataplug_missing_message);
			dongleMissingCard.findViewById(R.id.card_button2).setVisibility(View.GONE);

			View header = dongleMissingCard.findViewById(R.id.card_header);
			((ImageView)header.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.newdataplug_linking_stick);
			((TextView)header.findViewById(R.id.tv_header_headline)).setText(R.string.dataplug_missing_header);
			header.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);
		}
	}

	/**
	 * Visible when a backup is possible: button1 turns on automatic backup and button2 opens the
	 * privacy text.
	 */
	public void updateBackupCard() {
		int visibility = (BackUpManager.getInstance().canBackUp() ? View.VISIBLE : View.GONE);

		databackupCard.setVisibility(visibility);
		databackupTitle.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			databackupCard.findViewById(R.id.card_button1).setOnClickListener(this::onBackupEnableClick);
			databackupCard.findViewById(R.id.card_button2).setOnClickListener((view) -> onPrivacyClick(view));

			View header = databackupCard.findViewById(R.id.card_header);
			((ImageView)header.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.backup_data);
			((TextView)header.findViewById(R.id.tv_header_headline)).setText(R.string.databackup_backup_data_title);
			header.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the card at once instead of waiting for the next reload to re-check canBackUp.
	 */
	private void onBackupEnableClick(View unused) {
		BackUpManager.getInstance().setAutoBackUpEnabled(true);
		databackupCard.setVisibility(View.GONE);
		databackupTitle.setVisibility(View.GONE);
	}

	/**
	 * Rebinds the stored trip without a smooth-drive measurement; onBackUpTime uses it after a
	 * backup event for the shown trip.
	 */
	private void showTripDetails() {
		TripMapBinder.bindTrip(lastTripView, getActivity(), lastTrip, false, null);
	}

	private void onPrivacyClick(View unused) {
		if(Feature.REDESIGN.checkConditions() && getActivity() instanceof MainActivity){
			LegalText legal = LegalText.PRIVACY;
			NavDirections action = NavActions.moreLegal(legal.getUrl(),
					getString(legal.getTitleResId()),
					legal);
			Navigation.findNavController(getView()).navigate(action);
		} else {
			Intent intent = new Intent(getActivity(), LawfulActivity.class);
			// If LawfulActivity is already in the task, the activities above it are cleared and it
			// comes to the front instead of a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EnsightenPath", "DataPrivacyScreen");
			intent.putExtra("URL_PARAMETER", LegalText.PRIVACY.getUrl());
			startActivity(intent);
		}
	}

	/**
	 * Stamps the end time of the passed Trip object with the current time, then redraws the whole
	 * last-trip card.
	 */
	private void setTripAndRefresh(Trip trip) {
		lastTrip = trip;
		lastTrip.setEndTime(System.currentTimeMillis());
		updateLastTripCard();
	}

	/**
	 * A latitude or longitude of exactly 0.0 counts as no fix; for example, (52.4, 0.0) leaves the
	 * end position unchanged. The existing view is rebound in place, not inflated again.
	 */
	private void showTripWithLocation(Trip trip, SmoothDriveMeasurement measurement) {
		lastTrip = trip;
		if(measurement.getLatitude() != 0.0 && measurement.getLongitude() != 0.0) {
			lastTrip.setEndLatitude(measurement.getLatitude());
			lastTrip.setEndLongitude(measurement.getLongitude());
		}
		lastTrip.setEndTime(System.currentTimeMillis());
		TripMapBinder.bindTrip(lastTripView, getActivity(), lastTrip, false, measurement);
	}

	/**
	 * Trip callbacks can come from other threads, so the redraw moves to the UI thread; it is
	 * dropped when the fragment has no activity.
	 */
	private void refreshTrip(Trip trip) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(() -> setTripAndRefresh(trip));
	}

	/**
	 * Listens for backup events only when BackUpManager has no message for this trip yet;
	 * onBackUpTime then rebinds the card.
	 */
	private void registerTripListener(Trip trip) {
		if(trip == null) { return; }
		if(!BackUpManager.getInstance().hasMessage(trip)) {
			BackUpManager.getInstance().addListener(this);
		}
	}

	/**
	 * Does nothing when the automatic trip finish is set to 0 minutes. Otherwise the paused-trip
	 * question goes to MainActivity's connection controller under REDESIGN, or else to the host
	 * cast to BaseHomeActivity.
	 */
	private void onTripCancelClick(View v) {
		if(PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes() != 0) {
			if(Feature.REDESIGN.checkConditions() && getActivity() instanceof MainActivity){
				((MainActivity)getActivity()).getIntentHandler().getConnectionController().askAboutPausedTrip(lastTrip, true);
			} else {
				((BaseHomeActivity) getActivity()).askAboutPausedTrip(lastTrip, true);
			}
		}
	}

	private boolean shouldShowEmptyTripCard() {
		return !PreferenceStore.INSTANCE.getBoolean("closed_empty_last_trip_card");
	}

	private void onLastTripClick(View view) {
		onNavigate(HomeCardType.TRIPS);
	}

	private void onDismissEmptyTrip(View unused) {
		onNavigate(HomeCardType.LAST_TRIP_EMPTY_DO_NOT_SHOW);
	}

	/**
	 * A non-null lastTrip gives the full card; a null one gives the empty card unless it was
	 * dismissed, and then the section is hidden. Inside the first branch showCurrentTripCard
	 * equals lastTrip != null, since a null trip there implies showEmptyCard.
	 */
	private void updateLastTripCard() {
		boolean showEmptyCard = shouldShowEmptyTripCard();
		if (lastTrip != null || showEmptyCard) {
			ViewGroup container = (ViewGroup)lastTripView.getParent();
			// The new view is inserted at the old one's index, for example 3, so the card keeps
			// its place among its siblings.
			int insertAt = container.indexOfChild(lastTripView);
			container.removeView(lastTripView);
			boolean showCurrentTripCard = lastTrip != null || !showEmptyCard;
			if(showCurrentTripCard){
				lastTripView = (TripView) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_last_trip, container, false);
				container.addView(lastTripView, insertAt);
				registerTripListener(lastTrip);
				TripMapBinder.bindTrip(lastTripView, getActivity(), lastTrip, false, null);
				lastTripView.findViewById(R.id.lastTripScoreView_title).setVisibility(View.VISIBLE);
				View imageView = lastTripView.findViewById(R.id.iv_header_logo);
				imageView.setVisibility(View.GONE);
				Button tripCancelButton = (Button)lastTripView.findViewById(R.id.tripCancelButton);
				// The cancel button appears only for an active trip. It is enabled only when the
				// connection state is not BLUETOOTH_OK_DONGLE_OK and the current device is not
				// connected.
				tripCancelButton.setVisibility(lastTrip.isActive() ? View.VISIBLE : View.GONE);
				tripCancelButton.setEnabled(CarConnectionManager.INSTANCE.getConnectionState()
						!= ConnectionState.BLUETOOTH_OK_DONGLE_OK
						&&
						!TripConnectionReceiver.INSTANCE.isCurrentDeviceConnected());
				tripCancelButton.setOnClickListener(this::onTripCancelClick);
				lastTripView.setOnClickListener(this::onLastTripClick);
				// An active trip subscribes to smooth-drive updates, so onSmoothDriveUpdate
				// redraws it with its live location.
				if(lastTrip.isActive()){
					SmoothDriveRecognizer.INSTANCE.addSmoothDriveListener(this);
					lastTripHeader.setText(getString(R.string.active_trip));
				} else{
					lastTripHeader.setText(getString(R.string.last_trip));
				}
			} else {
				lastTripView = (TripView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_last_trip_empty, container, false);
				lastTripView.setIsEmptyCard(true);
				container.addView(lastTripView, insertAt);

				View dismissCard = lastTripView.findViewById(R.id.undesrtoodclicked);
				dismissCard.setOnClickListener(this::onDismissEmptyTrip);
				((ImageView)lastTripView.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.trips_journey);
				TextView headline = (TextView)lastTripView.findViewById(R.id.tv_header_headline);
				headline.setText(R.string.last_trip_empty_card_title);
				headline.setSingleLine(false);
				headline.setMaxLines(2);
				((TextView)lastTripView.findViewById(R.id.tv_header_subheadline)).setVisibility(View.GONE);
			}

			lastTripHeader.setVisibility(View.VISIBLE);
		} else {
			// Used when no trip exists and the empty card was dismissed; it also resets the card's
			// shadow.
			lastTripView.setVisibility(View.GONE);
			lastTripHeader.setVisibility(View.GONE);
			ViewStyler.applySmoothShadow(lastTripView, getContext());
			ViewStyler.applyShadowLevel(lastTripView, 0);
		}
	}

	private void loadLastTrip() {
		AvaCarDatabase.getInstance().getSettingsDao().countWarnings(ActiveVehicleManager.ensureCurrentVehicle());
	}

	private void loadChallenges() {
		challengeAdapter = CardFactory.createAdapter(HomeCardType.CHALLENGES, getActivity(), HomeFragment2.this, HomeFragment2.this);
		
		challengeCard.bindAdapter(challengeAdapter);
		challengeCard.invalidate();
	}

	/**
	 * Hiding the keyboard needs a focused view's window token, so nothing happens when no view has
	 * focus.
	 */
	private void hideKeyboard() {
		if (isAdded() && getActivity() != null && getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Removes the previous listener before adding the new one, so the fragment keeps at most one
	 * PduManager registration.
	 */
	private void registerPduListener(PduListener listener) {
		if (pduListener != null) {
			PduManager.INSTANCE.removeListener(pduListener);
		}
		pduListener = listener;
		PduManager.INSTANCE.addListener(listener);
	}

	/**
	 * Fills the ECU count into the format string; getString needs the fragment to be attached.
	 */
	private void setEcuCountText(TextView titleView, int ecuCount) {
		titleView.setText(String.format(getString(R.string.pdu_x_identified_ecus), ecuCount));
	}

	@Override
	public void onParkingSaved(Trip trip, Parking parking) {

	}

	/**
	 * Measurements can arrive off the UI thread, so the redraw is posted to it; it is skipped when
	 * there is no activity.
	 */
	@Override
	public void onSmoothDriveUpdate(Trip trip, SmoothDriveMeasurement recentSmoothDriveMeasurement) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(() -> showTripWithLocation(trip, recentSmoothDriveMeasurement));		
	}

	@Override
	public void onTripsRemoved(List<Challenge> trips) {

	}

	@Override
	public void onTripsAdded(List<Challenge> trips) {

	}

	/**
	 * Reacts only to events for the trip currently shown: with lastTrip id 42, an event for 41 is
	 * ignored. A match rebinds the card on the UI thread.
	 */
	@Override
	public void onBackUpTime(long tripId) {
		VwcLogger.debug(logTag, "onTripRestoreFinish" + tripId);
		if (this.lastTrip == null || this.lastTrip.getId() != tripId || getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(this::showTripDetails);
	}

	public static String getLogTag() {
		return logTag;
	}

	public CardPagerView getNewsCard() {
		return newsCard;
	}

}

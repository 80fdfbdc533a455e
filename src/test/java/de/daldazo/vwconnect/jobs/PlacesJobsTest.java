package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.ActiveVehicleManager;
import app.core.GuideDestination;
import app.core.Resource;
import app.core.SendToVehicleResponse;
import app.core.ServiceLeadListViewModel;
import app.core.ServicePartner;
import app.core.ServiceClassProvider;
import app.core.ServicePartnerDao;
import app.core.StandInSignIn;
import app.core.UserProfile;
import app.core.RefuellingStop;
import app.core.WarningFactory;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.refuelling_stops.EnterFuelActivity;
import de.daldazo.avacar.ui.service_appointment.DateInquiryActivity;
import de.daldazo.avacar.ui.service_lead.ServiceLeadActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewMultilineText;
import de.daldazo.vwconnect.R;

/** Jobs of part places (26-32), each run the way the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    /** DialogManager is a process-wide queue: each test starts with it as a fresh process has it. */
    @org.junit.Before
    public void freshDialogQueue() {
        de.daldazo.weconnect.ui.utils.DialogManager.INSTANCE.reset();
    }

    /** The bottom-bar host, moved to one of its navigation graph's destinations. */
    private static de.daldazo.weconnect.ui.MainActivity openBottomBarTab(int destination) {
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        androidx.navigation.Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment).navigate(destination);
        idle();
        return host;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Google's geocoding host stands in: the platform geocoder finds one street for every point. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class GeocoderStandIn {
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(java.util.Locale.GERMANY);
            address.setThoroughfare("Unter den Linden");
            address.setSubThoroughfare("1");
            address.setPostalCode("10117");
            address.setLocality("Berlin");
            address.setCountryCode("DE");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return java.util.Collections.singletonList(address);
        }

        /** A typed address: that street's match, with the lines the app's address chooser lists. */
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String locationName, int maxResults) {
            android.location.Address address = getFromLocation(52.517, 13.389, 1).get(0);
            address.setAddressLine(0, "Unter den Linden 1");
            address.setAddressLine(1, "10117 Berlin");
            address.setAddressLine(2, "Deutschland");
            return java.util.Collections.singletonList(address);
        }
    }

    /**
     * The map renderer of Google Play services stands in (it isn't on this machine, so a MapView never gets
     * its map): getMapAsync hands the callback a map whose renderer draws nothing and answers each call
     * with a default value or another such stand-in. As the loaded renderer does, it first sets up the
     * camera-update and marker-icon factories. It keeps what a tap on the map needs: the markers with their
     * options and tags, the marker-tap listener, and the map's bottom padding.
     */
    @org.robolectric.annotation.Implements(com.google.android.gms.maps.MapView.class)
    public static class MapStandIn extends org.robolectric.shadows.ShadowViewGroup {
        static final java.util.Map<com.google.android.gms.internal.maps.zzx, com.google.android.gms.maps.model.MarkerOptions> markers = new java.util.LinkedHashMap<>();
        static com.google.android.gms.maps.internal.zzat markerTaps;
        static int bottomPadding;

        /** A finger on the marker drawn at the position: the renderer hands the tap to the app's listener. */
        static void tapMarkerAt(com.google.android.gms.maps.model.LatLng position) throws Exception {
            com.google.android.gms.internal.maps.zzx tapped = null;
            for (java.util.Map.Entry<com.google.android.gms.internal.maps.zzx, com.google.android.gms.maps.model.MarkerOptions> marker : markers.entrySet()) {
                if (marker.getValue().getPosition().equals(position)) {
                    tapped = marker.getKey(); // the newest map's marker lies on top
                }
            }
            assertNotNull("no marker at " + position, tapped);
            markerTaps.zzb(tapped);
        }

        @org.robolectric.annotation.Implementation
        protected void getMapAsync(com.google.android.gms.maps.OnMapReadyCallback callback) {
            com.google.android.gms.maps.CameraUpdateFactory.zza(renderer(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class, realViewGroup));
            com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(renderer(com.google.android.gms.internal.maps.zzi.class, realViewGroup));
            callback.onMapReady(new com.google.android.gms.maps.GoogleMap(
                    renderer(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, realViewGroup)));
        }

        private static <T> T renderer(Class<T> type, android.view.View map) {
            Object[] tag = new Object[1];
            return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Class<?> r = method.getReturnType();
                if (args != null && args.length == 1 && args[0] instanceof com.google.android.gms.dynamic.ObjectWrapper) {
                    tag[0] = args[0]; // the tag the app gives a marker
                } else if (r == com.google.android.gms.dynamic.IObjectWrapper.class && tag[0] != null) {
                    return tag[0];
                } else if (method.getName().equals("setOnMarkerClickListener")) {
                    markerTaps = (com.google.android.gms.maps.internal.zzat) args[0];
                } else if (method.getName().equals("setPadding")) {
                    bottomPadding = (Integer) args[3];
                    map.requestLayout(); // the renderer lays its controls out inside the new padding
                } else if (args != null && args.length == 1 && type.isInstance(args[0]) && r == boolean.class) {
                    return proxy == args[0]; // a marker is equal to itself alone
                }
                Object answer = r.isInterface() ? renderer(r, map) : r == boolean.class ? Boolean.FALSE
                        : r.isPrimitive() && r != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0) : null;
                if (method.getName().equals("addMarker")) {
                    markers.put((com.google.android.gms.internal.maps.zzx) answer, (com.google.android.gms.maps.model.MarkerOptions) args[0]);
                }
                return answer;
            }));
        }
    }

    /**
     * Parking spot (and the drawer home): signed in with a complete profile, the drawer host opens on
     * the last trip's card; its parking row shows where and when that trip ended, and the route button
     * navigates there. On a tall phone's map, Locate opens the parking card.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {GeocoderStandIn.class, MapStandIn.class}, qualifiers = "w411dp-h891dp")
    public void parkingSectionShowsWhereTheLastTripEnded() throws Exception {
        signInWithProfile();
        freshStart();
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        long end = System.currentTimeMillis() - 60 * 60 * 1000;
        de.daldazo.avacar.model.car.Trip trip = new de.daldazo.avacar.model.car.Trip();
        trip.setVehicleId(vehicle.getId());
        trip.setStartTime(end - 30 * 60 * 1000);
        trip.setEndTime(end);
        trip.setActive(false);
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        // the trip's last sample with a position, as the recorder stores it
        app.core.SmoothDriveMeasurement last = new app.core.SmoothDriveMeasurement();
        last.setTripId(trip.getId());
        last.setTimestamp(end);
        last.setLatitude(52.517);
        last.setLongitude(13.389);
        AvaCarDatabase.getInstance().getLocationDao().insertOrIgnore(last);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSignIn.await(() -> {
            TextView header = activity.findViewById(R.id.tv_last_trip_header);
            return header != null && activity.getString(R.string.last_trip).contentEquals(header.getText());
        });
        shadowOf((android.widget.ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(
                de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.PARKING.getTitleRes()));
        idle();
        TextView address = activity.findViewById(R.id.parkingAddress);
        StandInSignIn.await(() -> address.getText().toString().contains("Unter den Linden 1"));
        assertEquals(new java.text.SimpleDateFormat("HH:mm, dd.MM.yyyy").format(new java.util.Date(end)),
                ((TextView) activity.findViewById(R.id.parkingTime)).getText().toString());
        activity.findViewById(R.id.parkingRouteButton).performClick();
        assertEquals("google.navigation:q=52.517,13.389&mode=w",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // the bottom-bar host's Map tab: the map fills the screen above the bar and no card shows; Locate opens
        // the parking card, how long ago and where, and moves above it while the map keeps the card's room free
        de.daldazo.weconnect.ui.MainActivity host = openMapByItsTab();
        android.view.View card = host.findViewById(R.id.parking_widget);
        tap(host, host.findViewById(R.id.buttonLocation));
        StandInSignIn.await(card::isShown);
        assertCardMakesRoom(host, card);
        String since = ((TextView) card.findViewById(R.id.parking_remain_time)).getText().toString();
        assertTrue(since, since.matches("0Days  1Hour  \\d+Minutes?"));
        StandInSignIn.await(() -> ((TextView) card.findViewById(R.id.parking_address)).getText().toString().contains("Unter den Linden 1"));
    }

    /** Where the phone's geocoder finds no address for the parking place, its address lookup ends after its tries. */
    @Test
    public void parkingAddressLookupEndsWhereNoAddressIsFound() throws Exception {
        Parking parking = new Parking();
        parking.setLatitude(52.517);
        parking.setLongitude(13.389);
        Thread lookup = new Thread(() -> new app.core.ParkingAddressLoader(parking, null, RuntimeEnvironment.getApplication()).doInBackground());
        lookup.setDaemon(true);
        lookup.start();
        lookup.join(30_000);
        assertFalse("the lookup still asks the geocoder", lookup.isAlive());
    }

    /** The drawer home's parking card, online, for a spot whose address isn't known yet: it shows the address its lookup finds. */
    @Test
    @org.robolectric.annotation.Config(shadows = {GeocoderStandIn.class, MapStandIn.class})
    public void homeParkingCardShowsTheAddressItLooksUp() throws Exception {
        signInWithProfile();
        freshStart();
        de.daldazo.avacar.model.car.Trip trip = new de.daldazo.avacar.model.car.Trip();
        trip.setVehicleId(ActiveVehicleManager.ensureCurrentVehicle().getId());
        trip.setStartTime(System.currentTimeMillis() - 90 * 60 * 1000);
        trip.setEndTime(System.currentTimeMillis() - 60 * 60 * 1000);
        trip.setActive(false);
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        app.core.SmoothDriveMeasurement last = new app.core.SmoothDriveMeasurement();
        last.setTripId(trip.getId());
        last.setTimestamp(trip.getEndTime());
        last.setLatitude(52.517);
        last.setLongitude(13.389);
        AvaCarDatabase.getInstance().getLocationDao().insertOrIgnore(last);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSignIn.await(() -> {
            android.view.View card = activity.findViewById(R.id.container_car_parking);
            TextView address = card == null ? null : card.findViewById(R.id.tv_header_subheadline);
            return address != null && address.getText().toString().contains("Unter den Linden 1");
        });
    }

    /** Launcher's bottom-bar host, its Map tab tapped: the map fills the screen above the bar and no card shows. */
    private static de.daldazo.weconnect.ui.MainActivity openMapByItsTab() throws Exception {
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        tap(host, host.getBottomNavigation().findViewById(R.id.map_overview));
        StandInSignIn.await(() -> host.findViewById(R.id.mapview) != null && host.findViewById(R.id.mapview).getHeight() > 0);
        android.view.View map = host.findViewById(R.id.mapview);
        assertEquals(top(host.getBottomNavigation()), top(map) + map.getHeight());
        for (int card : new int[]{R.id.parking_widget, R.id.dealer_widget, R.id.poi_widget, R.id.search_list_widget}) {
            assertFalse(host.findViewById(card).isShown());
        }
        return host;
    }

    /** The shown card lies whole above the bar; Locate has moved up wholly above its top edge, where the map's padding ends. */
    private static void assertCardMakesRoom(de.daldazo.weconnect.ui.MainActivity host, android.view.View card) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the card slides in, Locate follows
        assertWholeAboveTheBar(host, card);
        android.view.View locate = host.findViewById(R.id.buttonLocation);
        assertWholeAboveTheBar(host, locate);
        assertTrue("Locate at " + top(locate) + "+" + locate.getHeight() + ", card at " + top(card), top(locate) + locate.getHeight() <= top(card)); // a finger on it misses the card
        android.view.View map = host.findViewById(R.id.mapview);
        assertEquals(top(card), top(map) + map.getHeight() - MapStandIn.bottomPadding);
    }

    /** Signs in at the backend stand-in with a complete profile (the freemium features and leads need one). */
    static void signInWithProfile() throws Exception {
        // the freemium state keeps the Application it was made with; a new process makes it with this one
        java.lang.reflect.Field freemium = app.core.FreemiumManager.class.getDeclaredField("instance");
        freemium.setAccessible(true);
        freemium.set(null, null);
        app.core.FreemiumManager.getInstance();
        StandInSignIn.signIn("driver@example.com");
        completeProfile();
    }

    /** The signed-in user's profile completed and saved: the user is premium. */
    public static void completeProfile() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setFirstName("Erika");
        profile.setSurname("Muster");
        profile.setEmail("driver@example.com");
        profile.setMobilePhone("+49 170 1234567");
        profile.setCountry("DE");
        profile.setCity("Berlin");
        profile.setStreet("Unter den Linden 1");
        java.util.concurrent.CountDownLatch saved = new java.util.concurrent.CountDownLatch(1);
        AvaCarApp.getInstance().getServiceManager().addProfileObserver(response -> {
            saved.countDown();
            return kotlin.Unit.INSTANCE;
        });
        AvaCarApp.getInstance().getServiceManager().updateProfile(profile);
        StandInSignIn.await(() -> saved.getCount() == 0);
        // the profile listeners (told after the save's observers) make the user premium
        StandInSignIn.await(app.core.FreemiumManager.getInstance()::hasPremiumAccess);
        // the app last left with the signed-in car (a VIN that differs from the last paused screen's restarts each screen after 3 s)
        app.core.PreferenceStore.INSTANCE.setString("last_vin", ActiveVehicleManager.ensureCurrentVehicle().getVin());
    }

    /** The refuel notification's screen stores the price entered for the detected stop. */
    @Test
    public void enteredFuelPriceIsStoredOnTheStop() {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        RefuellingStop stop = new RefuellingStop();
        stop.setVehicleId(vehicle.getId());
        stop.setTimestamp(System.currentTimeMillis());
        stop.setActive(true);
        long id = AvaCarDatabase.getInstance().getPreferenceDao().insertAndReturnId(stop);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterFuelActivity.class)
                .putExtra("KEY_REFUELING_STOP_ID", id);
        EnterFuelActivity activity = Robolectric.buildActivity(EnterFuelActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.refuel_edittext)).setText("54.456");
        dialog.findViewById(R.id.VWTypeFaceButton).performClick();
        idle();

        RefuellingStop stored = AvaCarDatabase.getInstance().getPreferenceDao().getById(id);
        assertEquals(54.46, stored.getPayment(), 0.0001);
        assertFalse(stored.isActive());
        assertTrue(activity.isFinishing());
    }

    /**
     * The dongle reports a fuel level 15 l above the last one: the detected stop's
     * notification asks for the price, and the refuelling list shows its cost per litre.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // room for the month header and the stop's row
    public void refuelFromTheDongleAsksForItsPriceAndListsItsCostPerLitre() throws Exception {
        signInWithProfile();
        // the app is in front (Robolectric installs no manifest provider, so the process lifecycle is told here)
        AvaCarApp.getInstance().onStart(androidx.lifecycle.ProcessLifecycleOwner.get());
        DongleJobsTest.dropDongle();
        com.mivanix.datlib.StandInDongle dongle = DongleJobsTest.carWithDongle("WVWZZZ1KZAW000029", "DP21-000129");
        app.core.UrlTranslationCache urls = app.core.UrlTranslationCache.getInstance();
        app.core.CarConnectionManager.INSTANCE.connectWithPin(DongleJobsTest.ADDRESS, DongleJobsTest.PIN);
        StandInSignIn.await(() -> app.core.CarConnectionManager.INSTANCE.getConnectionState() == de.daldazo.avacar.connectivity.ConnectionState.BLUETOOTH_OK_DONGLE_OK
                && "WVWZZZ1KZAW000029".equals(app.core.CarConnectionManager.INSTANCE.getVin())
                && AvaCarDatabase.getInstance().getNotificationDao().findByVin("WVWZZZ1KZAW000029") != null);
        Vehicle car = AvaCarDatabase.getInstance().getNotificationDao().findByVin("WVWZZZ1KZAW000029");

        // the car reports its fuel level (FuelLevel's element FuelLiters) before and after the filling
        for (double litres : new double[]{20.0, 35.0}) {
            com.mivanix.datlib.DataObject fuel = new com.mivanix.datlib.DataObject(urls.getUrlId("FuelLevel"));
            fuel.addElement(new com.mivanix.datlib.DataElement(urls.getUrlId("FuelLiters"), 0, litres,
                    com.mivanix.datlib.DataElement.ABSOLUTE, com.mivanix.datlib.DataElement.STATE_OK, ""));
            StandInSignIn.await(() -> {
                dongle.feed(fuel);
                return litres == 20.0 ? AvaCarDatabase.getInstance().getNotificationDao().findById(car.getId()).getFuelValue() == 20.0
                        : !AvaCarDatabase.getInstance().getPreferenceDao().getAllForVehicle(car).isEmpty();
            });
        }
        RefuellingStop stop = AvaCarDatabase.getInstance().getPreferenceDao().getAllForVehicle(car).get(0);
        assertEquals(15.0, stop.getAddedLiter(), 0.001);

        // the app posts through the NotificationManager of the first Application it saw (one JVM, a new one each test)
        java.lang.reflect.Field manager = app.core.NotificationHelper.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        android.app.NotificationManager notifications = (android.app.NotificationManager) manager.get(null);
        StandInSignIn.await(() -> shadowOf(notifications).getNotification((int) (1000 + stop.getId())) != null);
        android.app.Notification asked = shadowOf(notifications).getNotification((int) (1000 + stop.getId()));
        Intent[] tapped = shadowOf(asked.actions[0].actionIntent).getSavedIntents();
        // frames come only as the clock is moved in bounded steps (idleFor): the home's indicator pulse repeats
        // forever, and a free-running choreographer would keep one idle() drawing it without end
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class,
                tapped[tapped.length - 1]).setup().get();
        idle();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.refuel.EnterFuelFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.refuel_edittext)).setText("54.456");
        dialog.findViewById(R.id.sp_ok_button).performClick();
        idle();
        assertEquals(54.46, AvaCarDatabase.getInstance().getPreferenceDao().getById(stop.getId()).getPayment(), 0.0001);

        androidx.navigation.Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment).navigate(R.id.services_refuel);
        // the list may load again as its data arrives (its rows are gone until the new list lays out): the row as shown
        String[] perLitre = {null};
        StandInSignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // frames: the list lays out its rows
            TextView shown = host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.refuelling_stops.RefuelOverviewFragment
                    ? host.getCurrentNavFragment().requireView().findViewById(R.id.refuel_price_per_liter) : null;
            perLitre[0] = shown != null ? shown.getText().toString() : perLitre[0];
            return perLitre[0] != null;
        });
        assertTrue(perLitre[0], perLitre[0].startsWith("3.631"));
        DongleJobsTest.dropDongle();
    }

    /**
     * Refuelling stops, by hand: services, refuelling; the list's add button opens the new-stop screen over the host; the
     * stop entered there (and saved on leaving) is listed beside a detected one as soon as the list shows again.
     * Its typed address, left for the litres, opens the address chooser, whose row a finger chooses: the stop
     * shows and stores the chosen address.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = GeocoderStandIn.class, qualifiers = "h1200dp") // room for the month header and both rows
    public void stopEnteredByHandIsListedBesideADetectedOne() throws Exception {
        signInWithProfile();
        freshStart();
        RefuellingStop detected = new RefuellingStop();
        detected.setVehicleId(ActiveVehicleManager.ensureCurrentVehicle().getId());
        detected.setTimestamp(System.currentTimeMillis());
        detected.setDetected(true);
        detected.setAddedLiter(40.0);
        detected.setPayment(60.0);
        AvaCarDatabase.getInstance().getPreferenceDao().insertAndReturnId(detected);

        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> launched =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        de.daldazo.weconnect.ui.MainActivity host = launched.get();
        for (int tap : new int[]{R.id.services_overview, R.id.service_entry_refuel}) {
            dialogsShown();
            host.findViewById(tap).performClick();
        }
        StandInSignIn.await(() -> texts(host.getCurrentNavFragment().requireView()).contains("1.500 €/Liter"));
        androidx.fragment.app.Fragment list = host.getCurrentNavFragment();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.requireView().findViewById(R.id.btn_create_refuel_stop).performClick();
        // the list behind the new-stop screen loads again (350 ms on) while the user types
        long typed = System.currentTimeMillis() + 1000;
        StandInSignIn.await(() -> System.currentTimeMillis() > typed && texts(list.requireView()).contains("1.500 €/Liter")
                && list.requireView().findViewById(R.id.fuel_stops_container_progress_bar).getVisibility() != android.view.View.VISIBLE);
        launched.pause().stop();
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity> detail =
                Robolectric.buildActivity(de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity.class,
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity screen = detail.get();
        assertEquals("Circa", ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) screen.findViewById(R.id.refuellLiter)).getEditText().getText().toString().trim());
        EditText address = ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) screen.findViewById(R.id.shopAddress)).getEditText();
        tap(screen, address);
        android.view.inputmethod.InputConnection keyboard = address.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        keyboard.commitText("Unter den Linden 1, Berlin", 1);
        tap(screen, ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) screen.findViewById(R.id.refuellLiter)).getEditText()); // on to the litres
        StandInSignIn.await(() -> {
            dialogsShown();
            return shownDialog() != null && shownDialog().findViewById(R.id.dialog_listview) != null; // the chooser lists the match
        });
        android.widget.ListView matches = shownDialog().findViewById(R.id.dialog_listview);
        tap(shownDialog().getWindow(), matches.getChildAt(0)); // a finger on the match's row
        assertEquals("Unter den Linden 1, 10117 Berlin", address.getText().toString());
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) screen.findViewById(R.id.refuellLiter)).getEditText().setText("30");
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) screen.findViewById(R.id.refuellPaid)).getEditText().setText("54");
        screen.onBackPressed();
        dialogsShown();
        shownDialog().findViewById(R.id.sp_ok_button).performClick(); // keep the changes
        idle();
        assertTrue(screen.isFinishing());
        detail.pause();
        launched.restart().resume(); // the host is in front again, on the same list
        StandInSignIn.await(() -> {
            android.widget.ListView stops = host.findViewById(R.id.expandable_list_view);
            if (stops == null) {
                return false;
            }
            stops.setSelection(stops.getCount() - 1); // scrolled down to the older stops
            java.util.List<String> shown = texts(host.getCurrentNavFragment().requireView());
            return shown.contains("54.00") && shown.contains("60.00"); // what was paid, beside the detected stop
        });
        assertTrue(list == host.getCurrentNavFragment());
        RefuellingStop entered = AvaCarDatabase.getInstance().getPreferenceDao().getAllForVehicle(ActiveVehicleManager.ensureCurrentVehicle())
                .stream().filter(stored -> stored.getPayment() == 54.0).findFirst().get();
        assertEquals("Unter den Linden 1, 10117 Berlin", entered.getShopAddress()); // the chosen address, stored
    }

    /** A new date inquiry for a warning goes on to the service lead with the user's text. */
    @Test
    public void dateInquiryGoesOnToTheServiceLead() {
        Application app = RuntimeEnvironment.getApplication();
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        Intent intent = DateInquiryActivity.createIntent(app, vehicle, WarningFactory.oilServiceWarning(true));
        DateInquiryActivity activity = Robolectric.buildActivity(DateInquiryActivity.class, intent).setup().get();
        ((LayoutViewMultilineText) activity.findViewById(R.id.description)).setText("Please check the oil");
        activity.findViewById(R.id.send_date_inquiry).performClick();
        idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ServiceLeadActivity.class.getName(), next.getComponent().getClassName());
        Warning warning = (Warning) next.getSerializableExtra("warningSpReminder");
        assertEquals(WarningFactory.oilServiceWarning(true).getName(), warning.getName());
        assertEquals("Please check the oil", warning.getInfo());
    }

    /** Once the service lead reports the inquiry sent to a partner, the inquiry is stored with that partner. */
    @Test
    public void dateInquirySentToAPartnerIsStored() {
        Application application = RuntimeEnvironment.getApplication();
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        Intent intent = DateInquiryActivity.createIntent(application, vehicle, WarningFactory.oilServiceWarning(true));
        DateInquiryActivity activity = Robolectric.buildActivity(DateInquiryActivity.class, intent).setup().get();
        ((LayoutViewMultilineText) activity.findViewById(R.id.description)).setText("Please check the brakes");
        activity.findViewById(R.id.send_date_inquiry).performClick();
        idle();

        Intent lead = shadowOf(application).getNextStartedActivity();
        assertEquals(ServiceLeadActivity.class.getName(), lead.getComponent().getClassName());
        shadowOf(activity).receiveResult(lead, android.app.Activity.RESULT_OK,
                new Intent().putExtra("CHOSEN_SERVICE_PARTNER", "PLACES-31").putExtra("SERVICELEAD_SUCCESS_SENT_TIME", 1700000000000L));
        idle();

        assertTrue(activity.isFinishing());
        de.daldazo.avacar.model.car.ServiceAppointment stored = app.core.AppointmentRepository.getInstance().getAll().stream()
                .filter(a -> "Please check the brakes".equals(a.getDescription())).findFirst().orElse(null);
        assertNotNull(stored);
        assertEquals("PLACES-31", stored.getServicePartnerId());
        app.core.AppointmentRepository.getInstance().delete(stored); // the later cases of this class list the appointments
    }

    /**
     * Service appointments, stored and reminded: a booked appointment opened from the appointments list gets its
     * date and a reminder; saving stores both and, once the calendar is chosen, sets the reminder
     * alarm, whose arrival shows the reminder.
     */
    @Test
    public void bookedAppointmentIsStoredAndReminded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // the receiver keeps the AlarmManager of the first Application it saw; each test has a new one
        java.lang.reflect.Field cached = de.daldazo.avacar.data_processing.NotificationReceiver.class.getDeclaredField("alarmManager");
        cached.setAccessible(true);
        cached.set(null, null);
        de.daldazo.avacar.model.car.ServiceAppointment booked = new de.daldazo.avacar.model.car.ServiceAppointment();
        booked.setVehicle(ActiveVehicleManager.ensureCurrentVehicle().getId());
        booked.setType(de.daldazo.avacar.model.car.ServiceAppointment.AppointmentType.INSPECTION);
        booked.setTimeMillis(0L);
        booked.setId(app.core.AppointmentRepository.getInstance().insertAppointment(booked));
        // the app last left with this car (another VIN restarts the screen after 3 s)
        app.core.PreferenceStore.INSTANCE.setString("last_vin", ActiveVehicleManager.ensureCurrentVehicle().getVin());

        DateInquiryActivity activity = Robolectric.buildActivity(DateInquiryActivity.class,
                new Intent(application, DateInquiryActivity.class).putExtra("XTRA_SERVICE_APPOINTMENT", booked)).setup().get();
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.add(java.util.Calendar.DAY_OF_MONTH, 5);
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage) activity.findViewById(R.id.appointment)).getImageViewRight().performClick();
        dialogsShown();
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(when.get(java.util.Calendar.YEAR), when.get(java.util.Calendar.MONTH), when.get(java.util.Calendar.DAY_OF_MONTH));
        datePicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        dialogsShown();
        android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 0);
        timePicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        dialogsShown();
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage) activity.findViewById(R.id.reminder)).getImageViewRight().performClick();
        dialogsShown();
        shadowOf((android.widget.ListView) shownDialog().findViewById(R.id.dialog_listview)).performItemClick(1); // 15 minutes before
        dialogsShown();
        activity.findViewById(R.id.save_date_inquiry).performClick();
        dialogsShown();
        shownDialog().findViewById(R.id.sp_ok_button).performClick(); // add to the calendar
        dialogsShown();
        shownDialog().findViewById(R.id.sp_ok_button).performClick(); // calendar sync notice
        dialogsShown();

        de.daldazo.avacar.model.car.ServiceAppointment stored = app.core.AppointmentRepository.getInstance().findById(booked.getId());
        assertEquals(when.get(java.util.Calendar.DAY_OF_YEAR), dayOfYear(stored.getAppointmentTimestamp()));
        assertEquals("900000", stored.getReminderValue());
        Intent reminder = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((android.app.AlarmManager) application.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("action.vwconnect.sad_reminder".equals(fired.getAction())) {
                assertEquals(stored.getAppointmentTimestamp() - 900000, alarm.getTriggerAtMs());
                reminder = fired;
            }
        }
        assertNotNull(reminder);
        assertEquals(booked.getId(), reminder.getLongExtra("vehicle_id", -1));

        // the alarm arrives while the app is open: the reminder shows over it
        new de.daldazo.avacar.data_processing.NotificationReceiver().onReceive(application, reminder);
        dialogsShown();
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains(
                application.getString(R.string.appointment_reminder_title, application.getString(R.string.appointment_reason_inspection))));
    }

    /**
     * In the launcher's bottom-bar host: signed in, Services -> partner services shows the appointments
     * entry, which opens the overview listing the vehicle's coming appointment; a tap on it opens that
     * appointment's screen with its date, the add button a new inquiry.
     */
    @Test
    public void appointmentsEntryListsTheComingAppointment() throws Exception {
        signInWithProfile();
        de.daldazo.avacar.model.car.ServiceAppointment booked = comingAppointment();
        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> shown =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        de.daldazo.weconnect.ui.MainActivity host = shown.get();
        idle();
        tap(host, host.getBottomNavigation().findViewById(R.id.services_overview));
        tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.service_entry_partner_services)));
        android.view.View entry = host.findViewById(R.id.serviceAndAppointmentStarter);
        assertTrue(entry.isShown() && entry.isEnabled());
        tap(host, entry);
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.service_appointment.ServiceAndDateOverviewFragment);
        opensTheAppointmentAndANewInquiry(host, booked);
        asksForTheBattery(shown);
        // a new inquiry's appointment row, tapped before the partner was asked, tells why it takes no date yet
        tap(host, host.findViewById(R.id.buttonAddDateInquiry));
        DateInquiryActivity fresh = inquiryStarted();
        tap(fresh, fresh.findViewById(R.id.appointment));
        dialogsShown();
        java.util.List<String> told = shownDialog() == null ? java.util.Collections.emptyList() : texts(shownDialog().getWindow().getDecorView());
        assertTrue("shown: " + told, told.contains(fresh.getString(R.string.appointment_cant_add_date_reminder_until_sp_contact)));
    }

    /**
     * In the drawer host: signed in, the partner section's appointments row opens the overview, which lists the
     * coming appointment; a tap on it opens that appointment's screen with its date, the add button a new inquiry.
     */
    @Test
    public void drawerAppointmentOverviewOpensTheAppointment() throws Exception {
        signInWithProfile();
        freshStart();
        de.daldazo.avacar.model.car.ServiceAppointment booked = comingAppointment();
        app.core.PreferenceStore.INSTANCE.setBoolean("navigation_drawer_learned", true); // the user knows the drawer
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TripsJobsTest.closeShownDialogs(); // the start's popups answered
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the consent screen, the permission request
        shadowOf((android.widget.ListView) main.findViewById(R.id.navigation_drawer_list)).performItemClick(
                de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.SERVICE_PARTNER.getTitleRes()));
        idle();
        tap(main, main.findViewById(R.id.serviceAndAppointmentStarter));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(de.daldazo.avacar.ui.service_appointment.ServiceAndDateOverviewActivity.class.getName(), next.getComponent().getClassName());
        opensTheAppointmentAndANewInquiry(Robolectric.buildActivity(
                de.daldazo.avacar.ui.service_appointment.ServiceAndDateOverviewActivity.class, next).setup().get(), booked);
    }

    /**
     * In the launcher's bottom-bar host: an inquiry sent without a date, tapped in the appointments overview, first
     * asks whether to add a reminder; Yes opens the inquiry.
     */
    @Test
    public void appointmentWithoutDateAsksForTheReminder() throws Exception {
        signInWithProfile();
        de.daldazo.avacar.model.car.ServiceAppointment sent = new de.daldazo.avacar.model.car.ServiceAppointment();
        sent.setVehicle(ActiveVehicleManager.ensureCurrentVehicle().getId());
        sent.setName("AdBlue at Autohaus Muster");
        sent.setType(de.daldazo.avacar.model.car.ServiceAppointment.AppointmentType.ADBLUE);
        sent.setServiceLeadSentTime(System.currentTimeMillis());
        app.core.AppointmentRepository.getInstance().insertAppointment(sent);
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        tap(host, host.getBottomNavigation().findViewById(R.id.services_overview));
        tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.service_entry_partner_services)));
        tap(host, host.findViewById(R.id.serviceAndAppointmentStarter));
        android.widget.ListView coming = host.findViewById(R.id.date_inquiries);
        String title = host.getString(R.string.ad_blue);
        StandInSignIn.await(() -> coming.getChildCount() > 0);
        while (!texts(coming).contains(title) && TripsJobsTest.drag(coming, true)) {
            // the list dragged on to the inquiry
        }
        for (int i = 0; i < coming.getChildCount(); i++) {
            if (texts(coming.getChildAt(i)).contains(title)) {
                tap(host, coming.getChildAt(i));
            }
        }
        dialogsShown();
        java.util.List<String> told = shownDialog() == null ? java.util.Collections.emptyList() : texts(shownDialog().getWindow().getDecorView());
        assertTrue("shown: " + told, told.contains(host.getString(R.string.appointment_message_dialog_for_reminder_setting)));
        tap(shownDialog().getWindow(), TripsJobsTest.withText(shownDialog().getWindow().getDecorView(), host.getString(R.string.yes)));
        inquiryStarted();
    }

    /** An inspection booked for the current vehicle in three days. */
    private static de.daldazo.avacar.model.car.ServiceAppointment comingAppointment() {
        de.daldazo.avacar.model.car.ServiceAppointment booked = new de.daldazo.avacar.model.car.ServiceAppointment();
        booked.setVehicle(ActiveVehicleManager.ensureCurrentVehicle().getId());
        booked.setName("Inspection at Autohaus Muster");
        booked.setType(de.daldazo.avacar.model.car.ServiceAppointment.AppointmentType.INSPECTION);
        booked.setTimeMillis(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000);
        app.core.AppointmentRepository.getInstance().insertAppointment(booked);
        return booked;
    }

    /**
     * On the shown overview the booked appointment's row, tapped, opens the appointment screen with its date and
     * delete button; the add button opens it for a new inquiry to send.
     */
    private static void opensTheAppointmentAndANewInquiry(android.app.Activity host, de.daldazo.avacar.model.car.ServiceAppointment booked) throws Exception {
        android.widget.ListView coming = host.findViewById(R.id.date_inquiries);
        String title = host.getString(R.string.appointment_reason_inspection); // the row's title: the appointment's reason
        StandInSignIn.await(() -> texts(coming).contains(title));
        for (int i = 0; i < coming.getChildCount(); i++) {
            if (texts(coming.getChildAt(i)).contains(title)) {
                tap(host, coming.getChildAt(i));
            }
        }
        DateInquiryActivity screen = inquiryStarted();
        assertEquals(app.core.DateUtils.formatDateTimeWithComma(booked.getTimeMillis()),
                ((de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage) screen.findViewById(R.id.appointment)).getTitleText());
        assertTrue(screen.findViewById(R.id.delete_date_inquiry).isShown());
        tap(host, host.findViewById(R.id.buttonAddDateInquiry));
        screen = inquiryStarted();
        assertTrue(screen.findViewById(R.id.send_date_inquiry).isShown());
        assertFalse(screen.findViewById(R.id.delete_date_inquiry).isShown());
    }

    /**
     * On the shown overview a new inquiry's reason info, tapped, explains the reasons; the battery, picked from the
     * reason's list, sent and accepted for the car's partner, is listed with its reason once the user is back.
     */
    private static void asksForTheBattery(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> shown) throws Exception {
        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-31");
        partner.setModel("Autohaus Muster");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        ActiveVehicleManager.ensureCurrentVehicle().setFavouriteServicePartnerId("PLACES-31");
        tap(shown.get(), shown.get().findViewById(R.id.buttonAddDateInquiry));
        shown.pause().stop();
        DateInquiryActivity screen = inquiryStarted();
        de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner reason = screen.findViewById(R.id.date_reason);
        tap(screen, reason.getImageViewRight());
        dialogsShown();
        java.util.List<String> told = shownDialog() == null ? java.util.Collections.emptyList() : texts(shownDialog().getWindow().getDecorView());
        assertTrue("shown: " + told, told.contains(screen.getString(R.string.appointment_reason_info_text)));
        tap(shownDialog().getWindow(), shownDialog().findViewById(R.id.sp_ok_button));
        String battery = screen.getString(R.string.appointment_reason_batterie);
        tap(screen, reason.getSpinnerView());
        android.widget.ListView reasons = ((androidx.appcompat.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(reason.getSpinnerView(), "mPopup")).getListView();
        for (int i = 0; i < reasons.getChildCount(); i++) {
            if (texts(reasons.getChildAt(i)).contains(battery)) {
                tap(reasons.getRootView(), reasons.getChildAt(i));
            }
        }
        tap(screen, TripsJobsTest.dragIntoView(screen.findViewById(R.id.send_date_inquiry)));
        ServiceLeadActivity lead = Robolectric.buildActivity(ServiceLeadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        acceptsTheLead(lead, lead.getString(R.string.appointment_success_dialog_message, "Autohaus Muster"));
        shown.restart().resume(); // back on the overview
        android.widget.ListView coming = shown.get().findViewById(R.id.date_inquiries);
        StandInSignIn.await(() -> coming.getChildCount() > 0);
        java.util.List<String> listed = new java.util.ArrayList<>(texts(coming));
        while (TripsJobsTest.drag(coming, true)) { // the list dragged on to its end
            listed.addAll(texts(coming));
        }
        assertTrue("listed: " + listed, listed.contains(battery));
    }

    /** The lead screen's Accept, dragged into view and tapped by finger; once the success dialog shows the text, its OK. Gives the dialog's texts. */
    static java.util.List<String> acceptsTheLead(android.app.Activity lead, String told) throws InterruptedException {
        tap(lead, TripsJobsTest.dragIntoView(lead.findViewById(R.id.btn_accept_default_sp)));
        java.util.List<String> shown = new java.util.ArrayList<>();
        StandInSignIn.await(() -> {
            dialogsShown();
            shown.clear();
            if (shownDialog() != null) de.daldazo.vwconnect.StartApp.collectTexts(shownDialog().getWindow().getDecorView(), shown);
            return shown.contains(told);
        });
        tap(shownDialog().getWindow(), shownDialog().findViewById(R.id.sp_ok_button));
        return shown;
    }

    private static DateInquiryActivity inquiryStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(DateInquiryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DateInquiryActivity.class, next).setup().get();
    }

    private static int dayOfYear(long millis) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Runs the main looper on past DialogManager's delay (it shows queued dialogs 300 ms later). */
    static void dialogsShown() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Waits, as a user does, for the screen to close and start the app's main screen again. */
    private static void awaitRestart(android.app.Activity screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        StandInSignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceClassProvider.getServiceClass().getName(), restart.getComponent().getClassName());
    }

    /** The dialog on top: the app's dialogs are custom layouts that DialogManager shows one at a time. */
    static Dialog shownDialog() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Accepting the service lead sends the warning with the chosen partner to the backend. */
    @Test
    public void acceptedServiceLeadReachesTheBackend() throws Exception {
        signInWithProfile();

        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-77");
        partner.setModel("Autohaus Muster");
        partner.setName("Autohaus Muster");
        partner.setCity("Berlin");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        ActiveVehicleManager.ensureCurrentVehicle().setFavouriteServicePartnerId("PLACES-77");

        Warning warning = WarningFactory.oilServiceWarning(true);
        warning.setInfo("Please check the oil");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLeadActivity.class)
                .putExtra("warningSpReminder", warning);
        ServiceLeadActivity activity = Robolectric.buildActivity(ServiceLeadActivity.class, intent).setup().get();
        assertEquals("Autohaus Muster",
                ((TextView) activity.findViewById(R.id.my_volkswagen_header_view).findViewById(R.id.tv_header_subheadline)).getText().toString());
        activity.findViewById(R.id.btn_accept_default_sp).performClick();

        StandInSignIn.await(() -> {
            try {
                return StandInSignIn.get("driver@example.com", "vehicle/alerts").contains("PLACES-77");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(StandInSignIn.get("driver@example.com", "vehicle/alerts").contains("Please check the oil"));
    }

    /** In the drawer host: the refuel section's add button opens the detail for a stop entered by hand. */
    @Test
    public void drawerRefuelAddOpensTheDetail() {
        TripsJobsTest.drawerSection(R.string.title_section_Tankstelle).findViewById(R.id.btn_create_refuel_stop).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("REFUEL_CREATE_MANUALLY", false));
    }

    /** In the drawer host: a warning light's contact opens the lead; accepted, it reaches the backend and OK closes it. */
    @Test
    public void drawerServiceLeadIsSentAndClosedByOk() throws Exception {
        signInWithProfile();
        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-23");
        partner.setModel("Autohaus Lenz");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        ActiveVehicleManager.ensureCurrentVehicle().setFavouriteServicePartnerId("PLACES-23");

        VehicleJobsTest.drawerWarningLight().findViewById(R.id.contact_button_di).performClick();
        ServiceLeadActivity lead = Robolectric.buildActivity(ServiceLeadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        lead.findViewById(R.id.btn_accept_default_sp).performClick();
        StandInSignIn.await(() -> {
            dialogsShown();
            return shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains(
                    lead.getString(R.string.appointment_success_dialog_message, "Autohaus Lenz"));
        });
        assertTrue(StandInSignIn.get("driver@example.com", "vehicle/alerts").contains("PLACES-23"));
        shownDialog().findViewById(R.id.sp_ok_button).performClick();
        assertTrue(lead.isFinishing());
    }

    /**
     * A lead that the gateway in front of the backend turns away with its own page (502, not the backend's JSON),
     * while it passes everything else on: the lead screen tells that the data could not be sent, and its OK closes it.
     */
    @Test
    public void leadTurnedAwayByTheGatewayIsToldAsNotSent() throws Exception {
        signInWithProfile();
        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-24");
        partner.setModel("Autohaus Lenz");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        ActiveVehicleManager.ensureCurrentVehicle().setFavouriteServicePartnerId("PLACES-24");
        String backend = System.getProperty(app.core.EnvironmentConfig.BASE_URL_SETTING);
        com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] answer = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            int code = 502;
            if (!exchange.getRequestURI().getPath().endsWith("/alerts")) {
                java.net.HttpURLConnection ahead = (java.net.HttpURLConnection) new java.net.URL(backend + exchange.getRequestURI().toString().substring(1)).openConnection();
                ahead.setRequestMethod(exchange.getRequestMethod());
                exchange.getRequestHeaders().forEach((name, values) -> values.forEach(value -> ahead.addRequestProperty(name, value)));
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (body.length > 0) {
                    ahead.setDoOutput(true);
                    ahead.getOutputStream().write(body);
                }
                code = ahead.getResponseCode();
                java.io.InputStream in = code < 400 ? ahead.getInputStream() : ahead.getErrorStream();
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        gateway.start();
        try {
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
            AvaCarApp.getInstance().initBackend();
            ServiceLeadActivity lead = Robolectric.buildActivity(ServiceLeadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ServiceLeadActivity.class).putExtra("warningSpReminder", WarningFactory.oilServiceWarning(true))).setup().get();
            lead.findViewById(R.id.btn_accept_default_sp).performClick();
            StandInSignIn.await(() -> {
                dialogsShown();
                return shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains(lead.getString(R.string.sp_data_sent_problem));
            });
            shownDialog().findViewById(R.id.sp_ok_button).performClick();
            assertTrue(lead.isFinishing());
        } finally {
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, backend);
            AvaCarApp.getInstance().initBackend();
            gateway.stop(0);
        }
    }

    /**
     * Service leads, automatic: with the automatic inspection lead switched on, a service falling due
     * schedules the lead job, which sends it to the backend once; the contacted lead is not scheduled again.
     */
    @Test
    public void dueServiceSendsTheAutomaticLeadOnce() throws Exception {
        signInWithProfile();
        // the partner list the backend holds (the lead job brings it up to date before sending)
        StandInSignIn.put("servicepartners", "[{\"id\":\"PLACES-32\",\"name\":\"Autohaus Auto\",\"brand\":\"V\",\"countryCode\":\"DEU\","
                + "\"serviceType\":\"WV\",\"isActive\":true,\"addresses\":[{\"city\":\"Berlin\",\"street\":\"Autoweg 1\",\"zip\":\"10115\"}]}]");
        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-32");
        partner.setModel("Autohaus Auto");
        partner.setName("Autohaus Auto");
        partner.setCity("Berlin");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setVin("WVWZZZ1KZAW000032");
        vehicle.setFavouriteServicePartnerId("PLACES-32");
        vehicle.setServicePartnerForServiceContacted(false);
        // the automatic inspection lead switched on, stored as the settings screen saves it
        for (String type : new String[]{"Service", "OilService"}) {
            app.core.AutomaticServiceLead setting = new app.core.AutomaticServiceLead();
            setting.setVehicleId(vehicle.getId());
            setting.setName(type);
            setting.setActivated("Service".equals(type));
            AvaCarDatabase.getInstance().getLanguageDao().insert(setting);
        }
        vehicle.setAutomaticServiceLeadInspection(true);
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);

        // the car reports its next inspection in 10 days (the hub hands the ESI values to the interval updater)
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_status_time", 2.0);
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_time", 10.0);
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        android.app.job.JobInfo job = null;
        for (android.app.job.JobInfo pending : jobs.getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(de.daldazo.avacar.settings.AutoServiceLeadSendService.class.getName())) {
                job = pending;
            }
        }
        assertNotNull(job);
        assertEquals("Service", job.getExtras().getString("AUTOMATIC_SERVICE_LEAD_TYPE"));
        jobs.cancel(job.getId());

        // the system runs the job
        android.app.job.JobParameters params = jobParameters(job);
        Robolectric.setupService(de.daldazo.avacar.settings.AutoServiceLeadSendService.class).onStartJob(params);
        StandInSignIn.await(() -> {
            try {
                return StandInSignIn.get("driver@example.com", "vehicle/alerts").contains("PLACES-32");
            } catch (Exception e) {
                return false;
            }
        });
        StandInSignIn.await(() -> AvaCarDatabase.getInstance().getNotificationDao().findById(vehicle.getId()).isServicePartnerForServiceContacted());

        // once contacted, a due inspection schedules no second lead
        assertFalse(de.daldazo.avacar.settings.AutomaticServiceLeadManager.tryScheduleLead("Service",
                AvaCarDatabase.getInstance().getNotificationDao().findById(vehicle.getId())));
        // the next interval readings (the oil service not due: its lead row is dropped) send nothing again
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_time", 9.0);
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_time", 8.0);
        assertTrue(jobs.getAllPendingJobs().stream().noneMatch(pending ->
                pending.getService().getClassName().equals(de.daldazo.avacar.settings.AutoServiceLeadSendService.class.getName())));
        String alerts = StandInSignIn.get("driver@example.com", "vehicle/alerts");
        assertEquals(alerts, alerts.indexOf("PLACES-32"), alerts.lastIndexOf("PLACES-32"));
    }

    /**
     * Service leads, automatic: a car whose name is as long as a VIN (17 characters) still has its lead
     * scheduled when its inspection falls due; the backend's lead settings are asked for by the car's VIN.
     */
    @Test
    public void carNamedAsLongAsAVinStillSchedulesTheAutomaticLead() throws Exception {
        signInWithProfile();
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setVin("WVWZZZ1KZAW000034");
        vehicle.setName("Family Car Berlin");
        vehicle.setFavouriteServicePartnerId("PLACES-34");
        vehicle.setServicePartnerForServiceContacted(false);
        vehicle.setAutomaticServiceLeadInspection(true);
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
        app.core.CarProfileManager.getInstance().selectOfflineProfile(vehicle); // the car picked as the user's

        // the car reports its next inspection in 10 days
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_status_time", 2.0);
        app.core.ServiceIntervalUpdater.INSTANCE.onDoubleValue("Inspection_time", 10.0);
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(pending ->
                pending.getService().getClassName().equals(de.daldazo.avacar.settings.AutoServiceLeadSendService.class.getName())));
    }

    /**
     * As a fresh process starts after the user's last session: no trips of earlier tests (whose end the home
     * would ask about), no dongle connected, and the app last left with the current vehicle (another would
     * restart it for that vehicle's profile).
     */
    private static void freshStart() {
        AvaCarDatabase.getInstance().getAssetDao().deleteAllTrips();
        app.core.CarConnectionManager.INSTANCE.resetState();
        app.core.PreferenceStore.INSTANCE.setString("last_vin", ActiveVehicleManager.ensureCurrentVehicle().getVin());
    }

    /** Signed in with a complete profile, the current vehicle's favourite partner known, its inspection lead off. */
    public static Vehicle vehicleWithPartner(String code) throws Exception {
        signInWithProfile();
        freshStart();
        ServicePartner partner = new ServicePartner();
        partner.setCode(code);
        partner.setName("Autohaus Muster");
        partner.setModel("Autohaus Muster");
        AvaCarDatabase.getInstance().getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setFavouriteServicePartnerId(code);
        vehicle.setAutomaticServiceLeadInspection(false);
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
        return vehicle;
    }

    /** Switches the inspection lead on as a user does: the switch, then the data transmission consent accepted. */
    private static void switchInspectionLeadOn(android.view.View screen, android.view.View progress) throws Exception {
        StandInSignIn.await(() -> progress.getVisibility() != android.view.View.VISIBLE); // the profile is loaded
        TextView inspection = screen.findViewById(R.id.inspectionSwitch);
        assertEquals(screen.getContext().getString(R.string.inspectionSwitch), inspection.getText().toString()); // its label
        inspection.performClick();
        dialogsShown();
        shownDialog().findViewById(R.id.sp_ok_button).performClick();
        dialogsShown();
    }

    /** Service leads, the bottom-bar host: More's settings open the automatic lead settings, which store the lead switched on. */
    @Test
    public void leadSwitchedOnInTheBottomBarSettingsIsStored() throws Exception {
        Vehicle vehicle = vehicleWithPartner("PLACES-34");
        // no custom-tabs browser on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = openBottomBarTab(R.id.more_settings_overview);
        host.findViewById(R.id.setting_sli_service).performClick();
        idle();
        android.view.View screen = host.getCurrentNavFragment().requireView();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.more.settings.AutomaticServiceLeadSettingsFragment);
        switchInspectionLeadOn(screen, screen.findViewById(R.id.progressBar));
        assertTrue(AvaCarDatabase.getInstance().getLanguageDao().findLeadByType(vehicle, "Service").isActivated());
    }

    /** Service leads, two cars: the bottom-bar lead settings, with their car chooser, are shown again after the host is recreated (turned). */
    @Test
    public void leadSettingsWithTwoCarsOutliveTheHostRecreated() throws Exception {
        vehicleWithPartner("PLACES-36");
        Vehicle second = new Vehicle();
        second.setVin("WVWZZZ1KZAW000036");
        second.setName("Second car");
        second.setId(AvaCarDatabase.getInstance().getNotificationDao().insertVehicle(second));
        // no custom-tabs browser on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        try {
            org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> controller =
                    Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
            idle();
            androidx.navigation.Navigation.findNavController(controller.get(), R.id.main_bottom_nav_host_fragment).navigate(R.id.more_settings_overview);
            idle();
            controller.get().findViewById(R.id.setting_sli_service).performClick();
            idle();
            assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.vehicleChooser).getVisibility());
            StandInSignIn.await(() -> controller.get().findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE); // the profile is loaded
            controller.recreate();
            idle();
            assertTrue(controller.get().getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.more.settings.AutomaticServiceLeadSettingsFragment);
            assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.vehicleChooser).getVisibility());
            StandInSignIn.await(() -> controller.get().findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
            controller.pause().stop().destroy(); // the app left, so its screens hear no later test's changes
        } finally {
            AvaCarDatabase.getInstance().getNotificationDao().deleteAndNotify(second);
        }
    }

    /** Service leads, the drawer's automatic lead settings: the consent is asked, and the lead switched on is stored. */
    @Test
    public void leadSwitchedOnInTheDrawerSettingsIsStored() throws Exception {
        Vehicle vehicle = vehicleWithPartner("PLACES-35");
        // one car, as on a fresh install (earlier tests connected another)
        for (Vehicle other : AvaCarDatabase.getInstance().getNotificationDao().findAll()) {
            if (other.getId() != vehicle.getId()) {
                AvaCarDatabase.getInstance().getNotificationDao().deleteAndNotify(other);
            }
        }
        android.app.Activity screen = Robolectric.buildActivity(de.daldazo.avacar.ui.settings.AutomaticServiceLeadSettingsActivity.class).setup().get();
        switchInspectionLeadOn(screen.getWindow().getDecorView(), screen.findViewById(R.id.vwProfileProgressBar));
        assertTrue(AvaCarDatabase.getInstance().getLanguageDao().findLeadByType(vehicle, "Service").isActivated());
    }

    /** The parameters the system hands a job service for the job (JobParameters has no public constructor). */
    private static android.app.job.JobParameters jobParameters(android.app.job.JobInfo job) throws Exception {
        java.lang.reflect.Constructor<?> constructor = java.util.Arrays.stream(android.app.job.JobParameters.class.getDeclaredConstructors())
                .filter(c -> java.util.Arrays.asList(c.getParameterTypes()).contains(android.os.PersistableBundle.class)).findFirst().get();
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == android.os.PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        constructor.setAccessible(true);
        return (android.app.job.JobParameters) constructor.newInstance(args);
    }

    /**
     * A destination sent to the car (as the map sends it) is listed on the destinations
     * screen of the bottom-bar host, and deleting it there removes it from the backend.
     */
    @Test
    public void destinationSentToTheCarIsListedAndDeleted() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setVin("WVWZZZTESTPLACES1");
        GuideDestination destination = new GuideDestination();
        destination.setVin(vehicle.getVin());
        destination.setName("Brandenburger Tor");
        destination.setLatitude(52.5163);
        destination.setLongitude(13.3777);
        java.util.concurrent.atomic.AtomicReference<Resource<SendToVehicleResponse>> sent =
                new java.util.concurrent.atomic.AtomicReference<>();
        AvaCarApp.getInstance().getServiceManager().sendToVehicle(destination, result -> {
            sent.set(result);
            return kotlin.Unit.INSTANCE;
        });
        StandInSignIn.await(() -> sent.get() != null);
        assertTrue(sent.get().isSuccessful());

        de.daldazo.weconnect.ui.MainActivity host = openBottomBarTab(R.id.destinations_overview);
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.map.guide_inform.DestinationsOverviewFragment);
        android.widget.ListView list = host.findViewById(R.id.destinations_list);
        StandInSignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        GuideDestination listed = (GuideDestination) list.getAdapter().getItem(0);
        assertEquals("Brandenburger Tor", listed.getName());

        ServiceLeadListViewModel model = androidx.lifecycle.ViewModelProviders.of(host).get(ServiceLeadListViewModel.class);
        model.removeDestination(listed);
        StandInSignIn.await(() -> {
            try {
                return !StandInSignIn.get("driver@example.com", "vehicle/WVWZZZTESTPLACES1/destinations").contains("Brandenburger Tor");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * The partner chooser lists the partners near the user below its map; a search that finds none says so.
     * The row tapped on its upper part opens the partner's detail, whose mail row opens the mail app and whose favourite
     * button makes it the vehicle's partner; back on the list, another row's heart asks to change it, and Yes makes
     * that one the partner.
     * On a small phone's map its marker opens its card, whose heart marks it as the car's partner and whose route,
     * call and details buttons show their words whole and open the map app, the phone call and the mail app.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = MapStandIn.class, qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text has its size
    public void partnerPickedInTheChooserBecomesTheVehiclesPartner() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        StandInSignIn.put("servicepartners/nearby", "[{\"id\":\"DEU12345\",\"name\":\"Autohaus Nord\",\"brand\":\"V\","
                + "\"countryCode\":\"DEU\",\"serviceType\":\"WV\",\"isActive\":true,"
                + "\"addresses\":[{\"city\":\"Berlin\",\"street\":\"Nordweg 1\",\"zip\":\"10115\"}],"
                + "\"coordinates\":{\"latitude\":52.531,\"longitude\":13.381},"
                + "\"phones\":[{\"number\":\"+49 30 1234567\"}],\"emails\":[{\"email\":\"service@example.com\"}]},"
                + "{\"id\":\"DEU67890\",\"name\":\"Autohaus Nordstern\",\"brand\":\"V\",\"countryCode\":\"DEU\",\"serviceType\":\"WV\","
                + "\"isActive\":true,\"addresses\":[{\"city\":\"Berlin\",\"street\":\"Sternweg 2\",\"zip\":\"10115\"}],"
                + "\"coordinates\":{\"latitude\":52.54,\"longitude\":13.39},"
                + "\"phones\":[{\"number\":\"+49 30 1234567\"}],\"emails\":[{\"email\":\"service@example.com\"}]}]");
        ActiveVehicleManager.ensureCurrentVehicle().setFavouriteServicePartnerId("");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.53);
        here.setLongitude(13.38);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        ServicePartnerActivity activity = Robolectric.buildActivity(ServicePartnerActivity.class,
                ServicePartnerActivity.createIntent(app)).setup().get();
        android.widget.ListView list = activity.findViewById(R.id.servicePartnersList);
        StandInSignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof ServicePartner);
        assertEquals("DEU12345", ((ServicePartner) list.getAdapter().getItem(0)).getCode());
        android.view.View box = activity.findViewById(R.id.mapFragmentContainer);
        assertEquals(box.getHeight(), box.findViewById(R.id.mapview).getHeight()); // the map fills its box, no more
        dialogsShown();
        tap(shownDialog().getWindow(), shownDialog().findViewById(R.id.eyecatcher_positive_button)); // the hint read
        android.view.View field = activity.findViewById(R.id.servicePartnerSearchView);
        tap(activity, field.findViewById(androidx.appcompat.R.id.search_button));
        type(field, "Nowhere");
        TextView none = activity.findViewById(R.id.emptyListTextView);
        StandInSignIn.await(none::isShown);
        assertEquals(activity.getString(R.string.listEmpty), none.getText().toString());
        tap(activity, field.findViewById(androidx.appcompat.R.id.search_close_btn));
        type(field, "Nord");
        StandInSignIn.await(() -> list.getChildCount() > 0 && !none.isShown());
        android.graphics.Rect row = new android.graphics.Rect();
        list.getChildAt(0).getGlobalVisibleRect(row);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a finger on its upper part
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50 * action, action, row.centerX(), row.top + 8, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(box.getHeight(), box.findViewById(R.id.mapview).getHeight());
        shadowOf(app).clearNextStartedActivities();
        tap(activity, activity.findViewById(R.id.container_partner_mail)); // the partner's contact rows in reach
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        tap(activity, activity.findViewById(R.id.btn_add_as_favorite));

        assertEquals("DEU12345", AvaCarDatabase.getInstance().getNotificationDao().findLatest().getFavouriteServicePartnerId());
        awaitRestart(activity); // the app shows its progress, then starts its main screen again
        activity = Robolectric.buildActivity(ServicePartnerActivity.class, // the list again: the other row's heart, then Yes
                ServicePartnerActivity.createIntent(app)).setup().get();
        android.widget.ListView again = activity.findViewById(R.id.servicePartnersList);
        StandInSignIn.await(() -> again.isShown() && again.getChildCount() > 1);
        assertEquals("DEU67890", ((ServicePartner) again.getAdapter().getItem(1)).getCode());
        tap(activity, again.getChildAt(1).findViewById(R.id.iv_favorite));
        dialogsShown();
        Dialog question = shownDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(app.getString(R.string.change_service_partner_msg)));
        tap(question.getWindow(), question.findViewById(R.id.sp_ok_button));
        assertFalse(question.isShowing());
        assertEquals("DEU67890", AvaCarDatabase.getInstance().getNotificationDao().findLatest().getFavouriteServicePartnerId());
        awaitRestart(activity);
        String forecast = new com.google.gson.Gson().toJson(de.daldazo.avacar.connectivity.prediction.PredictionWifiJobService.Companion
                .buildPrediction(ActiveVehicleManager.ensureCurrentVehicle())); // the service forecast names the partner's brand and country
        assertTrue(forecast, forecast.contains("\"dealerBrand\":\"V\"") && forecast.contains("\"dealerCountry\":\"DEU\""));

        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE); // allowed when the app asked before
        de.daldazo.weconnect.ui.MainActivity host = openMapByItsTab();
        MapStandIn.tapMarkerAt(new com.google.android.gms.maps.model.LatLng(52.54, 13.39)); // the partner now
        android.view.View card = host.findViewById(R.id.dealer_widget);
        StandInSignIn.await(card::isShown);
        assertEquals("+49 30 1234567", ((TextView) card.findViewById(R.id.phoneNumber)).getText().toString());
        android.widget.ImageView heart = card.findViewById(R.id.imageViewFavourite); // marked as the car's partner
        assertEquals(R.drawable.service_fav_yes, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertCardMakesRoom(host, card);
        for (int id : new int[]{R.id.navigation, R.id.button_call, R.id.button_details}) { // each button's words whole
            TextView button = card.findViewById(id);
            android.text.Layout words = button.getLayout();
            assertTrue(button.getText() + " cut", words.getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
        }
        shadowOf(app).clearNextStartedActivities();
        tap(host, card.findViewById(R.id.navigation));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().startsWith("geo:<0,0>?q=52.54,13.39"));
        tap(host, card.findViewById(R.id.button_call));
        dialogsShown();
        tap(shownDialog().getWindow(), shownDialog().findViewById(R.id.sp_ok_button)); // the user asks for the call
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+49301234567", call.getDataString());
        tap(host, card.findViewById(R.id.button_details));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        android.net.Uri to = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto", to.getScheme());
        assertEquals("service@example.com", to.getSchemeSpecificPart());
    }

    /**
     * On a small phone: the map tab opens the main map; a tap on the toolbar's Search opens its field; a
     * place typed there comes back from the place search (Google's Places servers stand in) as the results the
     * map's search list shows, each in reach above the bottom bar, and each result tapped there opens its place
     * card; the map shows above both. A query that finds nothing says so in the list.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = MapStandIn.class, qualifiers = "w320dp-h470dp")
    public void placeSearchOnTheMapReturnsResults() throws Exception {
        de.daldazo.weconnect.ui.MainActivity host = openMapByItsTab();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.MainMapFragment);
        android.view.View results = host.findViewById(R.id.search_list_widget);
        android.widget.ListView list = results.findViewById(R.id.list);
        android.view.View map = host.findViewById(R.id.mapView);
        android.view.View card = host.findViewById(R.id.poi_widget);
        String[] names = {"Brandenburger Tor", "Alexanderplatz", "Marienplatz"};
        for (int i = 0; i < names.length; i++) { // the field closes on a pick: the user searches again for the next
            search(host, "Platz");
            StandInSignIn.await(() -> results.isShown() && list.getAdapter().getCount() == 4); // three results and the "powered by" row
            assertTrue(map.getHeight() > 0 && top(map) < top(results));
            list.setSelection(i); // the user scrolls to the result
            idle();
            android.view.View row = list.getChildAt(i - list.getFirstVisiblePosition());
            assertWholeAboveTheBar(host, row);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            assertEquals(names[i], name);
            String address = ((TextView) row.findViewById(R.id.address)).getText().toString();

            tap(host, row);
            StandInSignIn.await(() -> card.isShown() && name.equals(((TextView) card.findViewById(R.id.placeName)).getText().toString()));
            assertEquals(address, ((TextView) card.findViewById(R.id.placeAddress)).getText().toString());
            assertWholeAboveTheBar(host, card);
            assertTrue(map.getHeight() > 0 && top(map) < top(card));
        }
        assertEquals("Marienplatz, 80331 Muenchen", ((TextView) card.findViewById(R.id.placeAddress)).getText().toString());

        search(host, "Nowhere");
        TextView none = results.findViewById(R.id.listEmpty);
        StandInSignIn.await(none::isShown);
        assertWholeAboveTheBar(host, none);
        assertEquals(host.getString(R.string.listEmpty), none.getText().toString());
    }

    /** A British driver's place card: the place's distance from the phone's position, in miles. */
    @Test
    @org.robolectric.annotation.Config(shadows = MapStandIn.class)
    public void placeCardShowsItsDistanceInMilesInBritain() throws Exception {
        String chosen = app.core.PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", "");
        app.core.PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        try {
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(52.3163); // 0.2 degrees (22.3 km) south of the gate
            here.setLongitude(13.3777);
            shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                    .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
            de.daldazo.weconnect.ui.MainActivity host = openMapByItsTab();
            search(host, "Brandenburger");
            android.widget.ListView list = host.findViewById(R.id.search_list_widget).findViewById(R.id.list);
            StandInSignIn.await(() -> list.isShown() && list.getChildCount() == 2); // the place and the "powered by" row
            tap(host, list.getChildAt(0));
            android.view.View card = host.findViewById(R.id.poi_widget);
            StandInSignIn.await(card::isShown);
            assertEquals("13.83 " + host.getString(R.string.miles), ((TextView) card.findViewById(R.id.remainingDistance)).getText() + " "
                    + ((TextView) card.findViewById(R.id.remainingDistanceUnit)).getText());
        } finally {
            app.core.PreferenceStore.INSTANCE.setString("chosen_country", chosen);
        }
    }

    /** A tap on the toolbar's Search opens its field, where the query is typed and sent. */
    private static void search(android.app.Activity host, String query) {
        android.view.View item = de.daldazo.weconnect.ui.utils.MainMenuManager.MenuAction.SEARCH.getActionView();
        tap(host, item);
        type(item, query);
    }

    /** The keyboard types the query in the open search field and sends it. */
    private static void type(android.view.View item, String query) {
        EditText field = item.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(field.isShown() && field.getWidth() > 0);
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        keyboard.commitText(query, 1);
        keyboard.performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static int top(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The view lies whole on screen, above the bottom bar. */
    private static void assertWholeAboveTheBar(de.daldazo.weconnect.ui.MainActivity host, android.view.View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean shown = view.getGlobalVisibleRect(seen);
        int bar = top(host.getBottomNavigation());
        assertTrue("shown at " + seen + " of " + view.getHeight() + " px, bar at " + bar,
                shown && view.getHeight() > 0 && seen.height() == view.getHeight() && seen.bottom <= bar);
    }

    /** A finger's tap on the middle of the view, as the window hands it to whatever lies there. */
    public static void tap(android.app.Activity host, android.view.View view) {
        tap(host.getWindow(), view);
    }

    /** The same in a window of its own, such as a dialog's. */
    public static void tap(android.view.Window window, android.view.View view) {
        tap(window.getDecorView(), view);
    }

    /** The same in a popup's window, such as a dropdown list's, whose root is the given view. */
    static void tap(android.view.View screen, android.view.View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        view.getGlobalVisibleRect(seen);
        long now = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, seen.centerX(), seen.centerY(), 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, seen.centerX(), seen.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the press shows, then the click runs
    }

    /**
     * Refuelling stop rules: input that is no number keeps the stop unpaid and still closes the screen;
     * a stop that already has a price opens the home host instead of asking again.
     */
    @Test
    public void fuelEntryKeepsBadInputAndPaidStopsOut() {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        RefuellingStop open = new RefuellingStop();
        open.setVehicleId(vehicle.getId());
        open.setTimestamp(System.currentTimeMillis());
        open.setActive(true);
        long openId = AvaCarDatabase.getInstance().getPreferenceDao().insertAndReturnId(open);
        EnterFuelActivity first = Robolectric.buildActivity(EnterFuelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnterFuelActivity.class).putExtra("KEY_REFUELING_STOP_ID", openId))
                .setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.refuel_edittext)).setText("twelve");
        dialog.findViewById(R.id.VWTypeFaceButton).performClick();
        idle();
        RefuellingStop stored = AvaCarDatabase.getInstance().getPreferenceDao().getById(openId);
        assertEquals(0.0, stored.getPayment(), 0.0);
        assertTrue(stored.isActive());
        assertTrue(first.isFinishing());

        RefuellingStop paid = new RefuellingStop();
        paid.setVehicleId(vehicle.getId());
        paid.setTimestamp(System.currentTimeMillis());
        paid.setPayment(61.5);
        long paidId = AvaCarDatabase.getInstance().getPreferenceDao().insertAndReturnId(paid);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        EnterFuelActivity second = Robolectric.buildActivity(EnterFuelActivity.class,
                new Intent(app, EnterFuelActivity.class).putExtra("KEY_REFUELING_STOP_ID", paidId)).setup().get();
        assertTrue(second.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceClassProvider.getServiceClass().getName(), next.getComponent().getClassName());
        assertEquals(61.5, AvaCarDatabase.getInstance().getPreferenceDao().getById(paidId).getPayment(), 0.0);
    }
}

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
import app.core.BackendStandInServer;
import app.core.GuideDestination;
import app.core.Resource;
import app.core.SendToVehicleResponse;
import app.core.ServiceLeadListViewModel;
import app.core.Place2;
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

    /** What the backend stand-in holds at the path (GET, as the app reads it), or "" when nothing. */
    private static String backend(String path) throws Exception {
        java.net.HttpURLConnection get = (java.net.HttpURLConnection)
                new java.net.URL(BackendStandInServer.startHttps().getUrl() + path).openConnection();
        if (get.getResponseCode() != 200) {
            return "";
        }
        try (java.io.InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Stores a document in the backend stand-in (PUT, as the app's uploads do). */
    private static void putBackend(String path, String json) throws Exception {
        java.net.HttpURLConnection put = (java.net.HttpURLConnection)
                new java.net.URL(BackendStandInServer.startHttps().getUrl() + path).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = put.getOutputStream()) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode() / 100 * 100);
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

    /** Job 29: the refuel notification's screen stores the price entered for the detected stop. */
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

    /** Job 31: a new date inquiry for a warning goes on to the service lead with the user's text. */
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

    /** Job 32: accepting the service lead sends the warning with the chosen partner to the backend. */
    @Test
    public void acceptedServiceLeadReachesTheBackend() throws Exception {
        StandInSignIn.signIn("driver@example.com");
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

        Place2 partner = new Place2();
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
                return backend("vehicle/alerts").contains("PLACES-77");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(backend("vehicle/alerts").contains("Please check the oil"));
    }

    /**
     * Job 28: a destination sent to the car (as the map sends it) is listed on the destinations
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
                return !backend("vehicle/WVWZZZTESTPLACES1/destinations").contains("Brandenburger Tor");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Job 30: the partner chooser lists the partners near the user; the one picked becomes the vehicle's partner. */
    @Test
    public void partnerPickedInTheChooserBecomesTheVehiclesPartner() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        putBackend("servicepartners/nearby", "[{\"id\":\"DEU12345\",\"name\":\"Autohaus Nord\",\"brand\":\"V\","
                + "\"countryCode\":\"DEU\",\"serviceType\":\"WV\",\"isActive\":true,"
                + "\"addresses\":[{\"city\":\"Berlin\",\"street\":\"Nordweg 1\",\"zip\":\"10115\"}]}]");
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
                && list.getAdapter().getItem(0) instanceof Place2);
        assertEquals("DEU12345", ((Place2) list.getAdapter().getItem(0)).getCode());
        list.performItemClick(null, 0, 0);
        idle();
        activity.findViewById(R.id.btn_add_as_favorite).performClick();
        idle();

        assertEquals("DEU12345", AvaCarDatabase.getInstance().getNotificationDao().findLatest().getFavouriteServicePartnerId());
    }

    /**
     * Job 27: the map tab opens the main map with its own controls; Google's map can't be had
     * here, so the map view shows the Play-services notice instead of a map (nothing fakes it).
     */
    @Test
    public void mapTabOpensTheMainMap() {
        de.daldazo.weconnect.ui.MainActivity host = openBottomBarTab(R.id.map_overview);
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.MainMapFragment);
        android.view.View map = host.getCurrentNavFragment().requireView();
        assertNotNull(map.findViewById(R.id.mapView));
        assertEquals(android.view.View.VISIBLE, map.findViewById(R.id.buttonLocation).getVisibility());
    }

    /**
     * Job 29's rules: input that is no number keeps the stop unpaid and still closes the screen;
     * a stop that already has a price opens the home host instead of asking again.
     */
    @Test
    public void fuelEntryKeepsBadInputAndPaidStopsOut() {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        RefuellingStop open = new RefuellingStop();
        open.setVehicleId(vehicle.getId());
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

package de.daldazo.pdu.rest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivanix.datlib.StandInDongle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;

import app.core.BackendStandInServer;
import app.core.CarConnectionManager;
import app.core.CarProfileManager;
import app.core.StandInSignIn;
import app.core.TingelTourManager;
import app.core.UrlTranslationCache;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.jobs.DongleJobsTest;
import de.daldazo.weconnect.ui.MainActivity;
import de.daldazo.weconnect.ui.utils.DialogManager;

/**
 * Warning-light data sharing: with the consent given and a collector configuration at the
 * car-data service, a standing car's dongle collection is stored and the ingestor job uploads it;
 * before the consent, the settings start the car's identification; the onboarding popup shows the
 * warning lights of the car in use.
 */
@RunWith(RobolectricTestRunner.class)
public class IngestorServiceTest {

    private static final String VIN = "WVWZZZAUZGW000001";

    @After
    public void stopServer() throws Exception {
        DongleJobsTest.dropDongle();
        DialogManager.INSTANCE.reset(); // the popups a host left queued
        StandInSignIn.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void standingCarsCollectedDataReachesTheCarDataServiceWithConsent() throws Exception {
        trustStandIn();
        // the driver grants the warning-light consent at sign-in; the car-data service holds the
        // vehicle's collector configuration: one request to the control unit at address 7
        StandInSignIn.signIn("driver@example.com", "openid profile address email phone warning_lights");
        StandInSignIn.put("vcf/vehicles/" + VIN + "/details", "{\"dataCollector\":{\"requests\":[{\"ID\":\"17\","
                + "\"startingTimeOut\":100,\"interval\":0,\"pin\":7,\"protocol\":1,\"pduComParams\":[{\"id\":1,\"value\":2}],"
                + "\"pduRequests\":[{\"index\":0,\"cpP2Max\":50,\"cpRepeatReqCount\":1,\"continueIfFail\":false,"
                + "\"dataField\":[34,241,144]}]}]}}");
        Vehicle car = new Vehicle();
        car.setVin(VIN);
        car.setCarPlatform(Vehicle.CarPlatform.MQBA0);
        car.setFuelType(Vehicle.FuelType.GASOLINE);
        AvaCarDatabase.getInstance().getNotificationDao().insertVehicle(car);

        // the car's dongle connects, reports the VIN and answers the control unit's request
        StandInDongle dongle = DongleJobsTest.carWithDongle(VIN, "DP21-000123");
        UrlTranslationCache urls = UrlTranslationCache.getInstance();
        dongle.answerPdu(7, new byte[]{0x62, (byte) 0xF1, (byte) 0x90, 0x2A});
        CarConnectionManager.INSTANCE.connectWithPin(DongleJobsTest.ADDRESS, DongleJobsTest.PIN);
        // once connected, the app fetches the vehicle's details (with the configuration) from the service
        DongleJobsTest.await("the dongle connection and the vehicle details", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK
                && TingelTourManager.instance.getState(VIN) == TingelTourManager.TingelTourState.FINGERPRINT_SENT);

        // the car stands: the collection runs, its result is stored and the ingestor job scheduled
        String[] sent = new String[1];
        DongleJobsTest.await("the ingestor job", () -> {
            dongle.feed(urls.getUrlId("VehicleSpeed"), 0.0);
            return RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class)
                    .getPendingJob(app.core.PduJobScheduler.INGESTOR_JOB_ID) != null;
        });
        // the ingestor job runs
        Robolectric.setupService(IngestorService.class).onStartJob(null);
        DongleJobsTest.await("the upload", () -> (sent[0] = StandInSignIn.get("vcf/vehicles/" + VIN + "/cardata")).contains("\"jobId\":\"DataCollection"));
        assertTrue(sent[0], sent[0].contains("\"id\":\"17\"") && sent[0].contains("[98,241,144,42]"));
    }

    /** The ingestor job run again after an upload: it sends what is new, not again what it sent before. */
    @Test
    public void ingestorRunAgainSendsOnlyWhatItHasNotSentYet() throws Exception {
        trustStandIn();
        StandInSignIn.signIn("driver@example.com", "openid profile address email phone warning_lights");
        app.core.AbstractCarDataDao stored = de.daldazo.pdu.persistence.PduDatabase.Companion.getINSTANCE().getWarningDao();
        stored.insert(new app.core.CarData(VIN, java.util.List.of(new app.core.CarDataItem("17", java.util.List.of(1), "DataCollectionA", 0L)), 1, true));
        stored.insert(new app.core.CarData(VIN, java.util.List.of(new app.core.CarDataItem("18", java.util.List.of(2), "DataCollectionB", 0L)), 2, false));
        assertTrue(IngestorService.Companion.uploadPending());
        String sent = StandInSignIn.get("vcf/vehicles/" + VIN + "/cardata");
        assertTrue(sent, sent.contains("DataCollectionB") && !sent.contains("DataCollectionA"));
    }

    /**
     * From the bottom-bar settings: signed in (the warning-light consent not given yet), a car of a known platform
     * connected whose identification configuration the car-data service holds (the gateway, control unit 25), More ->
     * settings -> warning-light data sharing -> fingerprint -> Continue starts the identification; the button
     * then offers to cancel it, and the identification ends.
     */
    @Test
    public void fingerprintFromTheSettingsStartsTheIdentification() throws Exception {
        String vin = "WVWZZZAWZKY000777";
        trustStandIn();
        StandInSignIn.signIn("driver@example.com");
        StandInSignIn.put("vcf/vehicles/" + vin + "/details", "{\"tingelTour\":{\"gatewayEcuIds\":[25],\"ecus\":[{\"ecuId\":25,"
                + "\"nodeId\":0,\"pduBatchRequests\":{\"ID\":\"25\",\"startingTimeOut\":100,\"interval\":0,\"pin\":6,\"protocol\":1,"
                + "\"pduComParams\":[],\"pduRequests\":[{\"index\":0,\"cpP2Max\":50,\"cpRepeatReqCount\":1,\"continueIfFail\":false,"
                + "\"dataField\":[34,241,144]}]}}]}}");
        Vehicle car = new Vehicle();
        car.setVin(vin);
        car.setCarPlatform(Vehicle.CarPlatform.MQBAB);
        car.setFuelType(Vehicle.FuelType.GASOLINE);
        AvaCarDatabase.getInstance().getNotificationDao().insertVehicle(car);
        DongleJobsTest.carWithDongle(vin, "DP21-000777");
        CarConnectionManager.INSTANCE.connectWithPin(DongleJobsTest.ADDRESS, DongleJobsTest.PIN);
        DongleJobsTest.await("the dongle connection", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK);

        // no custom-tabs browser on this phone (the More tab binds to one)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.more_overview).performClick();
        idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.more_settings_button).performClick();
        idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.setting_pdu).performClick();
        idle();
        TextView fingerprint = host.getCurrentNavFragment().requireView().findViewById(R.id.fingerprintButton);
        fingerprint.performClick();
        idle();
        Dialog tour = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.pdu_automatic_tingeltour_title), ((TextView) tour.findViewById(R.id.headline)).getText().toString());
        tour.findViewById(R.id.sp_ok_button).performClick();
        DongleJobsTest.await("the identification", () -> TingelTourManager.instance.getState(vin).compareTo(TingelTourManager.TingelTourState.TINGELTOUR_STARTED) >= 0);
        idle();
        assertEquals(host.getString(R.string.pdu_cancel_fingerprint), fingerprint.getText().toString());
        // the device answers the control unit's request: the identification ends
        DongleJobsTest.await("the end of the identification", () -> TingelTourManager.instance.getState(vin) == TingelTourManager.TingelTourState.TINGELTOUR_FINISHED);
    }

    /**
     * Two cars' warning lights polled from the car-data service; the drawer host, opened as the onboarding
     * notification opens it, shows in its popup the warning light of the car in use alone.
     */
    @Test
    public void onboardingPopupShowsTheWarningLightsOfTheCarInUse() throws Exception {
        String other = "WVWZZZAUZGW000002";
        trustStandIn();
        StandInSignIn.signIn("driver@example.com", "openid profile address email phone warning_lights");
        StandInSignIn.put("vcf/vehicles/" + other + "/warninglights", "{\"data\":[{\"name\":\"absWarningLight\",\"status\":\"off\",\"timestamp\":\"1\"}]}");
        StandInSignIn.put("vcf/vehicles/" + VIN + "/warninglights", "{\"data\":[{\"name\":\"brakePadWearLight\",\"status\":\"off\",\"timestamp\":\"1\"}]}");
        Vehicle car = CarProfileManager.getInstance().getCurrentProfile();
        car.setVin(VIN);
        AvaCarDatabase.getInstance().getNotificationDao().saveAndNotify(car);
        QueryService poll = Robolectric.setupService(QueryService.class);
        assertFalse(poll.fetchWarningLights(other));
        assertFalse(poll.fetchWarningLights(VIN));

        Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                de.daldazo.avacar.ui.MainActivity.class).putExtra("PDU_ONBOARDING_SUCCESS_POPUP", true)).setup();
        idle();
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            de.daldazo.vwconnect.StartApp.collectTexts(dialog.getWindow().getDecorView(), shown);
        }
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.WN_WornBrakeLinings_title)) && !shown.contains(app.getString(R.string.MF_AbsSystem_title)));
    }

    /**
     * The drawer host's onboarding popup of the car's warning lights, the phone turned while it
     * shows: the popup that the system brings back shows the car's warning light again.
     */
    @Test
    public void onboardingPopupShowsItsWarningLightsAgainWhenThePhoneTurns() throws Exception {
        StandInSignIn.signIn("driver@example.com", "openid profile address email phone warning_lights");
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.MainActivity> home =
                Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class).setup();
        idle();
        // the car's warning lights arrive as its onboarding ends
        home.get().onWarningLights("car", new java.util.ArrayList<>(java.util.List.of(new app.core.WarningLight("brakePadWearLight", "off", "1", VIN))));
        idle();
        home.recreate();
        idle();
        int popups = 0;
        for (android.app.Fragment popup : home.get().getFragmentManager().getFragments()) {
            java.util.List<String> shown = new java.util.ArrayList<>();
            if (popup instanceof app.core.OnboardingSuccessDialog) {
                popups++;
                de.daldazo.vwconnect.StartApp.collectTexts(((app.core.OnboardingSuccessDialog) popup).getDialog().getWindow().getDecorView(), shown);
                assertTrue(shown.toString(), shown.contains(home.get().getString(R.string.WN_WornBrakeLinings_title)));
            }
        }
        assertTrue(popups > 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The car-data client uses the platform's trust store: let it trust the stand-in's certificate. */
    private static void trustStandIn() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(BackendStandInServer.getCertificatePem().getBytes(StandardCharsets.UTF_8))));
        File file = File.createTempFile("standin", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}

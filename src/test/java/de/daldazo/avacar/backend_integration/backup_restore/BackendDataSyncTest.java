package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.core.ActiveVehicleManager;
import app.core.AuthManager;
import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.ChallengeRepository;
import app.core.DialogBuilder;
import app.core.EnvironmentConfig;
import app.core.ServicePartner;
import app.core.PreferenceStore;
import app.core.ScoreManager;
import app.core.ServicePartnerDao;
import app.core.SmoothDriveMeasurement;
import app.core.StandInSignIn;
import app.core.TripStatisticRepository;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.jobs.ChallengeJobsTest;
import de.daldazo.vwconnect.jobs.DongleJobsTest;
import de.daldazo.vwconnect.jobs.PlacesJobsTest;
import de.daldazo.vwconnect.jobs.TripsJobsTest;
import de.daldazo.weconnect.ui.MainActivity;

/**
 * Backup and restore, from the bottom-bar host: the trips with their routes (one a drive recorded before the
 * sign-in), the settings and
 * the trip tiles the user chose go to the stand-in with "back up now" on the backup settings, which tells
 * of its success, and come back, after a wipe, when the user signs in again; so do a challenge unlocked before it,
 * a refuel stop,
 * an appointment (listed once, the restore on the same phone wipes the old one) and the score of
 * points earned and spent, saved after that backup and backed up with the next.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendDataSyncTest {

    private final Thread.UncaughtExceptionHandler processEnd = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(processEnd);
        StandInSignIn.stop();
    }

    /** Runs the main looper, with the time DialogManager waits before it shows a queued dialog. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps each of the views, one after the other, the main looper run after each. */
    private static void tapAll(Activity host, int... ids) {
        for (int id : ids) {
            host.findViewById(id).performClick();
            idle();
        }
    }

    /** "Back up now" on the backup settings; the notice of its success shows and is closed. */
    private static void backUpNow(Activity host) throws Exception {
        host.findViewById(R.id.backupButtonView).performClick();
        awaitText("the success notice", () -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null,
                host.getString(R.string.all_data_transferred_success));
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();
    }

    /** Runs the main looper until the view that where gives (none: not shown) shows the text. */
    private static void awaitText(String what, java.util.concurrent.Callable<android.view.View> where, String text) throws Exception {
        java.util.List<String> shown = new java.util.ArrayList<>();
        DongleJobsTest.await(what, () -> {
            idle();
            shown.clear();
            android.view.View view = where.call();
            if (view != null) {
                de.daldazo.vwconnect.StartApp.collectTexts(view, shown);
            }
            return shown.contains(text);
        });
    }

    /** Each trip's start and driving time, as the trip store holds them, in order. */
    private static java.util.List<String> drivingTimes(AvaCarDatabase db) {
        return db.getAssetDao().getAllTrips().stream().map(trip -> trip.getStartTime() + ": " + trip.getDuration() + " ms").sorted()
                .collect(java.util.stream.Collectors.toList());
    }

    /** Each trip's start and end address as the app shows them, the phone's geocoder's for its start and end position, in order. */
    private static java.util.List<String> addresses(AvaCarDatabase db) throws java.io.IOException {
        android.location.Geocoder geocoder = new android.location.Geocoder(AvaCarApp.getInstance());
        String town = " \n99423 Weimar, Deutschland";
        java.util.List<String> addresses = new java.util.ArrayList<>();
        for (Trip trip : db.getAssetDao().getAllTrips()) {
            addresses.add("Goethestrasse " + geocoder.getFromLocation(trip.getStartLatitude(), trip.getStartLongitude(), 1).get(0).getSubThoroughfare() + town
                    + " to Goethestrasse " + geocoder.getFromLocation(trip.getEndLatitude(), trip.getEndLongitude(), 1).get(0).getSubThoroughfare() + town);
        }
        java.util.Collections.sort(addresses);
        return addresses;
    }

    /** An automatic backup's progress, with no backup asked for by hand, reaches a screen that listens. */
    @Test
    public void anAutomaticBackUpsProgressReachesItsListeners() {
        float[] heard = {-1};
        BackUpManager.BackUpListener listener = new BackUpManager.BackUpListener() {
            @Override
            public void onProgress(float progress) {
                heard[0] = progress;
            }
        };
        BackUpManager.getInstance().addListener(listener);
        BackUpManager.getInstance().notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 40f);
        BackUpManager.getInstance().removeListener(listener);
        assertEquals(40f, heard[0], 0f);
    }

    /**
     * The drawer host's backup settings: "start" shows the transfer; a backup that then fails (the network gone)
     * offers Repeat, and when the repeated one fails too, its failure is told once, not once for each try.
     */
    @Test
    public void aRepeatedBackUpThatFailsIsToldOnce() {
        de.daldazo.weconnect.ui.utils.DialogManager.INSTANCE.reset(); // as in a fresh process
        BackUpManager.getInstance().setAutoBackUpEnabled(true);
        CarProfileManager.getInstance().getCurrentProfile().setName("Estate");
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.backup_restore.BackupSettingsActivity> shown =
                Robolectric.buildActivity(de.daldazo.avacar.ui.backup_restore.BackupSettingsActivity.class).setup();
        try {
            Activity screen = shown.get();
            String failed = screen.getString(R.string.all_data_transferred_failed);
            tapAll(screen, R.id.backup_start);
            BackUpManager.getInstance().notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 2);
            idle();
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains(failed));
            ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick(); // Repeat
            idle();
            BackUpManager.getInstance().notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 2);
            int told = 0;
            for (idle(); told < 3 && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()).contains(failed); idle()) {
                told++;
                ShadowDialog.getLatestDialog().findViewById(R.id.sp_cancel_button).performClick();
            }
            assertEquals(1, told);
        } finally {
            shown.pause().stop().destroy();
            BackUpManager.getInstance().setAutoBackUpEnabled(false);
        }
    }

    private static java.util.List<String> texts(android.app.Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        de.daldazo.vwconnect.StartApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** A restore of an account with three cars, none of them the phone's: each comes back as its own car, with its name. */
    @Test
    public void aRestoreBringsBackEachOfTheAccountsCars() throws Exception {
        StandInSignIn.signIn("cars@example.com");
        String[] vins = {"WVWZZZ1KZBW000001", "WVWZZZ1KZBW000002", "WVWZZZ1KZBW000003"};
        for (int i = 0; i < vins.length; i++) {
            StandInSignIn.put("cars@example.com", "vehicle/" + vins[i] + "/details", "{\"id\":" + (i + 1) + ",\"vehicleNickName\":\"Car " + (i + 1) + "\"}");
        }
        new de.daldazo.avacar.backend_integration.backup_restore.services.RestoreService(BackUpManager.getInstance()).startRestore();
        for (int i = 0; i < vins.length; i++) {
            Vehicle car = AvaCarDatabase.getInstance().getNotificationDao().findByVin(vins[i]);
            assertEquals(vins[i], "Car " + (i + 1), car == null ? "no car" : car.getName());
        }
    }

    /** A car's lead settings as they come back from the backend: one entry without its switch is passed over, the ones after it still come back. */
    @Test
    public void aCarsSettingsAfterAnIncompleteEntryComeBack() {
        java.util.List<app.core.AutomaticServiceLead> settings = app.core.ModelSerializer.forClass(app.core.AutomaticServiceLead.class).parseList(
                "{\"settings\":[{\"setting_name\":\"notifications_oil\"},{\"setting_name\":\"notifications_tire\",\"setting_enabled\":true}]}");
        assertEquals(1, settings.size());
        assertEquals("notifications_tire", settings.get(0).getName());
        assertTrue(settings.get(0).isActivated());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = de.daldazo.vwconnect.jobs.TripsJobsTest.AnsweringGeocoder.class)
    public void tripsAndSettingsBackedUpFromTheSettingsComeBackAfterAWipe() throws Exception {
        AvaCarApp app = StandInSignIn.startServer();
        AuthManager auth = app.getDataStore();
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // the app is exempt from battery optimization: no prompt for it
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // on Wi-Fi
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // first a drive, signed out, as the recorder records it; the sign-in then sends the phone's id with the dongle's
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the app's first seconds: the backup lists what there is
        DongleJobsTest.await("the backup's first list", () -> AvaCarDatabase.getInstance().getRemoteCommandDao().count() > 0);
        DongleJobsTest.dropDongle();
        shadowOf(app).grantPermissions(android.Manifest.permission.SCHEDULE_EXACT_ALARM);
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 0); // the paused trip finishes when its alarm goes off
        Trip driven = DongleJobsTest.drive(DongleJobsTest.carWithDongle(DongleJobsTest.VIN, "DP21-000142"), 0, 72.0, 3, 52.50);
        org.robolectric.android.controller.ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = launched.get();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        TextView signIn = host.findViewById(R.id.more_login_button);
        Activity signInScreen = StandInSignIn.signInAtBrowser(signIn, "driver@example.com");
        StandInSignIn.awaitSignIn(auth);
        PlacesJobsTest.completeProfile(); // premium, for the refuelling list

        // the car (no service partner chosen: the backup asks the backend to drop the car's dealer), the default
        // trip type and the trip-complete time changed twice, two trips with their routes (a sample each quarter
        // of an hour at 72 km/h, coolant at 88 degrees, climbing a metre a sample from 230 m, from the trip's start position to its end position) stored as the
        // recorder does, the first starting now (after the drive), and one entered by hand between them, each with its start
        // and end position (the DAOs tell the backup)
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        vehicle.setVin("WVWZZZ1KZBW123456");
        vehicle.setName("Estate");
        db.getNotificationDao().saveAndNotify(vehicle);
        PreferenceStore.INSTANCE.setString("default_trip_type", Trip.TripType.BUSINESS.getValue());
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 25);
        idle();
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 35);
        double[] km = {31.4, 8.2, 57.9};
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; i < km.length; i++) {
            long start = Math.max(System.currentTimeMillis() - i * 3_600_000L, today);
            Trip trip = new Trip();
            trip.setVehicleId(vehicle.getId());
            trip.setStartTime(start);
            trip.setEndTime(start + 1_800_000L);
            trip.setDistance(km[i]);
            trip.setActive(false);
            trip.setOilTemperatureAvg(92.5); // each holds an oil-temperature reading
            trip.setInitial(i == 1);
            trip.setStartLatitude(52.5 + i * 0.1);
            trip.setStartLongitude(13.4);
            trip.setEndLatitude(52.5 + i * 0.1 + 0.02);
            trip.setEndLongitude(13.4);
            db.getAssetDao().insertReporting(trip);
            TripStatisticRepository.getTripStatisticRepository().getOrCreateStatistic(trip);
            java.util.List<SmoothDriveMeasurement> route = new java.util.ArrayList<>();
            for (int sample = 0; sample < 3 && !trip.isInitial(); sample++) {
                route.add(new SmoothDriveMeasurement());
                route.get(sample).setTripId(trip.getId());
                route.get(sample).setTimestamp(start + sample * 900_000L);
                route.get(sample).setLatitude(52.5 + i * 0.1 + sample * 0.01);
                route.get(sample).setLongitude(13.4);
                route.get(sample).setSpeed(72);
                route.get(sample).setCoolant(88);
                route.get(sample).setAltitude(230 + sample);
            }
            db.getLocationDao().insertAllOrAbort(route);
        }
        // the latest trip's detail: the gear wheel's list, the mean speed switched off there
        TripsJobsTest.tripDetailFromTheTripsEntry(host);
        PlacesJobsTest.tap(host, host.findViewById(R.id.gearWheel));
        String meanSpeed = app.getString(R.string.trip_mean_speed);
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(TripsJobsTest.switchOf(host.findViewById(R.id.widget_list_view), meanSpeed)));
        host.onBackPressed();
        idle();
        java.util.List<String> chosen = TripsJobsTest.tileTitles(host.findViewById(R.id.tripDetailRecyclerView));
        String length = ((TextView) host.findViewById(R.id.headerMidDistance)).getText().toString();
        assertTrue(chosen.toString(), !chosen.contains(meanSpeed));
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        // 7 points earned and spent on unlocking the challenge "Five trips" (a quarter of its 30), as its dialog's unlock does
        DongleJobsTest.await("the challenges", () -> ChallengeRepository.instance.isInitialized() && ChallengeRepository.instance.findChallenge(2) != null);
        ScoreManager.INSTANCE.addUnlinkedPoints(7, "driver2");
        assertTrue(ChallengeRepository.instance.tryUnlockChallenge(ChallengeRepository.instance.findChallenge(2)));
        assertTrue(ChallengeRepository.instance.stopChallenge(ChallengeRepository.instance.findChallenge(2))); // started, as its Start does

        // a dialog the closed sign-in screen left in the queue does not hold back the reminder
        new DialogBuilder(signInScreen).setMessage(R.string.logged_in).show();
        tapAll(host, R.id.more_settings_button, R.id.setting_cloud_backup);
        TextView reminder = ShadowDialog.getLatestDialog().findViewById(R.id.headline);
        assertEquals(app.getString(R.string.databackup_reminder_dialog_title), reminder.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();
        idle();
        backUpNow(host);
        assertTrue(((TextView) host.findViewById(R.id.backupLastImageText)).getText().length() > 0);
        ScoreManager.INSTANCE.addUnlinkedPoints(1000, "driver2"); // then 1000 points earned, 300 of them spent (as an unlock does)
        ScoreManager.INSTANCE.addUnlinkedPoints(-300, "driver2");

        // then an oil service asked for on the booking screen (Services -> partner services -> appointments -> add),
        // sent to the car's service partner, and a refuel stop entered by hand on the refuel screen, 38.4 l for
        // 69.12, saved on leaving it; backed up once more
        ServicePartner partner = new ServicePartner();
        partner.setCode("PLACES-57");
        partner.setModel("Autohaus Muster");
        partner.setName("Autohaus Muster");
        db.getCacheDao().insertAll(java.util.Collections.singletonList(ServicePartnerDao.toPlace(partner)));
        vehicle.setFavouriteServicePartnerId("PLACES-57");
        db.getNotificationDao().saveAndNotify(vehicle);
        ActiveVehicleManager.instance.refreshCurrentVehicle();
        tapAll(host, R.id.services_overview, R.id.service_entry_partner_services, R.id.serviceAndAppointmentStarter);
        shadowOf(app).clearNextStartedActivities();
        host.findViewById(R.id.buttonAddDateInquiry).performClick();
        launched.pause().stop();
        Activity inquiry = Robolectric.buildActivity(de.daldazo.avacar.ui.service_appointment.DateInquiryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner) inquiry.findViewById(R.id.date_reason)).getSpinnerView().setSelection(1);
        idle();
        inquiry.findViewById(R.id.send_date_inquiry).performClick();
        idle();
        Activity lead = Robolectric.buildActivity(de.daldazo.avacar.ui.service_lead.ServiceLeadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        lead.findViewById(R.id.btn_accept_default_sp).performClick();
        awaitText("the lead's success", () -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null,
                app.getString(R.string.appointment_success_dialog_message, "Autohaus Muster"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();
        idle();
        launched.restart().resume();
        host.onBackPressed();
        host.onBackPressed();
        idle();
        host.findViewById(R.id.service_entry_refuel).performClick();
        idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.btn_create_refuel_stop).performClick();
        launched.pause().stop();
        de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity refuel = Robolectric.buildActivity(de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) refuel.findViewById(R.id.refuellLiter)).getEditText().setText("38.4");
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) refuel.findViewById(R.id.refuellPaid)).getEditText().setText("69.12");
        refuel.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick(); // keep the changes
        idle();
        launched.restart().resume();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        tapAll(host, R.id.more_settings_button, R.id.setting_cloud_backup);
        backUpNow(host);
        host.onBackPressed();
        host.onBackPressed();
        idle();
        tapAll(host, R.id.services_overview, R.id.service_entry_partner_services, R.id.serviceAndAppointmentStarter);
        // then the sent inquiry, titled with its reason in the appointments list and tapped there (yes to the reminder question), booked for three days
        // ahead at 10:00 by a tap on the appointment row's icon, reminded a day before by a tap on the reminder row's
        // icon, and saved (no calendar entry); backed up once more
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.add(java.util.Calendar.DAY_OF_MONTH, 3);
        android.widget.ListView inquiries = host.findViewById(R.id.date_inquiries);
        String reason = app.getString(R.string.appointment_reason_oil_service);
        awaitText("the sent inquiry's title", () -> inquiries, reason);
        PlacesJobsTest.tap(host, inquiries.getChildAt(0));
        awaitText("the reminder question", () -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null,
                app.getString(R.string.appointment_message_dialog_for_reminder_setting));
        PlacesJobsTest.tap(ShadowDialog.getLatestDialog().getWindow(), ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button));
        inquiry = Robolectric.buildActivity(de.daldazo.avacar.ui.service_appointment.DateInquiryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PlacesJobsTest.tap(inquiry, TripsJobsTest.dragIntoView(((de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage) inquiry.findViewById(R.id.appointment)).getImageViewRight()));
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(when.get(java.util.Calendar.YEAR), when.get(java.util.Calendar.MONTH), when.get(java.util.Calendar.DAY_OF_MONTH));
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 0);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        when.set(java.util.Calendar.HOUR_OF_DAY, 10);
        when.set(java.util.Calendar.MINUTE, 0);
        de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage reminderRow = inquiry.findViewById(R.id.reminder);
        PlacesJobsTest.tap(inquiry, TripsJobsTest.dragIntoView(reminderRow.getImageViewRight()));
        String dayBefore = app.getString(R.string.day_long, 1) + " " + app.getString(R.string.choose_tire_change_reminder_before);
        android.widget.ListView intervals = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        for (int i = 0; i < intervals.getChildCount(); i++) {
            java.util.List<String> row = new java.util.ArrayList<>();
            de.daldazo.vwconnect.StartApp.collectTexts(intervals.getChildAt(i), row);
            if (row.contains(dayBefore)) {
                PlacesJobsTest.tap(ShadowDialog.getLatestDialog().getWindow(), intervals.getChildAt(i));
            }
        }
        idle();
        assertEquals(dayBefore, reminderRow.getTitleText());
        PlacesJobsTest.tap(inquiry, TripsJobsTest.dragIntoView(inquiry.findViewById(R.id.save_date_inquiry)));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_cancel_button).performClick(); // no calendar entry
        idle();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        tapAll(host, R.id.more_settings_button, R.id.setting_cloud_backup);
        backUpNow(host);

        // each trip's driving time (the statistics' driven time sums it) and its start and end address, to come back with the restore
        java.util.List<String> drivingTimes = drivingTimes(db), addresses = addresses(db);
        // wiped twice (the restore wipes once more)
        BackUpManager.getInstance().clearAllData();
        BackUpManager.getInstance().clearAllData();
        assertEquals(0, db.getAssetDao().countTrips());
        assertNotEquals(35, PreferenceStore.INSTANCE.getInt("automatic_trip_finish_minutes", 15));
        assertEquals(0, db.getPreferenceDao().getAll().size());
        // the wipe keeps the car; named otherwise since, it takes the backup's name back with the restore
        Vehicle kept = db.getNotificationDao().findByVin("WVWZZZ1KZBW123456");
        kept.setName("Hatchback");
        db.getNotificationDao().saveAndNotify(kept);
        // back to the More tab: it signs out, then in again
        host.onBackPressed();
        host.onBackPressed();
        idle();
        signIn = host.findViewById(R.id.more_login_button);
        TextView button = signIn;
        // the screens left open restart for the car change three seconds after it, under a progress note: the user waits for them
        String changing = app.getString(R.string.profile_change_message);
        DongleJobsTest.await("the restarts for the car change", () -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> {
            java.util.List<String> shown = new java.util.ArrayList<>();
            de.daldazo.vwconnect.StartApp.collectTexts(dialog.getWindow().getDecorView(), shown);
            return dialog.isShowing() && shown.contains(changing);
        }));
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        // the sign-out opens the sign-in page itself, off the main thread: the user waits for it before signing in again
        boolean[] pageOpened = {false};
        StandInSignIn.await(() -> {
            for (android.content.Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                pageOpened[0] |= started.getComponent() != null && started.getComponent().getClassName().equals("net.openid.appauth.AuthorizationManagementActivity");
            }
            return pageOpened[0] && app.getString(R.string.title_section_login).equals(button.getText().toString());
        });
        StandInSignIn.signInAtBrowser(button, "driver@example.com");
        DongleJobsTest.await("the restore", () -> db.getAssetDao().countTrips() == 4 && !PreferenceStore.INSTANCE.getBoolean("restore_started"));
        assertTrue("the drive is back", db.getAssetDao().getAllTrips().stream().anyMatch(trip -> driven.getTitle().equals(trip.getTitle())));
        assertEquals(drivingTimes, drivingTimes(db));
        // each trip's start address is the one the phone gives for its start position, its end address the one for its end position
        assertEquals(addresses, db.getAssetDao().getAllTrips().stream().map(trip -> trip.getStartLocation() + " to " + trip.getEndPoint()).sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(35, PreferenceStore.INSTANCE.getInt("automatic_trip_finish_minutes", 15));
        assertEquals(Trip.TripType.BUSINESS.getValue(), PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type", null));
        ScoreManager.INSTANCE.init(); // as at a new start, the score read from the database
        assertEquals(700, ScoreManager.INSTANCE.getTotalScore());
        assertTrue("Five trips unlocked again", ChallengeRepository.instance.findChallenge(2).isVisible());
        // a finger on its tile in the challenges overview (Services, skills) opens its popup, where it runs: Pause
        android.widget.ExpandableListView categories = ChallengeJobsTest.openChallenges(host);
        ChallengeJobsTest.openSkills(host, categories);
        android.app.Dialog popup = ChallengeJobsTest.tapTile(categories, "Five trips");
        assertTrue("its popup, not " + shadowOf(app).peekNextStartedActivity(), popup != null && popup.findViewById(R.id.challenge_simple_dialog_title) != null);
        assertEquals("Five trips", ((TextView) popup.findViewById(R.id.challenge_simple_dialog_title)).getText().toString());
        android.view.ViewGroup scrolled = (android.view.ViewGroup) ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        scrolled.scrollTo(0, scrolled.getChildAt(0).getHeight()); // to its end, as a user scrolls it
        java.util.List<String> buttons = ChallengeJobsTest.buttonsSeen(popup.getWindow().getDecorView(), new java.util.ArrayList<>());
        assertTrue(buttons.toString(), buttons.contains(app.getString(R.string.challenge_button_pause)));
        popup.cancel();
        host.onBackPressed();
        idle();
        // the backend out of reach when the restore's retry brings the routes in (their notes come back as none):
        // the app keeps running, nothing is thrown on the restore's thread
        java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error)); // would end the app's process
        String backend = System.getProperty(EnvironmentConfig.BASE_URL_SETTING);
        System.setProperty(EnvironmentConfig.BASE_URL_SETTING, "https://127.0.0.1:1/"); // nothing answers there
        app.initBackend();
        DongleJobsTest.await("the routes' restore to end", () -> { idle(); return BackUpManager.getInstance().hasMoreTrips()
                && Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream).noneMatch(frame -> frame.getMethodName().equals("restoreTripsForced")); });
        assertEquals("[]", thrown.toString());
        System.setProperty(EnvironmentConfig.BASE_URL_SETTING, backend);
        app.initBackend();
        // a restored trip's detail opened from the drawer at once, while the trips' routes come in in the background
        // after the next start, with the backend back: once they are in, its map area shows the trip's image and no
        // longer the restore's spinner
        Activity restoring = TripsJobsTest.drawerTripDetail();
        BackUpManager.getInstance().start(); // as the app's next start (AvaCarApp.onCreate)
        DongleJobsTest.await("the trips' routes", () -> {
            idle();
            return db.getAssetDao().getAllTrips().stream().allMatch(trip -> db.getLocationDao().countByTrip(trip.getId()) > 0)
                    && !restoring.findViewById(R.id.map_progress).isShown() && restoring.findViewById(R.id.iv_map).isShown();
        });
        // each recorded trip's route is back, its samples where they were, at their height
        for (Trip trip : db.getAssetDao().getAllTrips()) {
            if (!trip.isInitial() && !driven.getTitle().equals(trip.getTitle())) {
                java.util.List<SmoothDriveMeasurement> route = db.getLocationDao().getAllSamples(trip);
                assertEquals(3, route.size());
                assertEquals(route.get(0).getLatitude() + 0.02, route.get(2).getLatitude(), 1e-9);
                assertEquals(232, route.get(2).getAltitude(), 1e-9);
            }
        }
        // the restored trip's detail at once: its length and the tiles the user chose, in their order; in both
        // hosts the basic tiles and the readings of the trip and of its route
        MainActivity detail = TripsJobsTest.tripDetailFromTheTripsEntry();
        assertEquals(length, ((TextView) detail.findViewById(R.id.headerMidDistance)).getText().toString());
        assertEquals(chosen, TripsJobsTest.tileTitles(detail.findViewById(R.id.tripDetailRecyclerView)));
        java.util.List<String> bottomBar = new java.util.ArrayList<>(), drawer = new java.util.ArrayList<>(), basic = new java.util.ArrayList<>();
        for (int tile : new int[]{R.string.start_time, R.string.end_time, R.string.start_odometer_desc, R.string.end_odometer_desc,
                R.string.trip_fuel_cost, R.string.trip_detail_notes_desc}) {
            basic.add(app.getString(tile));
        }
        de.daldazo.vwconnect.StartApp.collectTexts(detail.findViewById(R.id.tripDetailRecyclerView), bottomBar);
        de.daldazo.vwconnect.StartApp.collectTexts(TripsJobsTest.drawerTripDetail().findViewById(R.id.infoGrid), drawer);
        assertTrue(bottomBar.toString(), bottomBar.containsAll(basic));
        assertTrue(drawer.toString(), drawer.containsAll(basic));
        // the engine readings come back with the trip (their tiles are pro values, locked until bought)
        assertTrue(db.getAssetDao().getTripsByVehicle(CarProfileManager.getInstance().getCurrentProfile()).stream().anyMatch(trip -> trip.getOilTemperatureAvg() == 92.5));
        // the trip entered by hand (the third, after the drive), dragged up into view and tapped in the list: its detail
        // shows the basic tiles as well
        detail.onBackPressed();
        idle();
        androidx.recyclerview.widget.RecyclerView trips = detail.findViewById(R.id.tripListRecyclerView);
        android.view.View list = detail.findViewById(R.id.tripView_scrollView), byHandRow = trips.getChildAt(2);
        int[] row = new int[2], shown = new int[2];
        do {
            byHandRow.getLocationOnScreen(row);
            list.getLocationOnScreen(shown);
        } while (row[1] + byHandRow.getHeight() / 2 > shown[1] + list.getHeight() && TripsJobsTest.drag(list, true));
        PlacesJobsTest.tap(detail, byHandRow.findViewById(R.id.row_last_trip_root_card));
        java.util.List<String> byHand = new java.util.ArrayList<>();
        de.daldazo.vwconnect.StartApp.collectTexts(detail.findViewById(R.id.tripDetailRecyclerView), byHand);
        assertTrue(byHand.toString(), byHand.containsAll(basic));
        // one car, named and in use: the settings' vehicle row opens its detail, not a list of cars
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        tapAll(host, R.id.more_settings_button, R.id.setting_manage_cars);
        TextView name = host.findViewById(R.id.nameText);
        assertEquals("Estate", name == null ? "a list of cars" : name.getText().toString());
        // the refuel stop in the refuelling list (its price per litre), the appointment in the service partner's
        // appointments (its time)
        host.findViewById(R.id.services_overview).performClick();
        idle();
        host.findViewById(R.id.service_entry_refuel).performClick();
        awaitText("the refuel stop", () -> host.getCurrentNavFragment().requireView(), "1.800 €/Liter");
        host.onBackPressed();
        idle();
        host.findViewById(R.id.service_entry_partner_services).performClick();
        idle();
        host.findViewById(R.id.serviceAndAppointmentStarter).performClick();
        String time = new java.text.SimpleDateFormat("dd.MM.yyyy, HH:mm").format(when.getTime());
        awaitText("the appointment", () -> host.findViewById(R.id.date_inquiries), time);
        java.util.List<String> listed = new java.util.ArrayList<>();
        de.daldazo.vwconnect.StartApp.collectTexts(host.findViewById(R.id.date_inquiries), listed);
        assertEquals(listed.toString(), 1, java.util.Collections.frequency(listed, time)); // once, the wipe took the old one
        assertTrue(listed.toString(), listed.contains(reason)); // titled with its reason
    }
}

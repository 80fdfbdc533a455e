package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLocationManager;

import com.mivanix.datlib.DataElement;
import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.StandInDongle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.ChallengeLevel;
import app.core.ChallengeParser;
import app.core.CarConnectionManager;
import app.core.ChallengeRepository;
import app.core.DailyUsageTracker;
import app.core.PreferenceStore;
import app.core.ScoreManager;
import app.core.ServiceController;
import app.core.SmoothDriveMeasurement;
import app.core.TextHelper;
import app.core.UrlTranslationCache;
import app.core.WidgetType;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.ForeignChallengesActivity;
import de.daldazo.avacar.ui.challenges.ForeignChallengesFragment;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.trips.TripOverviewListFragment;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.StartApp;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

/** The challenges part: recorded trips score and meet a challenge started from its dialog; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

    /**
     * The app loads its challenges (the asset's seven) in the background as it starts; the repository is initialized
     * once it has also judged which are unlocked (by the country chosen then and the last position, else its capital).
     */
    private static void awaitChallengesLoaded() throws InterruptedException {
        for (int i = 0; i < 250 && !(ChallengeRepository.instance.isInitialized() && ChallengeRepository.instance.getAllChallenges().size() >= 7); i++) {
            Thread.sleep(20);
        }
    }

    /** The country the user chose, which the app's preferences keep between the tests of this class. */
    private String chosenBefore;

    @Before
    public void rememberChosenCountry() {
        chosenBefore = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", "");
    }

    /**
     * The next test finds the asset's challenges as a fresh install has them (none running, none unlocked), no
     * country visited, and scores 0: the database and the repository, which the tests of this class share, import them afresh for the
     * country chosen before.
     */
    @After
    public void forgetChallengesAndScores() {
        PreferenceStore.INSTANCE.setString("chosen_country", chosenBefore);
        PreferenceStore.INSTANCE.setString("VISITED_FOREIGN_COUNTRIES", "");
        AvaCarDatabase.getInstance().getSupportHelper().deleteAll();
        AvaCarDatabase.getInstance().getSessionDao().purgeExpired();
        PreferenceStore.INSTANCE.setInt("challenge_version", 0);
        ChallengeRepository.instance.updateChallenges(false, true);
    }

    private static final String VIN = "WVWZZZ1KZAW000016";

    /**
     * A trip with the car and the dongle stand-in: the dongle connects, then at each point the car reports
     * speed, engine speed and coolant and the phone its position until the app stores a measurement
     * there (one each 5 s); then the car is switched off and the app pauses the trip.
     */
    private static Trip drive(StandInDongle dongle, double[]... points) throws Exception {
        UrlTranslationCache urls = UrlTranslationCache.getInstance();
        // a phone opens a new socket for each connection; Robolectric's device hands out one per test
        ShadowBluetoothDevice.reset();
        CarConnectionManager.INSTANCE.connectWithPin(DongleJobsTest.ADDRESS, DongleJobsTest.PIN);
        DongleJobsTest.await("dongle ready", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK);
        Trip[] trip = new Trip[1];
        for (double[] point : points) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(point[0]);
            here.setLongitude(point[1]);
            here.setAccuracy(10);
            DongleJobsTest.await("measurement at " + point[0] + "," + point[1], () -> {
                ServiceController.INSTANCE.onLocationChanged(here);
                dongle.feed(urls.getUrlId("VehicleSpeed"), point[2]);
                dongle.feed(urls.getUrlId("EngineSpeed"), 1800.0);
                DataObject coolant = new DataObject(urls.getUrlId("EngineCoolantTemperature"));
                coolant.addElement(new DataElement(urls.getUrlId("CoolantTemperature"), 0, 90.0, DataElement.ABSOLUTE, DataElement.STATE_OK, ""));
                dongle.feed(coolant);
                Vehicle car = AvaCarDatabase.getInstance().getNotificationDao().findByVin(VIN);
                trip[0] = car == null ? null : AvaCarDatabase.getInstance().getAssetDao().getActiveTrip(car);
                List<SmoothDriveMeasurement> measured = trip[0] == null ? null : AvaCarDatabase.getInstance().getLocationDao().getAllSamples(trip[0]);
                return measured != null && !measured.isEmpty() && measured.get(measured.size() - 1).getLatitude() == point[0];
            });
        }
        DongleJobsTest.dropDongle();
        DongleJobsTest.await("trip paused", () -> AvaCarDatabase.getInstance().getDebugDao().findStatistic(trip[0]).getAggregatedResult() > 0);
        return trip[0];
    }

    /**
     * The app (the launcher's host) opens and asks whether the paused trip has ended; the driver closes
     * the dialogs shown before that question and says yes.
     */
    private static ActivityController<de.daldazo.weconnect.ui.MainActivity> openAppAndEndTrip() {
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        String question = host.get().getString(R.string.automatic_trip_end_notification_title);
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = PlacesJobsTest.shownDialog();
            TextView title = shown == null ? null : shown.findViewById(R.id.headline);
            if (title != null && question.contentEquals(title.getText())) {
                shown.findViewById(R.id.sp_ok_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return host;
            }
            if (shown != null) {
                shown.cancel();
            }
        }
        throw new AssertionError("no question whether the trip has ended");
    }

    /**
     * In the launcher's host the user opens Services -> challenges; the first time, the welcome dialog's Start
     * leads on. Returns the category list of the challenges overview.
     */
    public static ExpandableListView openChallenges(de.daldazo.weconnect.ui.MainActivity host) {
        host.findViewById(R.id.services_overview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.service_entry_challenges).performClick();
        passWelcome(host);
        return host.getCurrentNavFragment().requireView().findViewById(R.id.list_view_categories);
    }

    /**
     * The first time, the challenges' welcome dialog's Start leads on; dialogs queued before it (the first start's
     * notices) are closed, as the user would.
     */
    private static void passWelcome(android.app.Activity host) {
        for (int round = 0; round < 10; round++) {
            PlacesJobsTest.dialogsShown();
            Dialog shown = PlacesJobsTest.shownDialog();
            TextView title = shown == null ? null : shown.findViewById(R.id.headline);
            if (title != null && host.getString(R.string.title_section_MeineChallenges).contentEquals(title.getText())) {
                shown.findViewById(R.id.sp_ok_button).performClick();
                break;
            }
            if (shown == null) {
                break;
            }
            shown.cancel();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The challenge tile named name in the open category is tapped: its dialog shows. */
    public static Dialog tapTile(View category, String name) {
        View tile = withText(category, name);
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return PlacesJobsTest.shownDialog();
    }

    /** The challenge tile named name in the open category is tapped; its dialog's right-hand button is pressed. */
    private static void pressInDialog(View category, String name) {
        tapTile(category, name).findViewById(R.id.challenge_simple_dialog_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame drawn, as the screen draws them: the pager's scroll to a tapped tab moves on as far as the time gone by. */
    private static void drawFrame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The part of view that a user sees: it is shown, has a size on screen (a text its whole height, as drawn, and
     * all its lines), and no view drawn after it lies over that part.
     */
    private static void assertSeen(View view) {
        Rect seen = new Rect();
        assertTrue("on screen with a size", view.isShown() && view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        if (view instanceof TextView) {
            float scale = 1; // a showreel's pages are drawn smaller
            for (View scaled = view; scaled != null; scaled = scaled.getParent() instanceof View ? (View) scaled.getParent() : null) {
                scale *= scaled.getScaleY();
            }
            assertEquals("the whole line on screen", view.getHeight() * scale, seen.height(), scale == 1 ? 0 : 2);
            assertEquals("the whole width on screen", view.getWidth() * scale, seen.width(), scale == 1 ? 0 : 2);
            TextView text = (TextView) view;
            assertTrue("all its lines shown", text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            if (scale != 1) {
                seen.inset(1, 1); // drawn smaller, neighbours' rects are rounded outwards into each other
            }
        }
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                Rect over = new Rect();
                View later = parent.getChildAt(i);
                assertFalse("covered by " + later, later.isShown() && later.getGlobalVisibleRect(over) && Rect.intersects(over, seen));
            }
        }
    }

    /** The labels of the buttons that a user sees whole, in the order they stand. */
    public static List<String> buttonsSeen(View view, List<String> out) {
        Rect seen = new Rect();
        if (view instanceof android.widget.Button && view.isShown() && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttonsSeen(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The tile of a challenge grid that shows text. */
    private static View withText(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            List<String> texts = new ArrayList<>();
            StartApp.collectTexts(child, texts);
            View inner = withText(child, text);
            if (inner != null || (view instanceof GridView && texts.contains(text))) {
                return inner != null ? inner : child;
            }
        }
        return null;
    }

    /**
     * As a UK user goes: a recorded trip scores once ended; in the challenges overview a locked
     * challenge's dialog tells what it asks; with the trip's points the Westminster Bridge challenge is unlocked
     * and started from its dialog; the next trip ends at the bridge and completes it; the overview's score
     * action shows the score (as a new start reads it) and the level on screen, the trophy wall shows the
     * bridge's trophy, whose dialog tells of the success, and the wall's first tab leads back to the score.
     */
    @Test
    public void recordedTripsUnlockStartAndCompleteAChallenge() throws Exception {
        // the country is chosen at the first start, after the app has loaded its challenges without a country or a position
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone's Bluetooth is on (the dongle helpers switch on the adapter the app found first)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInDongle dongle = DongleJobsTest.carWithDongle(VIN, "DP21-000016");
        try {
            // a drive of about 2 km towards the river (the length its speeds give scores the trip), a position
            // each 5 s: speeding up gently (15 km/h a step) to 100 km/h, keeping it and slowing down as gently
            double[][] points = new double[17][];
            double longitude = -0.1700;
            for (int i = 0; i < points.length; i++) {
                double kmh = i < 15 ? Math.min(15 * (i + 1), 100) : 100 - 15 * (i - 14);
                longitude += kmh / 3.6 * 5 / 69300; // the metres of 5 s eastwards, in degrees at this latitude
                points[i] = new double[]{51.5150 - i * 0.0001, longitude, kmh};
            }
            Trip first = drive(dongle, points);
            assertEquals(0, ScoreManager.INSTANCE.getTotalScore());
            ActivityController<de.daldazo.weconnect.ui.MainActivity> opened = openAppAndEndTrip();
            de.daldazo.weconnect.ui.MainActivity host = opened.get();
            int tripPoints = first.getFuelEstimate();
            assertTrue("the trip scores: " + tripPoints, tripPoints >= 10);
            assertEquals(tripPoints, ScoreManager.INSTANCE.getTotalScore());

            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, ServiceController.INSTANCE.getLastLocation());
            ExpandableListView categories = openChallenges(host);
            // a locked challenge's dialog tells what the challenge asks
            categories.expandGroup(ChallengeCategory.SKILLS.ordinal());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Dialog locked = tapTile(categories, "Five trips");
            String asks = ((TextView) locked.findViewById(R.id.challenge_simple_dialog_description)).getText().toString();
            assertTrue(asks, asks.startsWith("Complete five trips."));
            // in a popup near the screen's width; scrolled to its end, whole on screen, the buttons the dialog gives a
            // locked challenge and no other
            assertSeen(locked.findViewById(R.id.challenge_simple_dialog_description));
            int popupWidth = locked.getWindow().getDecorView().getWidth();
            assertTrue("popup width " + popupWidth, popupWidth >= 0.8 * app.getResources().getDisplayMetrics().widthPixels);
            ViewGroup popup = (ViewGroup) ((ViewGroup) locked.findViewById(android.R.id.content)).getChildAt(0);
            popup.scrollTo(0, popup.getChildAt(0).getHeight());
            assertEquals(List.of(app.getString(R.string.score_button), app.getString(R.string.challenge_button_unlock),
                    app.getString(R.string.challenge_simple_dialog_close)), buttonsSeen(locked.getWindow().getDecorView(), new ArrayList<>()));
            locked.findViewById(R.id.challenge_simple_dialog_close).performClick();
            categories.collapseGroup(ChallengeCategory.SKILLS.ordinal());
            categories.expandGroup(ChallengeCategory.EXPLORATION.ordinal());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            categories.findViewById(R.id.expanded_category_gps_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Supplier<Challenge> bridge = () -> ChallengeRepository.instance.findChallenge(21);
            pressInDialog(categories, "Westminster Bridge"); // unlock
            assertTrue(bridge.get().isVisible());
            pressInDialog(categories, "Westminster Bridge"); // start
            assertTrue(bridge.get().isRunning());

            Trip second = drive(dongle, new double[]{51.5008, -0.1219, 10});
            ActivityController<de.daldazo.weconnect.ui.MainActivity> appAgain = openAppAndEndTrip();
            assertTrue(bridge.get().isCompleted());
            int total = tripPoints - 10 + second.getFuelEstimate() + bridge.get().getPointsGained();

            // the first window is closed; in the app the challenges overview's toolbar offers the score screen
            opened.pause().stop().destroy();
            ScoreManager.INSTANCE.init(); // as at a new start, the score read from the database
            openChallenges(appAgain.get());
            assertTrue("the toolbar offers the score", MainMenuManager.MenuAction.SCORE.isVisible());
            MainMenuManager.INSTANCE.getMenu().performIdentifierAction(R.id.action_score, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            View scores = appAgain.get().getCurrentNavFragment().requireView();
            assertEquals(TextHelper.formatNumber(total), ((TextView) scores.findViewById(R.id.scoreTextView)).getText().toString());
            assertSeen(scores.findViewById(R.id.scoreTextView));
            // the level's line, which reads the level reached (a beginner's below bronze)
            assertEquals(app.getString(ChallengeLevel.fromScore(total).getStringResource()),
                    ((TextView) scores.findViewById(R.id.levelTextView)).getText().toString());
            assertSeen(scores.findViewById(R.id.levelTextView));
            // the level reached so far, told as the share of the next one
            ChallengeLevel next = ChallengeLevel.fromLevel(ChallengeLevel.fromScore(total).getLevel() + 1);
            assertEquals(app.getString(R.string.percentage_fulfilled_for_rank) + " " + app.getString(next.getStringResource()),
                    ((TextView) scores.findViewById(R.id.scorePercent_Desc)).getText().toString());
            assertSeen(scores.findViewById(R.id.scorePercent_Desc));
            assertSeen(scores.findViewById(R.id.scorePercent));
            // its tabs: the trophies, then back to the score
            androidx.viewpager.widget.ViewPager pages = scores.findViewById(R.id.viewpager);
            scores.findViewById(R.id.tab2).performClick();
            assertEquals(1, pages.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawFrame(appAgain.get().getWindow().getDecorView());
            // the bridge's trophy, which tells of the success
            GridView trophies = scores.findViewById(R.id.listView_challenges);
            assertSeen(trophies.getChildAt(0));
            trophies.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog trophy = PlacesJobsTest.shownDialog();
            TextView success = trophy.findViewById(R.id.challenge_simple_dialog_description);
            assertTrue(success.getText().toString(), success.getText().toString().startsWith("Westminster Bridge reached"));
            // the page's texts whole (at 320 dp too), its points scrolled into view
            assertSeen(success);
            assertSeen(trophy.findViewById(R.id.challenge_simple_dialog_title));
            View gained = trophy.findViewById(R.id.challenge_simple_dialog_score);
            ((View) gained.getParent().getParent().getParent()).scrollTo(0, gained.getTop());
            assertSeen(gained);
            trophy.cancel();
            scores.findViewById(R.id.tab1).performClick();
            assertEquals(0, pages.getCurrentItem());
            appAgain.pause().stop().destroy();
        } finally {
            DongleJobsTest.dropDongle();
        }
    }

    /**
     * On a large phone, as a UK user goes: in the challenges overview a locked challenge's popup shows its
     * description, down to the unlock price, and the unlock button's label whole.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text has its size
    public void lockedChallengePopupShowsItsTextsWhole() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        ExpandableListView categories = openChallenges(host.get());
        categories.expandGroup(ChallengeCategory.SKILLS.ordinal());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog locked = tapTile(categories, "Five trips");
        assertSeen(locked.findViewById(R.id.challenge_simple_dialog_description));
        assertSeen(locked.findViewById(R.id.challenge_simple_dialog_btn_right));
        assertEquals(host.get().getString(R.string.challenge_button_unlock), ((TextView) locked.findViewById(R.id.challenge_simple_dialog_btn_right)).getText().toString());
        locked.findViewById(R.id.challenge_simple_dialog_close).performClick();
        host.pause().stop().destroy();
    }

    /** The skills category, tapped by finger in the overview's list, shows its challenges. */
    public static void openSkills(android.app.Activity host, ExpandableListView categories) {
        PlacesJobsTest.tap(host, categories.getChildAt(ChallengeCategory.SKILLS.ordinal()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(withText(categories, "Five trips"));
    }

    /** The toolbar's score item as the host's bar draws it, or null where the bar shows none. */
    private static View scoreItem(de.daldazo.weconnect.ui.MainActivity host) {
        ViewGroup items = host.findViewById(R.id.amvMenu);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof ActionMenuItemView && ((ActionMenuItemView) item).getItemData().getItemId() == R.id.action_score) {
                return item;
            }
        }
        return null;
    }

    /**
     * The names in the slots of the home's running-challenges widget, each dragged into view, once they read expected
     * or the wait is over.
     */
    private static List<String> widgetSlots(android.app.Activity host, String... expected) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int wait = 0; wait < 250 && !shown.equals(List.of(expected)); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (int id : new int[]{R.id.challenge_widget_name_1, R.id.challenge_widget_name_2, R.id.challenge_widget_name_3}) {
                TextView name = host.findViewById(id);
                shown.add(name == null ? "no slot" : ((TextView) TripsJobsTest.dragIntoView(name)).getText().toString());
            }
        }
        return shown;
    }

    /** The texts that view draws, as on screen. */
    private static List<String> textsDrawn(View view) {
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(screen);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < shadowOf(screen).getTextHistoryCount(); i++) {
            drawn.add(shadowOf(screen).getDrawnTextEvent(i).text);
        }
        return drawn;
    }

    /**
     * Signed in, the running-challenges widget on the bottom-bar home offers a new
     * challenge in each slot; a challenge unlocked and started from its popup then shows in the first slot, and a
     * finger on it opens its popup. After a drive (the first of five trips) the slot draws the progress, 20 %; a
     * finger on it opens the popup, whose Pause pauses the challenge, and the slot offers a new challenge again.
     */
    @Test
    public void homeWidgetShowsTheRunningChallenge() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ChallengeRepository.instance.finishChallenge(ChallengeRepository.instance.findChallenge(19), -1); // points to unlock with
        app.core.StandInSignIn.signIn("driver@example.com");
        WidgetType.RUNNING_CHALLENGES.setActivated(true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInDongle dongle = DongleJobsTest.carWithDongle(VIN, "DP21-000016");
        try {
            ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
            String fresh = host.get().getString(R.string.challenge_new);
            assertEquals(List.of(fresh, fresh, fresh), widgetSlots(host.get(), fresh, fresh, fresh));
            ExpandableListView categories = openChallenges(host.get());
            openSkills(host.get(), categories);
            pressInDialog(categories, "Five trips"); // unlock
            pressInDialog(categories, "Five trips"); // start
            PlacesJobsTest.tap(host.get(), host.get().findViewById(R.id.main_homescreen));
            assertEquals(List.of("Five trips", fresh, fresh), widgetSlots(host.get(), "Five trips", fresh, fresh));
            PlacesJobsTest.tap(host.get(), TripsJobsTest.dragIntoView(host.get().findViewById(R.id.challenge_widget_progress_1)));
            assertEquals("Five trips", ((TextView) PlacesJobsTest.shownDialog().findViewById(R.id.headline)).getText().toString());
            host.pause().stop().destroy();

            // a short drive, ended as the app opens again: the first of five trips
            drive(dongle, new double[]{51.5150, -0.1700, 30}, new double[]{51.5150, -0.1690, 30});
            host = openAppAndEndTrip();
            TripsJobsTest.closeShownDialogs(); // the popups the app shows as it opens (the GPS question)
            assertEquals(List.of("Five trips", fresh, fresh), widgetSlots(host.get(), "Five trips", fresh, fresh));
            View slot = TripsJobsTest.dragIntoView(host.get().findViewById(R.id.challenge_widget_progress_1));
            assertEquals(List.of("20%"), textsDrawn(slot));
            PlacesJobsTest.tap(host.get(), slot);
            Dialog popup = PlacesJobsTest.shownDialog();
            assertEquals("Five trips", ((TextView) popup.findViewById(R.id.headline)).getText().toString());
            String told = ((TextView) popup.findViewById(R.id.sp_infotext_long)).getText().toString();
            assertTrue(told, !told.contains("null") && told.contains(host.get().getString(R.string.challenge_pause_message))
                    && told.contains(host.get().getString(R.string.challenge_start_message, "Five trips")));
            View progress = popup.findViewById(R.id.challenge_simple_dialog_progressView);
            int[] at = new int[2];
            progress.getLocationOnScreen(at);
            int discTop = at[1] + progress.getHeight() / 2 - progress.getWidth() / 2; // its disc: radius half its width
            for (int id : new int[]{R.id.headline, R.id.sp_infotext_long}) {
                View text = popup.findViewById(id);
                text.getLocationOnScreen(at);
                assertTrue("clear above the progress's disc at " + discTop + ": " + (at[1] + text.getHeight()), progress.isShown() && text.getHeight() > 0 && at[1] + text.getHeight() <= discTop);
            }
            String pause = host.get().getString(R.string.challenge_button_pause);
            assertTrue("Pause offered", buttonsSeen(popup.getWindow().getDecorView(), new ArrayList<>()).contains(pause));
            PlacesJobsTest.tap(popup.getWindow(), TripsJobsTest.withText(popup.getWindow().getDecorView(), pause));
            assertEquals(List.of(fresh, fresh, fresh), widgetSlots(host.get(), fresh, fresh, fresh));
            host.pause().stop().destroy();
        } finally {
            DongleJobsTest.dropDongle();
            app.core.StandInSignIn.stop();
            WidgetType.RUNNING_CHALLENGES.setActivated(false);
        }
    }

    /**
     * Signed in, two challenges run, the first one over the categories (drawn as a square): the home widget's first slot draws
     * it; paused from its popup, the first slot draws the second one in a disc of the slot's own size.
     */
    @Test
    public void widgetSlotDrawsTheNextChallengeInItsOwnDiscAfterASquareOne() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ChallengeRepository repository = ChallengeRepository.instance;
        repository.finishChallenge(repository.findChallenge(19), -1); // points to unlock with
        List<Challenge> running = new ArrayList<>();
        for (Challenge c : repository.getAllChallenges()) {
            if (running.size() < 2 && c.getType() != ChallengeCategory.EXPLORATION && !c.isCompleted()
                    && repository.tryUnlockChallenge(c) && repository.stopChallenge(c)) {
                running.add(c);
            }
        }
        running.get(0).setOverCategory(true);
        app.core.StandInSignIn.signIn("driver@example.com");
        WidgetType.RUNNING_CHALLENGES.setActivated(true);
        try {
            ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
            String fresh = host.get().getString(R.string.challenge_new);
            String first = running.get(0).resolveName();
            String second = running.get(1).resolveName();
            assertEquals(List.of(first, second, fresh), widgetSlots(host.get(), first, second, fresh));
            View slot = TripsJobsTest.dragIntoView(host.get().findViewById(R.id.challenge_widget_progress_1));
            slot.draw(new Canvas(Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888)));
            PlacesJobsTest.tap(host.get(), slot);
            Dialog popup = PlacesJobsTest.shownDialog();
            PlacesJobsTest.tap(popup.getWindow(), TripsJobsTest.withText(popup.getWindow().getDecorView(), host.get().getString(R.string.challenge_button_pause)));
            assertEquals(List.of(second, fresh, fresh), widgetSlots(host.get(), second, fresh, fresh));
            slot = TripsJobsTest.dragIntoView(host.get().findViewById(R.id.challenge_widget_progress_1));
            Canvas screen = new Canvas(Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888));
            slot.draw(screen);
            assertEquals("its disc: radius half its width", slot.getWidth() / 2, shadowOf(screen).getDrawnCircle(0).radius, 0);
            host.pause().stop().destroy();
        } finally {
            app.core.StandInSignIn.stop();
            WidgetType.RUNNING_CHALLENGES.setActivated(false);
        }
    }

    /**
     * Signed in in Britain, three challenges run, the second one for Germany only: the home widget's first slot draws
     * the first without a flag; paused from its popup, the slot draws the German one with the German flag, and paused
     * in turn, the third without a flag.
     */
    @Test
    public void widgetSlotDrawsTheFlagOfTheChallengeItShows() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ChallengeRepository repository = ChallengeRepository.instance;
        repository.finishChallenge(repository.findChallenge(19), -1); // points to unlock with
        List<String> running = new ArrayList<>();
        for (Challenge c : repository.getAllChallenges()) {
            if (running.size() < 3 && c.getType() != ChallengeCategory.EXPLORATION && !c.isCompleted()
                    && repository.tryUnlockChallenge(c) && repository.stopChallenge(c)) {
                if (running.size() == 1) {
                    c.setCountryFilter("DE");
                }
                running.add(c.resolveName());
            }
        }
        app.core.StandInSignIn.signIn("driver@example.com");
        WidgetType.RUNNING_CHALLENGES.setActivated(true);
        try {
            ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
            String fresh = host.get().getString(R.string.challenge_new);
            List<String> flags = new ArrayList<>();
            for (int shown = 0; shown < 3; shown++) {
                List<String> slots = new ArrayList<>(running.subList(shown, 3));
                while (slots.size() < 3) {
                    slots.add(fresh);
                }
                assertEquals(slots, widgetSlots(host.get(), slots.toArray(new String[0])));
                View slot = TripsJobsTest.dragIntoView(host.get().findViewById(R.id.challenge_widget_progress_1));
                Canvas screen = new Canvas(Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888));
                slot.draw(screen);
                String drawn = shadowOf(screen).getDescription();
                flags.add(drawn.contains("flag_de_big") ? "DE" : drawn.contains("flag_") ? "other flag" : "none");
                PlacesJobsTest.tap(host.get(), slot);
                Dialog popup = PlacesJobsTest.shownDialog();
                PlacesJobsTest.tap(popup.getWindow(), TripsJobsTest.withText(popup.getWindow().getDecorView(), host.get().getString(R.string.challenge_button_pause)));
            }
            assertEquals(List.of("none", "DE", "none"), flags);
            host.pause().stop().destroy();
        } finally {
            app.core.StandInSignIn.stop();
            WidgetType.RUNNING_CHALLENGES.setActivated(false);
        }
    }

    /** The toolbar's score page shows its share icon only where social media sharing is on (in this app it is off). */
    @Test
    public void scorePageShowsTheShareIconOnlyWithSocialMedia() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        openChallenges(host.get());
        PlacesJobsTest.tap(host.get(), scoreItem(host.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View scores = host.get().getCurrentNavFragment().requireView();
        assertTrue("the score shown", scores.findViewById(R.id.scoreTextView).isShown());
        assertEquals(de.daldazo.avacar.feature.Feature.SOCIAL_MEDIA.isEnabled(), scores.findViewById(R.id.fragment_score_share_icon).isShown());
        host.pause().stop().destroy();
    }

    /**
     * In the launcher's host a category opened by finger, then the toolbar's score
     * page; system back shows the overview again with the category still open at its challenges, under the host's
     * toolbar, whose score item opens the score page again.
     */
    @Test
    public void backFromTheScorePageShowsTheOverviewAsLeft() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        ExpandableListView categories = openChallenges(host.get());
        openSkills(host.get(), categories);
        PlacesJobsTest.tap(host.get(), scoreItem(host.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavController graph = Navigation.findNavController(host.get(), R.id.main_bottom_nav_host_fragment);
        assertEquals(R.id.trophy_wall_viewpager, graph.getCurrentDestination().getId());
        host.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        categories = host.get().getCurrentNavFragment().requireView().findViewById(R.id.list_view_categories);
        assertTrue("the category still open", categories.isGroupExpanded(ChallengeCategory.SKILLS.ordinal()));
        assertNotNull("its challenges shown", withText(categories, "Five trips"));
        assertTrue("the toolbar shown", host.get().findViewById(R.id.tool_bar).isShown());
        View score = scoreItem(host.get());
        assertTrue("its score item shown", score != null && score.isShown());
        PlacesJobsTest.tap(host.get(), score);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the score page again", R.id.trophy_wall_viewpager, graph.getCurrentDestination().getId());
        host.pause().stop().destroy();
    }

    /**
     * In the launcher's host a category opened by finger, then Home in the bottom bar; the phone
     * turned, the host is made again and shows the home screen.
     */
    @Test
    public void turnedAfterLeavingTheOverviewShowsHome() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        ExpandableListView categories = openChallenges(host.get());
        openSkills(host.get(), categories);
        PlacesJobsTest.tap(host.get(), host.get().findViewById(R.id.main_homescreen));
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange().visible(); // made again, the window is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.id.main_homescreen, Navigation.findNavController(host.get(), R.id.main_bottom_nav_host_fragment).getCurrentDestination().getId());
        assertTrue("the home screen shown", host.get().getCurrentNavFragment().requireView().isShown());
        host.pause().stop().destroy();
    }

    /**
     * In the drawer host: a category opened by finger, then the drawer's trips; the phone turned, the
     * host is made again and shows the trips.
     */
    @Test
    public void turnedAfterLeavingTheDrawerOverviewShowsTheTrips() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "GB");
        PreferenceStore.INSTANCE.setBoolean("navigation_drawer_learned", true); // the user knows the drawer
        ActivityController<de.daldazo.avacar.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class).setup();
        ListView drawer = host.get().findViewById(R.id.navigation_drawer_list);
        shadowOf(drawer).performItemClick(NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.CHALLENGES.getTitleRes()));
        passWelcome(host.get());
        ExpandableListView categories = host.get().findViewById(R.id.list_view_categories);
        openSkills(host.get(), categories);
        shadowOf(drawer).performItemClick(NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.TRIPS.getTitleRes()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment shown = host.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(TripOverviewListFragment.class, shown.getClass());
        assertTrue("the trips shown", shown.requireView().isShown());
        host.pause().stop().destroy();
    }

    /**
     * A German user who has been to Britain taps the British row of the challenges overview: the
     * foreign-country screen opens with its pager of the country's challenges to unlock; the country
     * notification opens the bottom-bar host's page of them.
     */
    @Test
    public void foreignCountryScreenOpensWithItsChallenges() throws Exception {
        awaitChallengesLoaded();
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
        PreferenceStore.INSTANCE.setString("VISITED_FOREIGN_COUNTRIES", "GB,");
        ActivityController<de.daldazo.weconnect.ui.MainActivity> host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        ExpandableListView overview = openChallenges(host.get());
        overview.performItemClick(overview.getChildAt(0), 0, overview.getItemIdAtPosition(0));
        Intent row = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!row.filterEquals(new Intent(RuntimeEnvironment.getApplication(), ForeignChallengesActivity.class))) {
            row = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityController<ForeignChallengesActivity> foreign = Robolectric.buildActivity(ForeignChallengesActivity.class, row).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        StartApp.collectTexts(foreign.get().findViewById(R.id.fragment_challenge_subcategory), shown);
        assertTrue(shown.toString(), shown.contains("Westminster Bridge"));

        // unlocking from another country: a notice, whose OK closes the screen
        foreign.get().findViewById(R.id.container_unlock_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the dialog queue's wait
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();
        assertTrue(foreign.get().isFinishing());
        // the country notification, shown while the app is in front (Robolectric installs no manifest provider, so
        // the process lifecycle is told here), opens the bottom-bar host at its page of the country's challenges
        AvaCarApp.getInstance().onStart(androidx.lifecycle.ProcessLifecycleOwner.get());
        AppNotificationManager.INSTANCE.showForeignCountryNotification(Country.United_Kingdom);
        // closed, they no longer listen to the app's trips (the next test's dialogs are its own)
        foreign.pause().stop().destroy();
        host.pause().stop().destroy();
        Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppNotificationManager.NotificationType.CHALLENGE_NEW_COUNTRY.ordinal());
        Intent[] opened = shadowOf(notice.contentIntent).getSavedIntents();
        ActivityController<de.daldazo.weconnect.ui.MainActivity> noticed =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class, opened[opened.length - 1]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = noticed.get().getCurrentNavFragment();
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment_challenge_subcategory) instanceof ForeignChallengesFragment);
        shown.clear();
        StartApp.collectTexts(page.requireView(), shown);
        assertTrue(shown.toString(), shown.contains("Westminster Bridge"));
        noticed.pause().stop().destroy();
    }

    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Trip trip(long start, long end) {
        Trip trip = new Trip();
        trip.setStartTime(start);
        trip.setEndTime(end);
        return trip;
    }

    /** Score bands give the levels; PLATINUM is the highest. */
    @Test
    public void scoreBandsGiveTheLevels() {
        assertEquals(ChallengeLevel.NONE, ChallengeLevel.fromScore(4999));
        assertEquals(ChallengeLevel.BRONZE, ChallengeLevel.fromScore(5000));
        assertEquals(ChallengeLevel.BRONZE, ChallengeLevel.fromScore(19999));
        assertEquals(ChallengeLevel.SILVER, ChallengeLevel.fromScore(20000));
        assertEquals(ChallengeLevel.GOLD, ChallengeLevel.fromScore(50000));
        assertEquals(ChallengeLevel.PLATINUM, ChallengeLevel.fromScore(100000));
        assertTrue(ChallengeLevel.isHighestLevel(ChallengeLevel.PLATINUM));
        assertFalse(ChallengeLevel.isHighestLevel(ChallengeLevel.GOLD));
    }

    /** A challenge of a type this version doesn't know leaves the other challenges of the list. */
    @Test
    public void aChallengeOfAnUnknownTypeLeavesTheOthers() {
        List<Challenge> parsed = ChallengeParser.parseChallenges("[{\"challengeId\": 91, \"type\": \"NEWER_KIND\", \"name\": \"Something new\", \"language\": \"en\"},"
                + " {\"challengeId\": 92, \"type\": \"DISTANCE\", \"name\": \"Drive 100 km\", \"minDistance\": 100, \"score\": 50, \"language\": \"en\"}]");
        assertEquals(2, parsed.size());
        assertEquals(ChallengeCategory.DISTANCE, parsed.get(1).getType());
    }

    /** The day challenge: trips covering half the day give half the progress, the whole day completes it. */
    @Test
    public void tripsOverTheWholeDayCompleteTheDayChallenge() {
        DailyUsageTracker challenge = new DailyUsageTracker();
        assertTrue(challenge.matchesSample(trip(todayAt(0, 0), todayAt(11, 59))));
        double half = challenge.getProgressPercent(null);
        assertTrue("half a day is about half the progress: " + half, half > 45 && half < 55);
        assertFalse(challenge.isCompleted());

        challenge.matchesSample(trip(todayAt(12, 0), todayAt(23, 59)));
        assertTrue(challenge.isCompleted());
        assertEquals(100.0, challenge.getProgressPercent(null), 0.0);
    }

    /** A route challenge that sets only its latitude (or only its longitude) is met by a trip on that line. */
    @Test
    public void aTripOnTheOneSetCoordinateMeetsTheRouteChallenge() {
        Trip trip = new Trip();
        trip.setVehicleId(app.core.ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getId());
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        SmoothDriveMeasurement sample = new SmoothDriveMeasurement();
        sample.setTripId(trip.getId());
        sample.setLatitude(51.5008);
        sample.setLongitude(-0.1219);
        AvaCarDatabase.getInstance().getLocationDao().insertOrIgnore(sample);
        for (String set : new String[]{"\"lat\": 51.5008", "\"lon\": -0.1219"}) {
            assertTrue(set, ChallengeParser.parseChallenges("[{\"challengeId\": 93, \"type\": \"EXPLORATION\", \"name\": \"On the line\", "
                    + set + ", \"radiusGeoLocation\": 500, \"language\": \"en\"}]").get(0).matchesSample(trip));
        }
    }

    /**
     * At most three challenges run at once. A locked challenge is refused as locked;
     * unlocked ones start until three run, and the next is refused with the limit.
     */
    @Test
    public void atMostThreeChallengesRunAtOnce() throws InterruptedException {
        awaitChallengesLoaded();
        ChallengeRepository repository = ChallengeRepository.instance;
        // points to unlock with: the service-partner visit (19) finished
        repository.finishChallenge(repository.findChallenge(19), -1);
        List<Challenge> idle = new ArrayList<>();
        for (Challenge c : repository.getAllChallenges()) {
            if (c.getType() != ChallengeCategory.EXPLORATION && !c.isCompleted() && !c.isRunning()) {
                idle.add(c);
            }
        }
        assertFalse(repository.stopChallenge(idle.get(0)));
        assertEquals(AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_locked), repository.getLastErrorMessageValue());

        while (repository.getOpenNonExplorationChallenges().size() < 3) {
            Challenge next = idle.remove(0);
            assertTrue(repository.tryUnlockChallenge(next));
            assertTrue(repository.stopChallenge(next));
            assertTrue(next.isRunning());
        }
        Challenge fourth = idle.remove(0);
        assertTrue(repository.tryUnlockChallenge(fourth));
        assertFalse(repository.stopChallenge(fourth));
        assertFalse(fourth.isRunning());
        assertEquals(AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_max_active_reached, "3"),
                repository.getLastErrorMessageValue());
        assertEquals(3, repository.getOpenNonExplorationChallenges().size());
    }
}

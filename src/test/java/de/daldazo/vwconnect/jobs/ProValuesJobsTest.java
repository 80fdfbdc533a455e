package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.PreferenceStore;
import app.core.ProValueDao;
import app.core.ProValuesEyecatcher;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

/**
 * Pro values after a trip recorded with the dongle stand-in, in a process of its own: after such a drive the
 * home's card indicator pulses without end, and each later wait of a test in the same process would draw it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProValuesJobsTest {

    /**
     * Pro values, signed in, on a small screen, after a trip recorded with the dongle while the car reports its oil
     * temperature and boost pressure, the drawer host's trip list (from a notification) open as the drive ends: the
     * trip finishes, and the list opened again shows it; its detail (sheet dragged up, a tile held down, add tiles)
     * shows these two pro values locked, with their points, and no other value locked; the oil temperature tapped
     * opens the showreel at its page, whose unlock takes 800 of 1000 points: the score screen shows the rest (with a 14th
     * day of use's 100) as a new start reads it, its history names the spend and lists the day of use. From the
     * launcher, the bottom-bar trip detail's gear wheel opens the choice of values; each list shows its rows, the pro
     * values' headline above its list. "Start time" switched off and the end time (taken off earlier) switched on,
     * back returns to the trip's detail, which shows the end time's tile with the trip's reading but no start time,
     * also after a new start.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void tripParametersActivateAProValue() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        ProValuesEyecatcher.refreshVehicle(vehicle);
        // the end time taken off a trip's detail earlier: stored as not activated
        app.core.ProValue end = ProValueDao.getInstance().findOrInsert(vehicle.getId(), de.daldazo.avacar.ui.trips.provalues.TripProValue.END_TIME, false);
        end.setActivated(false);
        ProValueDao.getInstance().update(end);
        DongleJobsTest.dropDongle();
        com.mivanix.datlib.StandInDongle dongle = DongleJobsTest.carWithDongle(DongleJobsTest.VIN, "DP21-000014");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SCHEDULE_EXACT_ALARM);
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 0); // the paused trip finishes when its alarm goes off
        // the app used on the 13 days up to yesterday: an FAQ answer opened today (as the FAQ list's rows open it) gives
        // the 14th day's 100 points
        PreferenceStore.INSTANCE.setLong("AppUsage_LastDay_Use", System.currentTimeMillis() - 24 * 3600 * 1000L);
        PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 13);
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.support.FAQDetailActivity> faq = Robolectric.buildActivity(
                de.daldazo.avacar.ui.support.FAQDetailActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                        de.daldazo.avacar.ui.support.FAQDetailActivity.class).putExtra("FAQ_TITLE", "Q").putExtra("FAQ_TEXT", "A")).setup();
        TripsJobsTest.closeShownDialogs();
        faq.pause().stop().destroy();
        TripsJobsTest.drawerSection(R.string.title_section_Fahrten); // open, it hears the drive end
        app.core.ScoreManager.INSTANCE.addUnlinkedPoints(1000, "driver2"); // 1000 points besides the trip's
        Trip trip = DongleJobsTest.drive(dongle, 0, 72.0, 3, 52.50, "OilTemperature", 92.0, "BoostPressure", 1.4);
        String startTime = RuntimeEnvironment.getApplication().getString(R.string.start_time);
        String endTime = RuntimeEnvironment.getApplication().getString(R.string.end_time);
        String oilTemperature = RuntimeEnvironment.getApplication().getString(R.string.provalues_oiltemp);

        Activity detail = TripsJobsTest.drawerTripDetail();
        PlacesJobsTest.tap(detail, TripsJobsTest.raiseSheetAndHoldATile(detail));
        Activity grid = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.provalues.TripParametersActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TripsJobsTest.closeShownDialogs();
        RecyclerView parameters = grid.findViewById(R.id.trips_parameters_grid);
        // the grid dragged up to its end: the tiles that show points (locked) are the two values the car reports
        java.util.Set<String> locked = new java.util.HashSet<>();
        do {
            for (int tile = 0; tile < parameters.getChildCount(); tile++) {
                if (parameters.getChildAt(tile).findViewById(R.id.trip_parameter_item_points).isShown()) {
                    locked.add(((TextView) parameters.getChildAt(tile).findViewById(R.id.trip_parameter_item_title)).getText().toString());
                }
            }
        } while (TripsJobsTest.drag(parameters, true));
        assertEquals(java.util.Set.of(oilTemperature, grid.getString(R.string.provalues_boostpressure)), locked);
        // dragged back until the oil temperature's tile shows whole, it is tapped
        android.graphics.Rect whole = new android.graphics.Rect();
        View oil = TripsJobsTest.withText(parameters, oilTemperature);
        while (!(oil != null && oil.getGlobalVisibleRect(whole) && whole.height() == oil.getHeight()) && TripsJobsTest.drag(parameters, false)) {
            oil = TripsJobsTest.withText(parameters, oilTemperature);
        }
        PlacesJobsTest.tap(grid, oil);
        View page = TripsJobsTest.withText(PlacesJobsTest.shownDialog().getWindow().getDecorView(), oilTemperature);
        assertTrue("the page's title on screen", page != null && page.getGlobalVisibleRect(new android.graphics.Rect()));
        // unlocked; from the toolbar, the score as a new start reads it
        PlacesJobsTest.tap(PlacesJobsTest.shownDialog().getWindow(), ((View) page.getParent()).findViewById(R.id.investButton));
        android.app.Dialog confirm = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(confirm.getWindow(), TripsJobsTest.withText(confirm.getWindow().getDecorView(), grid.getString(R.string.accept)));
        app.core.ScoreManager.INSTANCE.init();
        ((androidx.appcompat.widget.Toolbar) grid.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_score, 0);
        Activity scores = Robolectric.buildActivity(de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(app.core.TextHelper.formatNumber(300 + trip.getFuelEstimate()), ((TextView) scores.findViewById(R.id.scoreTextView)).getText().toString());
        // its history, newest first, names the spend at its top; dragged on, it lists the day's use
        PlacesJobsTest.tap(scores, scores.findViewById(R.id.tab3));
        android.widget.ListView history = scores.findViewById(R.id.levelDetailListView);
        java.util.Set<String> lines = new java.util.LinkedHashSet<>();
        do {
            for (int row = 0; row < history.getChildCount(); row++) {
                lines.add(((TextView) history.getChildAt(row).findViewById(R.id.doneItemDescription)).getText() + " "
                        + ((TextView) history.getChildAt(row).findViewById(R.id.doneItemPoints)).getText());
            }
        } while (TripsJobsTest.drag(history, true));
        assertEquals(scores.getString(R.string.trophywall_history_pointinvestmentsingle_unlocked, oilTemperature) + " -800", lines.iterator().next());
        assertTrue(lines.toString(), lines.contains(scores.getString(R.string.challenge_gain_point_title) + " +100"));

        de.daldazo.weconnect.ui.MainActivity host = TripsJobsTest.tripDetailFromTheTripsEntry();
        View gearWheel = host.findViewById(R.id.gearWheel);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        assertTrue("gear wheel at " + onScreen, gearWheel.isShown() && gearWheel.getGlobalVisibleRect(onScreen)
                && onScreen.width() == gearWheel.getWidth() && onScreen.height() == gearWheel.getHeight() && gearWheel.getHeight() > 0);
        PlacesJobsTest.tap(host, gearWheel);
        TripsJobsTest.closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.widget.ManageWidgetFragment);
        RecyclerView values = host.findViewById(R.id.widget_list_view);
        RecyclerView proValues = host.findViewById(R.id.locked_widgets_list);
        for (RecyclerView list : List.of(values, proValues)) {
            int rows = list.getAdapter().getItemCount();
            assertTrue(rows + " rows, " + list.getChildCount() + " shown", rows > 1 && list.getChildCount() == rows
                    && list.getChildAt(rows - 1).getBottom() <= list.getHeight());
        }
        int[] headline = new int[2];
        int[] proList = new int[2];
        View proHeadline = host.findViewById(R.id.manage_widgets_subheadline_2);
        proHeadline.getLocationInWindow(headline);
        proValues.getLocationInWindow(proList);
        assertTrue(proHeadline.isShown() && headline[1] + proHeadline.getHeight() <= proList[1]);
        PlacesJobsTest.tap(host, TripsJobsTest.switchOf(values, startTime));
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(TripsJobsTest.switchOf(values, endTime)));

        host.onBackPressed();
        TripsJobsTest.closeShownDialogs();
        TripsJobsTest.runUntil(() -> host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        // the trip's end as stored now: the recorder's last samples may still have moved it on after the drive
        long ended = de.daldazo.avacar.persistence.AvaCarDatabase.getInstance().getAssetDao().findTrip(trip.getId()).getEndTime();
        String reading = endTime + ": " + app.core.DateUtils.formatTimeOfDay(ended);
        assertTiles(host, reading, startTime);
        // a new start from the launcher
        assertTiles(TripsJobsTest.tripDetailFromTheTripsEntry(), reading, startTime);
    }

    /**
     * Pro values, the car reporting its coolant temperature and 1000 points to spend: on the choice of values, the
     * locked coolant temperature tapped opens the showreel; the phone turned, the showreel shows its page again, and
     * its unlock, accepted, closes the choice as before.
     */
    @Test
    public void showreelUnlocksAfterThePhoneTurns() throws Exception {
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        ProValuesEyecatcher.refreshVehicle(vehicle);
        app.core.ProValueManager.getSharedInstance().createNewProValues(List.of("CoolantTemperature")); // the car reports it
        app.core.ScoreManager.INSTANCE.addUnlinkedPoints(1000, "driver2");
        String coolant = RuntimeEnvironment.getApplication().getString(R.string.provalues_coolanttemp);
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.trips.provalues.TripParametersActivity> choice =
                Robolectric.buildActivity(de.daldazo.avacar.ui.trips.provalues.TripParametersActivity.class).setup();
        TripsJobsTest.closeShownDialogs();
        RecyclerView parameters = choice.get().findViewById(R.id.trips_parameters_grid);
        // dragged until the coolant temperature's tile shows whole, it is tapped
        android.graphics.Rect whole = new android.graphics.Rect();
        View tile = TripsJobsTest.withText(parameters, coolant);
        while (!(tile != null && tile.getGlobalVisibleRect(whole) && whole.height() == tile.getHeight()) && TripsJobsTest.drag(parameters, true)) {
            tile = TripsJobsTest.withText(parameters, coolant);
        }
        PlacesJobsTest.tap(choice.get(), tile);
        assertTrue(TripsJobsTest.withText(PlacesJobsTest.shownDialog().getWindow().getDecorView(), coolant) != null);
        choice.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View page = TripsJobsTest.withText(PlacesJobsTest.shownDialog().getWindow().getDecorView(), coolant);
        assertTrue("the page's title on screen", page != null && page.getGlobalVisibleRect(new android.graphics.Rect()));
        PlacesJobsTest.tap(PlacesJobsTest.shownDialog().getWindow(), ((View) page.getParent()).findViewById(R.id.investButton));
        android.app.Dialog confirm = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(confirm.getWindow(), TripsJobsTest.withText(confirm.getWindow().getDecorView(), choice.get().getString(R.string.accept)));
        assertTrue(choice.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice.get()).getResultCode());
    }

    /**
     * Pro values, the 14th day of use's 100 given today (the count back at 0) and the app used once more today: the count
     * stays at 0, so the next day starts the next 14 days.
     */
    @Test
    public void aSecondUseOnTheBonusDayKeepsTheCount() {
        PreferenceStore.INSTANCE.setLong("AppUsage_LastDay_Use", System.currentTimeMillis());
        PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 0);
        app.core.AppUsageTracker.getInstance().checkDailyUsage();
        assertEquals(0, PreferenceStore.INSTANCE.getInt("AppUsage_dayCount", -1));
    }

    /** Pro values, a value switched off before its first backup: it keeps no server record, not a tyre's. */
    @Test
    public void aValueSwitchedBeforeItsBackupTakesNoTyresRecord() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        app.core.ProValue value = ProValueDao.getInstance().findOrInsert(vehicle.getId(), de.daldazo.avacar.ui.trips.provalues.TripProValue.END_TIME, true);
        long unsent = value.getInterval();
        de.daldazo.avacar.model.car.Tire tyre = new de.daldazo.avacar.model.car.Tire();
        tyre.setId(value.getId());
        tyre.setVehicleId(vehicle.getId());
        tyre.setInterval(42);
        de.daldazo.avacar.persistence.AvaCarDatabase.getInstance().getCarDao().insertTire(tyre);
        value.setActivated(false);
        ProValueDao.getInstance().updateAndNotify(value);
        assertEquals(unsent, value.getInterval());
    }

    /** The trip detail's tiles show the one value ("title: text") and none of the other titles. */
    private static void assertTiles(de.daldazo.weconnect.ui.MainActivity host, String shown, String... notShown) {
        RecyclerView tiles = host.findViewById(R.id.tripDetailRecyclerView);
        List<String> titles = TripsJobsTest.tileTitles(tiles);
        List<String> values = new ArrayList<>();
        for (int tile = 0; tile < tiles.getChildCount(); tile++) {
            values.add(titles.get(tile) + ": " + ((TextView) tiles.getChildAt(tile).findViewById(R.id.tile_content_text)).getText());
        }
        assertTrue(values.toString(), values.contains(shown) && java.util.Collections.disjoint(titles, List.of(notShown)));
    }

}

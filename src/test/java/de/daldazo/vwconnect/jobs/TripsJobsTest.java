package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.ActiveVehicleManager;
import app.core.PreferenceStore;
import app.core.ProValueDao;
import app.core.ProValuesEyecatcher;
import app.core.TripParameterAdapter;
import app.core.TripStatistic;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.weconnect.ui.utils.DialogManager;
import de.daldazo.weconnect.ui.utils.MainMenuManager;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.vwconnect.R;

/** Trips part: trips stored as the recording code stores them, then the trip screens. */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The dialog queue, the premium state (it listens to the application's backend client) and the database
     * instance are process state; every test starts as a fresh process would.
     */
    @Before
    public void freshProcessState() {
        DialogManager.INSTANCE.reset();
        org.robolectric.util.ReflectionHelpers.setStaticField(app.core.FreemiumManager.class, "instance", null);
        AvaCarDatabase.getInstance().getAssetDao().deleteAllTrips();
        // the file provider keeps the folders of the first app it served; each test's app has its own folders
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** A finished trip of the current vehicle with its statistic, stored through the DAOs as the recorder does. */
    private static Trip storeTrip(long start, double km) {
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        Trip trip = new Trip();
        trip.setVehicleId(vehicle.getId());
        trip.setStartTime(start);
        trip.setEndTime(start + 30 * 60 * 1000);
        trip.setEndOdometer(10000 + km);
        trip.setDistance(km);
        trip.setStartLocation("Hauptstrasse 1, Wolfsburg");
        trip.setEndPoint("Berliner Ring 2, Wolfsburg");
        trip.setActive(false);
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        // the smooth-drive recognizer stores the trip's statistic as the trip starts
        TripStatistic statistic = new TripStatistic();
        statistic.setTripId(trip.getId());
        AvaCarDatabase.getInstance().getDebugDao().insert(statistic);
        return trip;
    }

    /**
     * Lets the main looper and the app's background tasks run until the condition holds, in bounded steps of its
     * clock (the home's card indicator pulses without end, and an idle would keep drawing it).
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The drawer host that drawerSection opened last. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> drawerHost;

    /** The drawer host as a notification's intent opens it, moved to a section by tapping its entry in the drawer. */
    static MainActivity drawerSection(int title) {
        DialogManager.INSTANCE.reset(); // as in a fresh process
        drawerHost = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = drawerHost.get();
        closeShownDialogs();
        android.widget.ListView entries = main.findViewById(R.id.navigation_drawer_list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((NavigationItem) entries.getAdapter().getItem(i)).getTitleRes() == title) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        closeShownDialogs();
        // the drawer slides shut as the screen's frames are drawn
        View window = main.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            window.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // what the host started on its own
        return main;
    }

    /**
     * In the drawer host: the trip tapped in the trips section opens its detail with its end address (not its
     * notes), its start and end odometer,
     * without a coolant tile (no coolant readings), though the coolant temperature is switched on; the detail draws
     * no Delete (it has none). There, a trip row held down in the trips section is checked, and the Delete
     * drawn then, with Yes, deletes that trip; signed out, Export asks to register with no Cancel drawn.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // on 320x470 the list's 188 px hold the month header with its disc, no row
    public void drawerTripOpensItsDetail() throws Exception {
        Trip trip = storeTrip(System.currentTimeMillis() - 2 * DAY, 42);
        trip.setEndLocation("Kundentermin Celle"); // the trip's notes
        AvaCarDatabase.getInstance().getAssetDao().update(trip);
        String coolant = coolantSwitchedOn();
        Activity shown = drawerTripDetail();
        assertEquals("end address field", trip.getEndPoint(),
                ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) shown.findViewById(R.id.trip_end_address_layout)).getText().toString());
        List<String> shownTexts = texts(shown.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shownTexts.toString(), shownTexts.contains(app.core.UnitFormatter.distanceText(trip.getEndOdometer() - trip.getDistance()))
                && shownTexts.contains(app.core.UnitFormatter.distanceText(trip.getEndOdometer())) && !shownTexts.contains(coolant));
        assertEquals("Delete drawn in the detail", null, drawnAction(shown, "Delete"));

        Trip kept = storeTrip(trip.getStartTime() - 2 * 60 * 60 * 1000, 17);
        MainActivity main = drawerSection(R.string.title_section_Fahrten);
        ExpandableListView trips = main.findViewById(R.id.list_view_trips);
        runUntil(() -> listedTrips(trips).contains(timeRange(trip))); // the newest row, on top
        VehicleJobsTest.longPress(main, withText(trips, timeRange(trip)));
        View delete = drawnAction(main, "Delete");
        assertNotNull("Delete drawn", delete);
        PlacesJobsTest.tap(delete.getRootView(), delete);
        Dialog ask = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(ask.getWindow(), withText(ask.getWindow().getDecorView(), main.getString(R.string.yes)));
        runUntil(() -> !listedTrips(trips).contains(timeRange(trip)) && listedTrips(trips).contains(timeRange(kept)));
        // Export: the prompt's title above its one button; back closes it
        View export = drawnAction(main, "Export");
        PlacesJobsTest.tap(export.getRootView(), export);
        View prompt = PlacesJobsTest.shownDialog().getWindow().getDecorView();
        int[] titleAt = new int[2], registerAt = new int[2];
        withText(prompt, main.getString(R.string.login_to_export_title)).getLocationInWindow(titleAt);
        withText(prompt, main.getString(R.string.vw_id_register)).getLocationInWindow(registerAt);
        assertTrue("title above its button, no Cancel", titleAt[1] < registerAt[1] && withText(prompt, main.getString(R.string.fd_button_left)) == null);
        closeShownDialogs();
        drawerHost.pause().stop().destroy();
    }

    /**
     * In the drawer host: a trip's row in the trips section shows the trip's type; a finger on it opens the choice of
     * trip types.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void drawerTripRowShowsItsTripType() throws Exception {
        Trip trip = storeTrip(System.currentTimeMillis() - DAY, 12);
        MainActivity main = drawerSection(R.string.title_section_Fahrten);
        ExpandableListView trips = main.findViewById(R.id.list_view_trips);
        runUntil(() -> listedTrips(trips).contains(timeRange(trip)));
        View type = withText(trips, trip.getTripType().getLabel(main));
        assertNotNull(listedTrips(trips).toString(), type);
        PlacesJobsTest.tap(main, type);
        assertEquals(main.getString(R.string.trip_type), ((TextView) PlacesJobsTest.shownDialog().findViewById(R.id.headline)).getText().toString());
        closeShownDialogs();
        drawerHost.pause().stop().destroy();
    }

    /**
     * In the drawer host: the trip detail's notes action hands the trip to the notes screen, its extra written
     * to a parcel and read back as the system passes it; the notes screen shows the trip's notes.
     */
    @Test
    public void drawerTripNotesOpenWithTheTrip() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        Trip trip = storeTrip(System.currentTimeMillis() - DAY, 12);
        trip.setEndLocation("Kundentermin Celle"); // the trip's notes
        AvaCarDatabase.getInstance().getAssetDao().update(trip);
        Activity shown = drawerTripDetail();
        ((androidx.appcompat.widget.Toolbar) shown.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_notes, 0);
        Intent notes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        notes.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent passed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(((Trip) passed.getSerializableExtra("XTRA_TRIP_NOTES")).getTripType() == trip.getTripType());
        Activity notesScreen = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.TripNotesActivity.class, passed).setup().get();
        assertEquals("Kundentermin Celle", ((EditText) notesScreen.findViewById(R.id.notesEditText)).getText().toString());
    }

    /**
     * The toolbar's action with the title where it is drawn: in the bar, else among the entries its overflow button
     * (tapped by finger) opens; null where neither draws it.
     */
    private static View drawnAction(Activity screen, String title) {
        ViewGroup bar = org.robolectric.util.ReflectionHelpers.getField(screen.findViewById(R.id.tool_bar), "mMenuView");
        View drawn = withText(bar, title);
        boolean overflow = bar.getChildCount() > 0 && !(bar.getChildAt(bar.getChildCount() - 1) instanceof TextView);
        return drawn != null || !overflow ? drawn : VehicleJobsTest.fromOverflow(screen, title);
    }

    /** A trip's row text of its start and end time. */
    private static String timeRange(Trip trip) {
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("HH:mm");
        return time.format(trip.getStartTime()) + " \u2013 " + time.format(trip.getEndTime());
    }

    /** The texts of the trip list with each of its month groups opened. */
    private static List<String> listedTrips(ExpandableListView trips) {
        for (int group = 0; trips.getExpandableListAdapter() != null && group < trips.getExpandableListAdapter().getGroupCount(); group++) {
            trips.expandGroup(group);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return texts(trips, new ArrayList<>());
    }

    /**
     * The coolant temperature of the current car's trips placed as the app places a value the car reports
     * (ProValueManager), unlocked and switched on; returns its tiles' title.
     */
    private static String coolantSwitchedOn() {
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        ProValuesEyecatcher.refreshVehicle(vehicle);
        app.core.ProValueManager.getSharedInstance().createNewProValues(List.of("CoolantTemperature")); // the car reports it
        app.core.ProValue coolant = ProValueDao.getInstance().findOrInsert(vehicle.getId(), de.daldazo.avacar.ui.trips.provalues.TripProValue.TEMP_COOLING, false);
        coolant.setUnlocked(true);
        coolant.setActivated(true);
        ProValueDao.getInstance().update(coolant);
        return RuntimeEnvironment.getApplication().getString(R.string.provalues_coolanttemp);
    }

    /** The drawer host from a notification, its trips section: the first trip tapped opens the trip's detail. */
    public static Activity drawerTripDetail() throws Exception {
        MainActivity main = drawerSection(R.string.title_section_Fahrten);
        ExpandableListView trips = main.findViewById(R.id.list_view_trips);
        runUntil(() -> trips.getExpandableListAdapter() != null && trips.getExpandableListAdapter().getGroupCount() == 1);
        trips.expandGroup(0);
        trips.performItemClick(null, 1, 0); // the group's first trip
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(de.daldazo.avacar.ui.trips.TripDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.TripDetailActivity.class, detail).setup().get();
        closeShownDialogs();
        drawerHost.pause().stop().destroy(); // closed, its trip list no longer hears the recorder of later tests
        return shown;
    }

    /**
     * A trip detail's sheet dragged up by its top edge to the top of the screen, then a tile that shows held down
     * (the tiles shake for reordering): the add-tiles button shows at full height.
     */
    static View raiseSheetAndHoldATile(Activity screen) {
        raiseSheet(screen);
        // a tile held down: the tiles shake for reordering, and the add-tiles button shows
        RecyclerView tiles = screen.findViewById(R.id.infoGrid);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        View held = null;
        for (int tile = 0; tile < tiles.getChildCount() && held == null; tile++) {
            held = tiles.getChildAt(tile).getGlobalVisibleRect(onScreen) && onScreen.height() > 0 ? tiles.getChildAt(tile) : null;
        }
        assertNotNull("a tile shows on the raised sheet", held);
        long press = android.os.SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(press, press, android.view.MotionEvent.ACTION_DOWN, onScreen.centerX(), onScreen.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // held past the long-press time
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(press, press + 1000, android.view.MotionEvent.ACTION_UP, onScreen.centerX(), onScreen.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View addTiles = screen.findViewById(R.id.btn_addTiles);
        assertTrue("add-tiles button at " + onScreen, addTiles.isShown() && addTiles.getGlobalVisibleRect(onScreen) && onScreen.height() == addTiles.getHeight() && addTiles.getHeight() > 0);
        return addTiles;
    }

    /** A trip detail's sheet dragged up by a finger on its top edge, to the top of the screen. */
    static void raiseSheet(Activity screen) {
        ViewGroup tripView = screen.findViewById(R.id.viewLastTrip);
        View sheet = screen.findViewById(R.id.bottomSheet);
        float x = tripView.getWidth() / 2f;
        float from = sheet.getTop() + 10;
        long down = android.os.SystemClock.uptimeMillis();
        tripView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int move = 1; move <= 20; move++) {
            tripView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + move * 40, android.view.MotionEvent.ACTION_MOVE, x, from - (from - 10) * move / 20, 0));
        }
        tripView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1200, android.view.MotionEvent.ACTION_MOVE, x, 10, 0));
        tripView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1300, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** The page dragged up by a finger until the view shows whole; returns the view. */
    public static View dragIntoView(View view) {
        View page = view;
        while (!(page instanceof android.widget.ScrollView || page instanceof androidx.core.widget.NestedScrollView)) {
            page = (View) page.getParent();
        }
        android.graphics.Rect whole = new android.graphics.Rect();
        while (!(view.getGlobalVisibleRect(whole) && whole.height() == view.getHeight()) && drag(page, true)) {
            // dragged on
        }
        return view;
    }

    /** A finger drags the list up (to what follows) or down by half its height; false where it can't move so. */
    public static boolean drag(View list, boolean up) {
        if (!list.canScrollVertically(up ? 1 : -1)) {
            return false;
        }
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * (up ? 0.75f : 0.25f);
        float to = list.getHeight() * (up ? 0.25f : 0.75f);
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int move = 1; move <= 10; move++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + move * 50, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * move / 10, 0));
        }
        // held still before it lifts, so the list doesn't fling on
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The driver closes (back) the dialogs that the screen shows, one after another, until none shows. */
    static void closeShownDialogs() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Dialog showing = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                showing = shown.isShowing() ? shown : showing;
            }
            if (showing == null) {
                return;
            }
            showing.cancel();
        }
    }

    /**
     * In the drawer host, a trip added by hand after a recorded drive: "Add trip" opens the new trip's form,
     * whose address fields wait for no position; each address typed is looked up, its match chosen by a finger in the
     * chooser; start and end time are picked through the fields' time icons; the toolbar's check stores the trip.
     * Back on the trip list, the list shows it once, and opened, its fields show its addresses.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = AnsweringGeocoder.class, qualifiers = "w411dp-h891dp") // the raised sheet holds both fields whole
    public void drawerTripAddedByHandIsStoredOnce() throws Exception {
        storeTrip(System.currentTimeMillis() - 2 * DAY, 42);
        MainActivity main = drawerSection(R.string.title_section_Fahrten);
        PlacesJobsTest.tap(main, main.findViewById(R.id.btn_create_trip_manually));
        Intent add = shadowOf(main).getNextStartedActivity();
        drawerHost.pause().stop();
        Activity form = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.TripDetailActivity.class, add).setup().get();
        closeShownDialogs();
        LayoutViewEditText start = form.findViewById(R.id.trip_start_address_layout), end = form.findViewById(R.id.trip_end_address_layout);
        assertEquals("address fields", List.of("", ""), List.of(start.getText().toString(), end.getText().toString()));
        raiseSheet(form);
        typeAddress(form, start, "Marktstrasse 3, Weimar", end);
        typeAddress(form, end, "Bahnhofstrasse 9, Erfurt", start);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        pickTimeByIcon(form, start, yesterday, 15, 30);
        pickTimeByIcon(form, end, yesterday, 16, 15);
        ViewGroup bar = org.robolectric.util.ReflectionHelpers.getField(form.findViewById(R.id.tool_bar), "mMenuView");
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.action_edit) {
                PlacesJobsTest.tap(form, bar.getChildAt(i)); // the check
            }
        }
        form.onBackPressed();
        shadowOf(main).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        drawerHost.restart().resume();
        ExpandableListView trips = main.findViewById(R.id.list_view_trips);
        runUntil(() -> listedTrips(trips).contains("15:30 \u2013 16:15"));
        assertEquals("rows of the trip", 1, java.util.Collections.frequency(listedTrips(trips), "15:30 \u2013 16:15"));
        PlacesJobsTest.tap(main, withText(trips, "15:30 \u2013 16:15"));
        Activity shown = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.TripDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        closeShownDialogs();
        assertEquals(List.of("Marktstrasse 3, 99423 Weimar", "Bahnhofstrasse 9, 99423 Erfurt"), List.of(
                ((LayoutViewEditText) shown.findViewById(R.id.trip_start_address_layout)).getText().toString(),
                ((LayoutViewEditText) shown.findViewById(R.id.trip_end_address_layout)).getText().toString()));
        drawerHost.pause().stop().destroy();
    }

    /** The address typed into the field tapped, then the next field tapped: the chooser's row of the match is tapped. */
    private static void typeAddress(Activity form, LayoutViewEditText field, String address, LayoutViewEditText next) throws InterruptedException {
        PlacesJobsTest.tap(form, field.getEditText());
        field.getEditText().onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(address, 1);
        PlacesJobsTest.tap(form, next.getEditText());
        runUntil(() -> PlacesJobsTest.shownDialog() != null);
        Dialog chooser = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(chooser.getWindow(), chooser.findViewById(R.id.refuelAddressChooserItemStreet));
    }

    /** The field's time icon tapped where it is drawn, then the day and the time picked in the popups that follow. */
    private static void pickTimeByIcon(Activity form, LayoutViewEditText field, java.util.Calendar day, int hour, int minute) {
        PlacesJobsTest.tap(form, field.findViewById(R.id.miniicon));
        assertTrue("date popup from the time icon", PlacesJobsTest.shownDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) PlacesJobsTest.shownDialog();
        date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        PlacesJobsTest.tap(date.getWindow(), date.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) PlacesJobsTest.shownDialog();
        time.updateTime(hour, minute);
        PlacesJobsTest.tap(time.getWindow(), time.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * In the drawer host: the trips section draws the score disc of the month header and of the recorded trip's
     * row whole, each in a box of its size; the row's disc tapped by finger opens the trip's pie chart, drawn whole,
     * whose Cancel closes it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void drawerTripDiscOpensItsPieChart() throws Exception {
        Trip trip = storeTrip(System.currentTimeMillis() - 2 * DAY, 42);
        MainActivity main = drawerSection(R.string.title_section_Fahrten);
        ExpandableListView trips = main.findViewById(R.id.list_view_trips);
        runUntil(() -> listedTrips(trips).contains(timeRange(trip)));
        View row = rowOf(trips, timeRange(trip));
        assertDrawnWhole("month header's disc", trips.getChildAt(0).findViewById(R.id.tripListScoreView));
        View disc = row.findViewById(R.id.tripListScoreView);
        assertDrawnWhole("row's disc", disc);
        PlacesJobsTest.tap(main, disc);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertEquals("started by the row's disc", de.daldazo.avacar.ui.challenges.piechart.PieChartActivity.class.getName(),
                chart == null ? null : chart.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.challenges.piechart.PieChartActivity> pieChart =
                Robolectric.buildActivity(de.daldazo.avacar.ui.challenges.piechart.PieChartActivity.class, chart).setup();
        pieChartIsWholeAndCancelCloses(pieChart.get());
        pieChart.pause().stop().destroy();
        drawerHost.pause().stop().destroy();
    }

    /** The disc shows at its full size, and each circle it draws (the score's radius about its centre) lies within it. */
    private static void assertDrawnWhole(String disc, View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        boolean whole = view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
        assertTrue(disc + " shown at " + shown + " of " + view.getWidth() + "x" + view.getHeight(), whole && view.getHeight() > 0);
        List<android.graphics.RectF> circles = new ArrayList<>();
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                circles.add(new android.graphics.RectF(cx - radius, cy - radius, cx + radius, cy + radius));
            }
        });
        assertTrue(disc + " draws " + circles + " in " + view.getWidth() + "x" + view.getHeight(), !circles.isEmpty()
                && circles.stream().allMatch(c -> c.left >= 0 && c.top >= 0 && c.right <= view.getWidth() && c.bottom <= view.getHeight()));
    }

    /**
     * The pie chart screen as a user sees it: the chart drawn whole and centred across the window, the disc whole
     * inside the chart's box (the chart's upper half pulled up over it); Cancel drawn with its word, and a finger on
     * it closes the screen.
     */
    private static void pieChartIsWholeAndCancelCloses(Activity pieChart) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = pieChart.getWindow().getDecorView();
        View chart = pieChart.findViewById(R.id.pieChartPieChart);
        View disc = pieChart.findViewById(R.id.pieChartScoreView);
        android.graphics.Rect chartSeen = new android.graphics.Rect(), discSeen = new android.graphics.Rect(), cancelSeen = new android.graphics.Rect();
        boolean chartShown = chart.getGlobalVisibleRect(chartSeen), discShown = disc.getGlobalVisibleRect(discSeen);
        assertTrue("chart drawn whole at " + chartSeen + " of " + chart.getWidth() + "x" + chart.getHeight() + ", centred in " + window.getWidth(),
                chartShown && chart.getWidth() > 0 && chartSeen.width() == chart.getWidth() && chartSeen.height() == chart.getHeight()
                        && Math.abs(chartSeen.centerX() - window.getWidth() / 2) <= 1);
        assertTrue("disc drawn whole at " + discSeen + " inside the chart at " + chartSeen, discShown && disc.getWidth() > 0
                && discSeen.width() == disc.getWidth() && discSeen.height() == disc.getHeight() && chartSeen.contains(discSeen));
        View cancel = withText(window, pieChart.getString(R.string.cancel));
        assertTrue("Cancel drawn with its word", cancel != null && cancel.getGlobalVisibleRect(cancelSeen) && !cancelSeen.isEmpty());
        PlacesJobsTest.tap(pieChart, cancel);
        assertTrue("a finger on Cancel closes the pie chart", pieChart.isFinishing());
    }

    /**
     * In the bottom-bar UI: a trip's detail, its behaviour page, a tile's smooth-driving detail and back (to the trip's
     * detail, on its behaviour page); back again from there shows the trips list, which stays.
     */
    @Test
    public void backFromATripsSmoothDrivingDetailEndsOnTheTripsList() throws Exception {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        storeTrip(Math.max(System.currentTimeMillis() - 31 * 60 * 1000, today), 42);
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        servicesEntry(host, R.id.service_entry_trips);
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(1).view);
        closeShownDialogs();
        runUntil(() -> monthList(host) != null && monthList(host).isShown() && monthList(host).getChildCount() == 1);
        PlacesJobsTest.tap(host, monthList(host).getChildAt(0).findViewById(R.id.row_last_trip_root_card));
        closeShownDialogs();
        View detail = host.getCurrentNavFragment().getView();
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view);
        closeShownDialogs();
        PlacesJobsTest.tap(host, dragIntoView(detail.findViewById(R.id.speed_tile)));
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.statistics.NewStatisticsSmoothDriveDetailFragment);
        host.onBackPressed();
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) host.getCurrentNavFragment().requireView().findViewById(R.id.pager)).getCurrentItem());
        host.onBackPressed();
        closeShownDialogs();
        assertTrue(String.valueOf(host.getCurrentNavFragment()), host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment);
    }

    /**
     * In the bottom-bar UI (the host the launcher opens): the trips entry shows the today/month/year tabs;
     * the month tab lists the trip again after the detail its row opens was left (there, on its first opening, the second tab
     * tapped shows the trip's smooth-driving page); a trip tapped in the today tab opens its detail with its map filling the map area and the trip's duration,
     * odometer and maximum speed, without a coolant tile (no coolant readings), though the coolant temperature is
     * switched on; the type picked and the notes typed there are stored. The end address the phone's geocoder
     * gives for the trip's end position shows in the end tile and leaves the notes empty; a note typed is stored as
     * the note, and the end tile still shows the address.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = AnsweringGeocoder.class)
    public void tripDetailShowsTheTripAndStoresTypeAndNotes() throws Exception {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Trip trip = storeTrip(Math.max(System.currentTimeMillis() - 31 * 60 * 1000, today), 42);
        // as the recorder ends it: its end position, no end address yet
        trip.setEndLatitude(50.98);
        trip.setEndLongitude(11.33);
        trip.setEndPoint("");
        AvaCarDatabase.getInstance().getAssetDao().update(trip);
        for (double kmh : new double[]{72, 36}) { // its samples as the recorder stores them, driven at 72, then at 36 km/h
            app.core.SmoothDriveMeasurement sample = new app.core.SmoothDriveMeasurement();
            sample.setTripId(trip.getId());
            sample.setTimestamp(trip.getStartTime() + (long) kmh * 1000);
            sample.setSpeed(kmh);
            AvaCarDatabase.getInstance().getLocationDao().insertOrIgnore(sample);
        }
        TripStatistic scored = AvaCarDatabase.getInstance().getDebugDao().getOrCreateStatistic(trip); // its smooth-driving score
        scored.setAggregatedResult(24);
        AvaCarDatabase.getInstance().getDebugDao().update(scored);
        String coolant = coolantSwitchedOn();
        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> launched =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        de.daldazo.weconnect.ui.MainActivity host = launched.get();
        closeShownDialogs();
        servicesEntry(host, R.id.service_entry_trips);
        // the overview's tabs, one a page; the today tab shows the day's trips
        com.google.android.material.tabs.TabLayout tabs = host.findViewById(R.id.tab_layout);
        assertEquals(List.of(host.getString(R.string.today), host.getString(R.string.month), host.getString(R.string.year)),
                texts(tabs, new ArrayList<>()));
        // the month tab while the host pauses (a load) and resumes (a second load): the first load's trips reach the
        // list while the second waits behind them on the trips' executor
        PlacesJobsTest.tap(host, tabs.getTabAt(1).view);
        closeShownDialogs();
        runUntil(() -> monthList(host) != null && monthList(host).isShown() && monthList(host).getAdapter() != null
                && monthList(host).getAdapter().getItemCount() == 1);
        java.util.concurrent.Semaphore firstLoaded = new java.util.concurrent.Semaphore(0), secondHeld = new java.util.concurrent.Semaphore(0);
        launched.pause();
        ((java.util.concurrent.Executor) org.robolectric.util.ReflectionHelpers.getField(androidx.lifecycle.ViewModelProviders.of(host)
                .get(app.core.SharedTripViewModel.class), "executor")).execute(() -> { firstLoaded.release(); secondHeld.acquireUninterruptibly(); });
        assertTrue(firstLoaded.tryAcquire(20, java.util.concurrent.TimeUnit.SECONDS));
        launched.resume();
        try {
            shadowOf(Looper.getMainLooper()).idle(); // the first load's trips reach the list
        } finally {
            secondHeld.release();
        }
        RecyclerView.Adapter<?> firstShown = monthList(host).getAdapter();
        runUntil(() -> monthList(host).isShown() && monthList(host).getAdapter() != firstShown && monthList(host).getAdapter().getItemCount() == 1);
        TextView title = host.findViewById(R.id.title);
        String listTitle = title.getText().toString(); // the month list's own toolbar title
        // the month tab's row opens the trip's detail, whose end address shows once looked up (the notes stay empty); back to the trips,
        // back to the services: their trips entry and the month tab show the month and the trip again
        PlacesJobsTest.tap(host, monthList(host).getChildAt(0).findViewById(R.id.row_last_trip_root_card));
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        runUntil(() -> host.findViewById(R.id.tripDetailRecyclerView) != null && texts(host.findViewById(R.id.tripDetailRecyclerView), new ArrayList<>())
                .contains(AnsweringGeocoder.ADDRESS));
        assertEquals("", AvaCarDatabase.getInstance().getAssetDao().getTrip(trip.getId()).getEndLocation());
        // on this first opening a finger on the second tab ("behaviour") turns the pager to the trip's smooth-driving page,
        // its overall circle shown with the trip's score
        View detail = host.getCurrentNavFragment().getView();
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view);
        closeShownDialogs();
        androidx.viewpager2.widget.ViewPager2 pager = detail.findViewById(R.id.pager);
        de.daldazo.weconnect.ui.custom_views.CircleView overall = detail.findViewById(R.id.cv_sd_score);
        android.graphics.Rect pagerSeen = new android.graphics.Rect(), overallSeen = new android.graphics.Rect();
        pager.getGlobalVisibleRect(pagerSeen);
        assertTrue("pager on page " + pager.getCurrentItem() + ", overall circle seen at " + overallSeen + " in " + pagerSeen + " showing "
                + Math.round(overall.getProgress() * 100), pager.getCurrentItem() == 1 && overall.getGlobalVisibleRect(overallSeen)
                && pagerSeen.contains(overallSeen) && Math.round(overall.getProgress() * 100) == 24);
        // the first tab again by finger, then back: the window settles (a title listener of the detail left to run
        // would ask for layout pass after pass, and an idle would not return, so the main looper runs one task a step,
        // in bounded steps) and the month list shows with its own toolbar title, not the trip's date
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabAt(0).view);
        closeShownDialogs();
        host.onBackPressed();
        View window = host.getWindow().getDecorView();
        for (int step = 0; step < 1000 && !(host.findViewById(R.id.rvTripList) != null && host.findViewById(R.id.rvTripList).isShown()
                && !window.isLayoutRequested()); step++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue("the window asks for a layout pass after each pass", !window.isLayoutRequested());
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment);
        String tripDate = app.core.DateUtils.formatDateTimeLongMonth(trip.getStartTime());
        assertTrue("title " + title.getText() + ", the list's " + listTitle + ", the trip's date " + tripDate, host.findViewById(R.id.rvTripList).isShown()
                && title.isShown() && listTitle.contentEquals(title.getText()) && !tripDate.contentEquals(title.getText()));
        closeShownDialogs();
        host.onBackPressed();
        closeShownDialogs();
        servicesEntry(host, R.id.service_entry_trips);
        tabs = host.findViewById(R.id.tab_layout);
        PlacesJobsTest.tap(host, tabs.getTabAt(1).view);
        closeShownDialogs();
        String month = app.core.DateUtils.formatMonthYearLocalized(trip.getStartTime());
        runUntil(() -> monthList(host) != null && monthList(host).isShown() && monthList(host).getChildCount() == 1
                && withText(host.getSupportFragmentManager().findFragmentByTag("f1").getView(), month) != null);
        tabs.getTabAt(0).view.performClick();
        closeShownDialogs();
        runUntil(() -> todayList(host) != null && todayList(host).getAdapter() != null && todayList(host).getAdapter().getItemCount() == 1);
        RecyclerView list = todayList(host);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_last_trip_root_card).performClick();
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        runUntil(() -> host.findViewById(R.id.tripDetailRecyclerView) != null && texts(host.findViewById(R.id.tripDetailRecyclerView), new ArrayList<>())
                .contains(app.core.UnitFormatter.distanceText(trip.getEndOdometer())));
        assertEquals(app.core.DateUtils.formatDurationHoursMinutes(30 * 60 * 1000L).toString(),
                ((TextView) host.findViewById(R.id.headerMidDurationOfTrip)).getText().toString());
        // the trip's map (its image, as the trip has no route) fills the map area, not the small maps' 200 dp
        View mapArea = host.findViewById(R.id.tripDetailContent), map = mapArea.findViewById(R.id.iv_map);
        assertTrue(map.isShown());
        assertEquals(mapArea.getHeight(), map.getHeight());

        RecyclerView tiles = host.findViewById(R.id.tripDetailRecyclerView);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 5000);
        List<String> tileTexts = texts(tiles, new ArrayList<>());
        assertTrue(tileTexts.toString(), tileTexts.contains(app.core.UnitFormatter.speedText(72.0)) && !tileTexts.contains(coolant));
        int last = tiles.getAdapter().getItemCount() - 1;
        assertEquals("", ((EditText) tiles.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tile_notes)).getText().toString());
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemListContainer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Trip.TripType[] types = Trip.TripType.Companion.getAllTypes();
        int pick = types[0].getValue().equals(trip.getTripType().getValue()) ? 1 : 0;
        android.widget.ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        choices.performItemClick(null, pick, pick);
        ((EditText) tiles.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tile_notes)).setText("Kundentermin Hannover");
        runUntil(() -> {
            Trip stored = AvaCarDatabase.getInstance().getAssetDao().getTrip(trip.getId());
            return types[pick].getValue().equals(stored.getTripType().getValue()) && "Kundentermin Hannover".equals(stored.getEndLocation());
        });
        // left and opened again: the end tile shows the address, the notes tile the note
        host.onBackPressed();
        closeShownDialogs();
        // the list's today page (its tag f0 now also names a page of the detail left)
        runUntil(() -> host.findViewById(R.id.tripListRecyclerView) != null && ((RecyclerView) host.findViewById(R.id.tripListRecyclerView)).getAdapter() != null
                && ((RecyclerView) host.findViewById(R.id.tripListRecyclerView)).getAdapter().getItemCount() == 1);
        list = host.findViewById(R.id.tripListRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_last_trip_root_card).performClick();
        closeShownDialogs();
        runUntil(() -> host.findViewById(R.id.tripDetailRecyclerView) != null && texts(host.findViewById(R.id.tripDetailRecyclerView), new ArrayList<>())
                .contains(app.core.UnitFormatter.distanceText(trip.getEndOdometer())));
        RecyclerView reopened = host.findViewById(R.id.tripDetailRecyclerView);
        reopened.measure(0, 0);
        reopened.layout(0, 0, 1000, 5000);
        tileTexts = texts(reopened, new ArrayList<>());
        assertTrue(tileTexts.toString(), tileTexts.contains(AnsweringGeocoder.ADDRESS) && "Kundentermin Hannover".contentEquals(((EditText) reopened
                .findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tile_notes)).getText()));
        // back leaves the detail: its map views are detached and torn down
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the home's card indicator may pulse without end
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment);
        // two more trips of the day; the trips entered again, the month tab lists the three; a row's detail, its
        // toolbar's Delete and Yes: back on the month tab, it and then the today tab list the two others
        storeTrip(Math.max(System.currentTimeMillis() - 2 * 60 * 60 * 1000, today), 17);
        storeTrip(Math.max(System.currentTimeMillis() - 3 * 60 * 60 * 1000, today), 23);
        closeShownDialogs(); // the popup the trips screen shows is answered before back
        host.onBackPressed();
        closeShownDialogs();
        servicesEntry(host, R.id.service_entry_trips);
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(1).view);
        closeShownDialogs();
        runUntil(() -> shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList) != null
                && rowDistances(shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList)).size() == 3);
        RecyclerView months = shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList);
        List<String> remaining = rowDistances(months);
        remaining.remove(((TextView) months.getChildAt(0).findViewById(R.id.tv_smooth_trip_distance)).getText().toString()); // the row tapped
        PlacesJobsTest.tap(host, months.getChildAt(0).findViewById(R.id.row_last_trip_root_card));
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        PlacesJobsTest.tap(host, toolbarItem(host, R.id.action_delete));
        Dialog ask = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(ask.getWindow(), ask.findViewById(R.id.sp_ok_button));
        runUntil(() -> host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment);
        closeShownDialogs();
        runUntil(() -> shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList) != null
                && rowDistances(shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList)).equals(remaining));
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(0).view);
        closeShownDialogs();
        runUntil(() -> shownList(host, app.core.TripOverviewListPresenter.class, R.id.tripListRecyclerView) != null
                && shownList(host, app.core.TripOverviewListPresenter.class, R.id.tripListRecyclerView).getAdapter() != null
                && shownList(host, app.core.TripOverviewListPresenter.class, R.id.tripListRecyclerView).getAdapter().getItemCount() == 2);
        RecyclerView todays = shownList(host, app.core.TripOverviewListPresenter.class, R.id.tripListRecyclerView);
        todays.measure(0, 0);
        todays.layout(0, 0, 1000, 3000);
        assertEquals(remaining, rowDistances(todays));
        ProValueDao.getInstance().deleteByTrip(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getId()); // the next tests find none
    }

    /** The today tab lists the day's trip; the app left and opened the next day, its list shows no row of the day before. */
    @Test
    public void todayTabShowsNoRowOfTheDayBefore() throws Exception {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Trip trip = storeTrip(Math.max(System.currentTimeMillis() - 31 * 60 * 1000, today), 42);
        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> launched =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        de.daldazo.weconnect.ui.MainActivity host = launched.get();
        closeShownDialogs();
        servicesEntry(host, R.id.service_entry_trips);
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(0).view);
        closeShownDialogs();
        runUntil(() -> todayList(host) != null && todayList(host).isShown() && todayList(host).getChildCount() == 1);
        launched.pause().stop();
        trip.setStartTime(today - 60 * 60 * 1000); // the next day: the trip was the day before's
        AvaCarDatabase.getInstance().getAssetDao().update(trip);
        launched.restart().resume();
        closeShownDialogs();
        RecyclerView list = todayList(host);
        runUntil(() -> !list.isShown());
    }

    /** The phone's geocoder: for a position it answers the street address there, its house number the latitude's hundredths. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class AnsweringGeocoder {
        /** The address as the app shows it for latitude 50.98: street and number, then postcode and town. */
        static final String ADDRESS = "Goethestrasse 98 \n99423 Weimar";

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(java.util.Locale.GERMANY);
            address.setThoroughfare("Goethestrasse");
            address.setSubThoroughfare(String.valueOf(Math.round(latitude * 100) % 100));
            address.setPostalCode("99423");
            address.setLocality("Weimar");
            address.setCountryCode("DE");
            address.setCountryName("Deutschland");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return List.of(address);
        }

        /** For a typed "street number, town", one match at latitude 50.98: that street, number and town, postcode 99423. */
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocationName(String name, int maxResults) {
            android.location.Address address = getFromLocation(50.98, 11.33, 1).get(0);
            String street = name.split(", ")[0], town = name.split(", ")[1];
            address.setThoroughfare(street.substring(0, street.lastIndexOf(' ')));
            address.setSubThoroughfare(street.substring(street.lastIndexOf(' ') + 1));
            address.setLocality(town);
            address.setAddressLine(0, street);
            address.setAddressLine(1, "99423 " + town);
            return List.of(address);
        }
    }

    /** The trip list of the tab page of that kind that the trips screen shows now (pages of screens left stay with the host). */
    private static RecyclerView shownList(de.daldazo.weconnect.ui.MainActivity host, Class<?> page, int list) {
        for (androidx.fragment.app.Fragment shown : host.getSupportFragmentManager().getFragments()) {
            if (shown.getClass() == page && shown.isResumed() && shown.getView() != null && shown.getView().isShown()) {
                return shown.getView().findViewById(list);
            }
        }
        return null;
    }

    /** The distances that the rows of a trip list show, sorted (trips may share a start time shortly after midnight). */
    private static List<String> rowDistances(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView distance = list.getChildAt(i).findViewById(R.id.tv_smooth_trip_distance);
            if (distance != null && distance.isShown()) {
                shown.add(distance.getText().toString());
            }
        }
        shown.sort(null);
        return shown;
    }

    /** The toolbar's action as the bottom-bar host's bar draws it, or null where the bar shows none. */
    private static View toolbarItem(de.daldazo.weconnect.ui.MainActivity host, int action) {
        ViewGroup items = host.findViewById(R.id.amvMenu);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof androidx.appcompat.view.menu.ActionMenuItemView && item.isShown()
                    && ((androidx.appcompat.view.menu.ActionMenuItemView) item).getItemData().getItemId() == action) {
                return item;
            }
        }
        return null;
    }

    /** The bottom-bar host as the launcher opens it, its popups closed. */
    private static de.daldazo.weconnect.ui.MainActivity bottomBarHost() {
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        closeShownDialogs();
        return host;
    }

    /** More, its settings, then the given setting, each tapped and the popups it brings closed. */
    private static void openSetting(de.daldazo.weconnect.ui.MainActivity host, int setting) {
        for (int id : new int[]{R.id.more_overview, R.id.more_settings_button, setting}) {
            host.findViewById(id).performClick();
            closeShownDialogs();
        }
    }

    /** The trips tab's first page ("today"), a page of its ViewPager2 (tag f0): its trip list, null before the page has its view. */
    private static RecyclerView todayList(de.daldazo.weconnect.ui.MainActivity host) {
        androidx.fragment.app.Fragment page = host.getSupportFragmentManager().findFragmentByTag("f0");
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.tripListRecyclerView);
    }

    /** The trips tab's second page ("month", tag f1): its trip list, null before the page has its view. */
    private static RecyclerView monthList(de.daldazo.weconnect.ui.MainActivity host) {
        androidx.fragment.app.Fragment page = host.getSupportFragmentManager().findFragmentByTag("f1");
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rvTripList);
    }

    /** The bottom bar's services tab, then one of its entries. */
    private static void servicesEntry(de.daldazo.weconnect.ui.MainActivity host, int entry) {
        PlacesJobsTest.tap(host, host.findViewById(R.id.services_overview));
        closeShownDialogs();
        PlacesJobsTest.tap(host, host.findViewById(entry));
        closeShownDialogs();
    }

    /** The toolbar's action as a tap on it runs it. */
    private static void tapAction(int action) {
        MainMenuManager.instance.getMenu().performIdentifierAction(action, 0);
        closeShownDialogs();
    }

    /**
     * The bottom-bar trip detail (TripDetailMainFragment) of a trip, entered as the trip list's tap in this host
     * enters it (TripOverviewListFragment.onChildClick): the trip to the shared model, its detail through the graph.
     */
    private static de.daldazo.weconnect.ui.MainActivity bottomBarTripDetail(Trip trip) {
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        androidx.lifecycle.ViewModelProviders.of(host).get(app.core.SharedTripViewModel.class).publishTrip(trip);
        androidx.navigation.Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment)
                .navigate(de.daldazo.avacar.ui.trips.TripsNavigation.actionToTripDetail().setTrip(trip));
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.trips.TripDetailMainFragment);
        return host;
    }

    /**
     * In the bottom-bar host: the trip detail's notes action opens the notes; a photo taken there is stored
     * with the trip, and a note typed there is stored on back.
     */
    @Test
    public void tripNotesAndPhotoAreStored() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        Trip trip = storeTrip(System.currentTimeMillis() - DAY, 12);
        de.daldazo.weconnect.ui.MainActivity host = bottomBarTripDetail(trip);
        tapAction(R.id.action_notes);
        // the grid's plus, then "take photo": the camera gets the file it writes the photo into
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        host.findViewById(R.id.layout_image_grid_view).findViewById(R.id.one).findViewById(R.id.layout_imageview_with_additional_icon_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.take_photo)).performClick();
        Intent camera;
        do {
            camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the camera writes the file behind the app's provider uri (files-path "files")
        java.io.File photo = new java.io.File(host.getFilesDir(), output.getPath().substring("/files/".length()));
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        List<de.daldazo.avacar.model.car.CarDocument> photos = app.core.AdditionalUrlDao.getInstance()
                .getDocuments(de.daldazo.avacar.model.car.CarDocument.DocumentCategory.TRIP_NOTES, trip.getId());
        assertEquals(1, photos.size());
        assertEquals(photo.getAbsolutePath(), photos.get(0).getTitle());

        ((EditText) host.findViewById(R.id.edit_text_trip_notes)).setText("Kundentermin Hannover");
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kundentermin Hannover", AvaCarDatabase.getInstance().getAssetDao().getTrip(trip.getId()).getEndLocation());
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.trips.TripDetailMainFragment);
    }

    /** Sets a date field of trip management as its date picker does when the user picks the day. */
    private static void pickDate(View field, java.util.Calendar day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks an entry of a dropdown field as a tap on it and on the entry does. */
    private static void pickFromDropdown(android.widget.AutoCompleteTextView field, int position) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView entries = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(field, "mPopup")).getListView();
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In the bottom-bar host: the trips tab's export action opens trip management; exporting the trips of
     * this year up to today shares a PDF that holds the range's trip and not a trip from before the range;
     * removing the range then deletes its trip. Each asks first.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = app.core.PdfDocumentStandIn.class)
    public void manageTripsExportsAndRemovesTheTripsOfTheRange() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        Trip trip = storeTrip(Math.max(System.currentTimeMillis() - 31 * 60 * 1000, today.getTimeInMillis()), 42);
        java.util.Calendar newYear = (java.util.Calendar) today.clone();
        newYear.set(java.util.Calendar.DAY_OF_YEAR, 1);
        Trip lastYear = storeTrip(newYear.getTimeInMillis() - 2 * DAY, 7);
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        servicesEntry(host, R.id.service_entry_trips);
        runUntil(() -> MainMenuManager.MenuAction.EXPORT.isVisible());
        tapAction(R.id.action_export);
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.weconnect.ui.trips.ManageTripsFragment);
        pickDate(host.findViewById(R.id.exportFromDate), newYear);
        pickDate(host.findViewById(R.id.exportToDate), java.util.Calendar.getInstance());
        pickFromDropdown(host.findViewById(R.id.export_type), 0); // all trips
        withText(host.getWindow().getDecorView(), host.getString(R.string.export_trip_title)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.yes)).performClick();
        Intent[] share = new Intent[1];
        runUntil(() -> {
            for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
                share[0] = Intent.ACTION_SEND.equals(next.getAction()) ? next : share[0];
            }
            return share[0] != null;
        });
        assertEquals("application/pdf", share[0].getType());
        // the receiving app reads the shared file through the app's file provider (as the manifest declares it)
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(host.getPackageManager()
                .resolveContentProvider("de.daldazo.vwconnect.provider", android.content.pm.PackageManager.GET_META_DATA));
        android.net.Uri uri = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // left open: on Java 25 Robolectric's file-descriptor interceptor cannot close it (java.io is not opened to it)
        byte[] bytes = host.getContentResolver().openInputStream(uri).readAllBytes();
        String pdf = new String(bytes, java.nio.charset.Charset.forName("windows-1252"));
        assertTrue(pdf.startsWith("%PDF-"));
        List<String> shown = new ArrayList<>();
        java.util.regex.Matcher text = java.util.regex.Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\) Tj").matcher(pdf);
        while (text.find()) {
            shown.add(text.group(1).replaceAll("\\\\(.)", "$1"));
        }
        assertEquals(1, java.util.regex.Pattern.compile("/Type /Page\\b(?!s)").matcher(pdf).results().count());
        // the trip's row: its date above it, start address, end odometer reading
        assertTrue(shown.toString(), shown.contains(app.core.DateUtils.formatDateCompactMillis(trip.getStartTime())));
        assertTrue(shown.toString(), shown.contains(trip.getStartLocation()));
        assertTrue(shown.toString(), shown.contains(app.core.UnitFormatter.distanceText(trip.getEndOdometer())));
        assertTrue(shown.toString(), !shown.contains(app.core.DateUtils.formatDateCompactMillis(lastYear.getStartTime())));

        withText(host.getWindow().getDecorView(), host.getString(R.string.remove_trip_title)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.yes)).performClick();
        runUntil(() -> AvaCarDatabase.getInstance().getAssetDao().getTrip(trip.getId()) == null);
        assertTrue(AvaCarDatabase.getInstance().getAssetDao().getTrip(lastYear.getId()) != null);
    }

    /**
     * In the bottom-bar host on a small phone: More, settings, trip completion: the bar's last step stores
     * two hours, and the bubble above the bar draws that time inside its outline. The same in the drawer host, as a
     * notification opens it: settings, trip completion, a tap on the bar's sixth step stores and shows 75 minutes.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text has its size
    public void tripCompleteTimingStoresThePickedStep() {
        // no browser with custom tabs on the device (the More tab binds to one)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        openSetting(host, R.id.setting_trips_complete);
        android.widget.SeekBar bar = host.findViewById(R.id.progressBar);
        bar.setProgress(bar.getMax());
        assertEquals(120, PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("120 " + host.getString(R.string.minutes)), textsInBubble(host.findViewById(R.id.bubble)));

        MainActivity main = drawerSection(R.string.title_section_Einstellungen);
        PlacesJobsTest.tap(main, dragIntoView(main.findViewById(R.id.setting_trips_complete)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(de.daldazo.avacar.ui.trips.ConfigureTripsCompleteActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(de.daldazo.avacar.ui.trips.ConfigureTripsCompleteActivity.class, next).setup().get();
        closeShownDialogs();
        // a finger's tap on the sixth of the bar's eight steps, where the window shows it
        android.widget.SeekBar drawerBar = screen.findViewById(R.id.configureTripsCompleteSeekbar);
        int[] at = new int[2];
        drawerBar.getLocationInWindow(at);
        float x = at[0] + drawerBar.getPaddingLeft() + (drawerBar.getWidth() - drawerBar.getPaddingLeft() - drawerBar.getPaddingRight()) * 5f / 7;
        float y = at[1] + drawerBar.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes());
        assertEquals(List.of("75 " + host.getString(R.string.minutes)), textsInBubble(screen.findViewById(R.id.configureTripsCompleteBubble)));
    }

    /** The texts that the shown trip-complete bubble draws inside its outline, which lies within the bubble's width. */
    private static List<String> textsInBubble(View bubble) {
        android.graphics.RectF outline = new android.graphics.RectF();
        List<String> drawn = new ArrayList<>();
        bubble.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, android.graphics.Paint paint) {
                outline.set(rect);
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                // the text's line lies within the outline, and the outline within the bubble
                if (outline.top <= y + paint.ascent() && y + paint.descent() <= outline.bottom && outline.left <= x
                        && x + paint.measureText(text) <= outline.right && 0 <= outline.left && outline.right <= bubble.getWidth()) {
                    drawn.add(text);
                }
            }
        });
        assertTrue(bubble.isShown() && bubble.getGlobalVisibleRect(new android.graphics.Rect()));
        return drawn;
    }

    /**
     * In the bottom-bar host: the trip detail shows the trip's score and its text at full height, the score
     * above the sheet, its disc drawn whole. Pro values from there, signed in: with the sheet raised and a tile held down, the add-tiles button
     * shows and opens the pro values; tapping an unlocked one activates it.
     */
    @Test
    public void bottomBarTripDetailShowsScoreAndAddsAProValue() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        ProValuesEyecatcher.refreshVehicle(vehicle);
        // a tile taken off a trip's detail sheet: its pro value is stored as not activated
        app.core.ProValue removed = ProValueDao.getInstance().loadProValues(vehicle.getId()).get(0);
        removed.setActivated(false);
        ProValueDao.getInstance().update(removed);
        de.daldazo.weconnect.ui.MainActivity host = bottomBarTripDetail(storeTrip(System.currentTimeMillis() - DAY, 9));
        View score = host.findViewById(R.id.lastTripScoreView);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        int[] sheet = new int[2];
        host.findViewById(R.id.bottomSheet).getLocationInWindow(sheet);
        assertTrue("score at " + onScreen + ", sheet at " + sheet[1], score.getGlobalVisibleRect(onScreen)
                && onScreen.height() == score.getHeight() && score.getHeight() > 0 && onScreen.bottom <= sheet[1]);
        assertTrue(host.findViewById(R.id.tv_score).isShown() && host.findViewById(R.id.tv_score).getHeight() > 0);
        assertDrawnWhole("score", score);
        PlacesJobsTest.tap(host, raiseSheetAndHoldATile(host));
        closeShownDialogs();
        RecyclerView grid = host.findViewById(R.id.trips_parameters_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        long before = ProValueDao.getInstance().loadProValues(vehicle.getId()).stream().filter(p -> p.isActivated()).count();
        TripParameterAdapter adapter = (TripParameterAdapter) grid.getAdapter();
        int position = 0;
        while (adapter.getItem(position).isActivated() || !adapter.getItem(position).isUnlocked()) {
            position++;
        }
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        long after = ProValueDao.getInstance().loadProValues(vehicle.getId()).stream().filter(p -> p.isActivated()).count();
        assertEquals(before + 1, after);
    }

    /**
     * In the bottom-bar host, a trip added by hand: with one drive recorded (odometer 33000), the month tab's add
     * button, drawn at its height, opens a new trip's detail; the start and end address typed into its tiles, each
     * match chosen by a finger in the chooser, and the start and end odometer (33010, 33052) are stored, and back on the month tab it lists the new trip, stored once,
     * with the length end less start; opened again its tiles show both addresses and both readings.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = AnsweringGeocoder.class, qualifiers = "w411dp-h891dp")
    public void bottomBarTripAddedByHandIsStoredAndShownAgain() throws Exception {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Trip recorded = storeTrip(Math.max(System.currentTimeMillis() - 31 * 60 * 1000, today), 12);
        recorded.setEndOdometer(33000);
        AvaCarDatabase.getInstance().getAssetDao().update(recorded);
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        servicesEntry(host, R.id.service_entry_trips);
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(1).view);
        closeShownDialogs();
        runUntil(() -> monthList(host) != null && monthList(host).isShown() && monthList(host).getChildCount() == 1);
        // the add button above the trips, the page dragged down until it shows whole
        View page = host.getSupportFragmentManager().findFragmentByTag("f1").getView(), add = page.findViewById(R.id.addTripButton);
        android.graphics.Rect seen = new android.graphics.Rect();
        while (!(add.getGlobalVisibleRect(seen) && seen.height() == add.getHeight()) && drag(page.findViewById(R.id.tripView_scrollView), false)) {
            // dragged on
        }
        assertTrue("add button at " + seen, add.isShown() && seen.height() == host.getResources().getDimensionPixelSize(R.dimen.add_button_height)
                && ((android.widget.ImageView) add).getDrawable() != null);
        PlacesJobsTest.tap(host, add);
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        typeAddress(host, 1, "Marktstrasse 3, Weimar");
        typeAddress(host, 2, "Bahnhofstrasse 9, Erfurt");
        typeReading(host, R.string.start_odometer_desc, "33010");
        typeReading(host, R.string.end_odometer_desc, "33052");
        host.onBackPressed();
        closeShownDialogs();
        runUntil(() -> shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList) != null
                && shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList).getChildCount() == 2);
        List<Trip> stored = AvaCarDatabase.getInstance().getAssetDao().getTripsByVehicle(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle());
        stored.removeIf(trip -> trip.getId() == recorded.getId());
        assertEquals(1, stored.size());
        List<String> chosen = List.of("Marktstrasse 3 \n99423 Weimar, Deutschland", "Bahnhofstrasse 9 \n99423 Erfurt, Deutschland");
        assertEquals(chosen, java.util.Arrays.asList(stored.get(0).getStartLocation(), stored.get(0).getEndPoint()));
        RecyclerView tiles = monthRowDetail(host, app.core.UnitFormatter.formatOneDecimal(42.0) + " " + host.getString(R.string.km));
        assertNotNull("start address shown", withText(tiles, chosen.get(0)));
        assertNotNull("end address shown", withText(tiles, chosen.get(1)));
        assertEquals(app.core.UnitFormatter.distanceText(33010.0), tileText(tiles, R.string.start_odometer_desc));
        assertEquals(app.core.UnitFormatter.distanceText(33052.0), tileText(tiles, R.string.end_odometer_desc));
    }

    /** The address tile at that position of the new trip's detail tapped, the address typed key by key, Done, the chooser's row of the match tapped. */
    private static void typeAddress(de.daldazo.weconnect.ui.MainActivity host, int position, String address) throws Exception {
        runUntil(() -> host.findViewById(R.id.tripDetailRecyclerView) != null
                && ((RecyclerView) host.findViewById(R.id.tripDetailRecyclerView)).findViewHolderForAdapterPosition(position) != null);
        View tile = ((RecyclerView) host.findViewById(R.id.tripDetailRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
        PlacesJobsTest.tap(host, tile.findViewById(R.id.itemListContainer));
        EditText field = tile.findViewById(R.id.tile_content_text_edit_second);
        assertTrue(field.isShown() && field.hasFocus());
        typeKeyByKey(field, address);
        // the lookup lists the match: a finger on its row
        runUntil(() -> PlacesJobsTest.shownDialog() != null);
        Dialog chooser = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(chooser.getWindow(), chooser.findViewById(R.id.refuelAddressChooserItemStreet));
        closeShownDialogs();
    }

    /** The trips screen's month tab tapped, then its row that shows the distance: the detail's tiles. */
    private static RecyclerView monthRowDetail(de.daldazo.weconnect.ui.MainActivity host, String distance) throws Exception {
        PlacesJobsTest.tap(host, ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(1).view);
        closeShownDialogs();
        runUntil(() -> shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList) != null
                && withText(shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList), distance) != null);
        PlacesJobsTest.tap(host, withText(shownList(host, app.core.TripOverviewPresenter.class, R.id.rvTripList), distance));
        closeShownDialogs();
        runUntil(() -> host.findViewById(R.id.tripDetailRecyclerView) != null
                && tileText(host.findViewById(R.id.tripDetailRecyclerView), R.string.end_odometer_desc) != null);
        return host.findViewById(R.id.tripDetailRecyclerView);
    }

    /** The text that the detail's tile of that title shows, null without such a tile. */
    private static String tileText(RecyclerView tiles, int title) {
        View tile = tile(tiles, title);
        return tile == null ? null : ((TextView) tile.findViewById(R.id.tile_content_text)).getText().toString();
    }

    /** The detail's tile of that title, null without one. */
    private static View tile(RecyclerView tiles, int title) {
        return rowOf(tiles, tiles.getContext().getString(title));
    }

    /** The row of the list that shows the text, null without one. */
    private static View rowOf(ViewGroup list, String text) {
        View row = withText(list, text);
        while (row != null && row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The odometer tile of that title tapped, the shown reading deleted and the reading typed key by key, Done. */
    private static void typeReading(de.daldazo.weconnect.ui.MainActivity host, int title, String reading) {
        View tile = tile(host.findViewById(R.id.tripDetailRecyclerView), title);
        PlacesJobsTest.tap(host, dragIntoView(tile.findViewById(R.id.tile_title)));
        typeKeyByKey((EditText) tile.findFocus(), reading);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Through the field's keyboard: the shown text deleted, the text typed key by key, then Done. */
    private static void typeKeyByKey(EditText field, String text) {
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        keyboard.deleteSurroundingText(field.length(), 0);
        for (char key : text.toCharArray()) {
            keyboard.commitText(String.valueOf(key), 1);
        }
        keyboard.performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    /** From the launcher, the trips entry's today tab, its first trip row: the trip's detail. */
    public static de.daldazo.weconnect.ui.MainActivity tripDetailFromTheTripsEntry() throws Exception {
        return tripDetailFromTheTripsEntry(bottomBarHost());
    }

    /** In the bottom-bar host, the trips entry's today tab, its first trip row: the trip's detail. */
    public static de.daldazo.weconnect.ui.MainActivity tripDetailFromTheTripsEntry(de.daldazo.weconnect.ui.MainActivity host) throws Exception {
        servicesEntry(host, R.id.service_entry_trips);
        com.google.android.material.tabs.TabLayout tabs = host.findViewById(R.id.tab_layout);
        PlacesJobsTest.tap(host, tabs.getTabAt(0).view);
        closeShownDialogs();
        runUntil(() -> todayList(host) != null && todayList(host).getChildCount() > 0);
        PlacesJobsTest.tap(host, todayList(host).getChildAt(0).findViewById(R.id.row_last_trip_root_card));
        closeShownDialogs();
        assertTrue(host.getCurrentNavFragment() instanceof de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment);
        return host;
    }

    /** The switch of the row that names the value. */
    public static View switchOf(RecyclerView list, String value) {
        return rowOf(list, value).findViewById(R.id.wiget_activated_switch);
    }

    /** The titles of the tiles that the bottom-bar trip detail shows, in their order. */
    public static List<String> tileTitles(RecyclerView tiles) {
        List<String> titles = new ArrayList<>();
        for (int tile = 0; tile < tiles.getChildCount(); tile++) {
            titles.add(((TextView) tiles.getChildAt(tile).findViewById(R.id.tile_title)).getText().toString());
        }
        return titles;
    }

    /**
     * A user whose account holds a complete profile signs in and opens the profile (More, settings, profile),
     * which loads it: the app then counts the user as premium.
     */
    private static de.daldazo.weconnect.ui.MainActivity premiumUser() throws Exception {
        // no browser with custom tabs on the device (the More tab and the profile bind to one)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        // the services tab shows the statistics locked
        host.findViewById(R.id.services_overview).performClick();
        closeShownDialogs();
        app.core.StandInSignIn.startServer();
        app.core.StandInSignIn.put("driver@example.com", "dmpuserprofile", "{\"firstName\":\"Erika\",\"surname\":\"Muster\","
                + "\"street\":\"Hauptstrasse\",\"houseNumber\":\"1\",\"zipCode\":\"38440\",\"city\":\"Wolfsburg\"}");
        app.core.StandInSignIn.signIn("driver@example.com");
        host.findViewById(R.id.more_overview).performClick();
        closeShownDialogs();
        host.findViewById(R.id.more_settings_button).performClick();
        closeShownDialogs();
        host.findViewById(R.id.setting_vw_profile).performClick();
        app.core.StandInSignIn.await(() -> app.core.FreemiumManager.getInstance().hasPremiumAccess());
        closeShownDialogs();
        return host;
    }

    /**
     * The day share that the day and night statistics take of a trip across a month's end: 20:00 on 31 January to
     * 1:00 on 1 February lies about one hour of its five inside the day (5:01 to 21:00), about 20 %.
     */
    @Test
    public void dayShareOfATripAcrossTheMonthEnd() {
        app.core.TimePeriod day = new app.core.TimePeriod("* 5:01 - * 21:00");
        long start = app.core.DateUtils.dateToMillis(2024, java.util.Calendar.JANUARY, 31, 20, 0, 0);
        long end = app.core.DateUtils.dateToMillis(2024, java.util.Calendar.FEBRUARY, 1, 1, 0, 0);
        assertEquals(20.3, day.getPercentage(start, end), 0.1);
    }

    /**
     * In the bottom-bar host on a small phone, for a user signed in with a complete profile (premium): the
     * statistics overview, before any trip is stored, shows its no-trip text (0 % of the default type, no "NaN"); then it
     * sums the stored trips, its driven-distance tile counts those of the last seven days, its
     * trip-type tile draws each fixed type's count under the type's label, the two trips as private; the day and
     * night tile draws their kilometres. In the drawer host (from a notification) these tiles and the challenges tile open
     * their own pages, which draw the same sums and the succeeded challenges' count; the trip-type page names its three counts.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void statisticsShowTheDrivenDistanceAndTripTypes() throws Exception {
        de.daldazo.weconnect.ui.MainActivity host = premiumUser();
        PreferenceStore.INSTANCE.setString("default_trip_type", Trip.TripType.PRIVATE.getValue()); // the trips are private
        // no trips yet: the overview's trip-type tile shows its no-trip text, 0 % of the default type, and no "NaN"
        servicesEntry(host, R.id.service_entry_statistics);
        TextView tripType = host.findViewById(R.id.statistic_trip_type).findViewById(R.id.layoutAdditionalTextView);
        runUntil(() -> !"0".contentEquals(tripType.getText()));
        assertTrue(tripType.isShown());
        org.junit.Assert.assertFalse(tripType.getText().toString(), tripType.getText().toString().contains("NaN"));
        assertEquals(java.text.MessageFormat.format("{0} % {1}", 0, Trip.TripType.PRIVATE.getLabel(host)), tripType.getText().toString());
        host.onBackPressed();
        closeShownDialogs();
        storeTrip(System.currentTimeMillis() - 2 * DAY, 42);
        storeTrip(System.currentTimeMillis() - 3 * DAY, 8);
        servicesEntry(host, R.id.service_entry_statistics);
        TextView driven = host.findViewById(R.id.statistic_overall_driven_distance_time).findViewById(R.id.layoutAdditionalTextView);
        String expected = app.core.UnitFormatter.formatOneDecimal(50.0) + " / " + app.core.DateUtils.formatHours(60 * 60 * 1000L, host);
        runUntil(() -> expected.contentEquals(driven.getText()));
        host.findViewById(R.id.statistic_overall_driven_distance_time).performClick();
        closeShownDialogs();
        TextView lastSevenDays = host.findViewById(R.id.layout_statistics_stats_top).findViewById(R.id.view_stat3);
        assertEquals("50", lastSevenDays.getText().toString());
        host.onBackPressed();
        closeShownDialogs();
        host.findViewById(R.id.statistic_trip_type).performClick();
        closeShownDialogs();
        int[] counts = {R.id.view_stat1, R.id.view_stat2, R.id.view_stat3};
        Trip.TripType[] types = {Trip.TripType.BUSINESS, Trip.TripType.PRIVATE, Trip.TripType.TRIP_TO_WORK};
        int[] bar = new int[2];
        host.getBottomNavigation().getLocationInWindow(bar);
        for (int i = 0; i < 3; i++) {
            View label = withText(host.findViewById(R.id.main_bottom_nav_host_fragment), types[i].getLabel(host));
            assertNotNull(types[i].getLabel(host) + " shown", label);
            View count = host.findViewById(counts[i]);
            int[] labelAt = new int[2];
            int[] countAt = new int[2];
            label.getLocationInWindow(labelAt);
            count.getLocationInWindow(countAt);
            assertTrue(types[i].getLabel(host) + " above its count", label.getHeight() > 0 && labelAt[1] + label.getHeight() <= countAt[1]
                    && count.getHeight() > 0 && countAt[1] + count.getHeight() <= bar[1]);
            // the count the view draws (AutoTextFitView draws its own copy of the text)
            assertEquals(i == 1 ? "2" : "0", org.robolectric.util.ReflectionHelpers.getField(count, "text"));
        }
        // the day and night tile draws the last seven days' kilometres by day and by night
        host.onBackPressed();
        closeShownDialogs();
        host.findViewById(R.id.statistic_driven_day_night).performClick();
        closeShownDialogs();
        View day = host.findViewById(R.id.layout_statistics_stats_top).findViewById(R.id.view_stat3);
        View night = host.findViewById(R.id.layout_statistics_stats_bottom).findViewById(R.id.view_stat3);
        app.core.StandInSignIn.await(() -> org.robolectric.util.ReflectionHelpers.getField(night, "text") != null);
        assertEquals(50, Integer.parseInt(org.robolectric.util.ReflectionHelpers.getField(day, "text"))
                + Integer.parseInt(org.robolectric.util.ReflectionHelpers.getField(night, "text")));

        // the bar host's "Quality of driving event" page (services, statistics, its smooth-drive tile by finger), the
        // two trips scored (20 overall, each category its own percentage): the page draws the overall circle with a size (not the whole
        // page) and each category's tile as a row holding that category's circle; a finger on the brake tile opens the
        // detail on the brake, which shows the page's statistics (the year's), not 0 %
        {
            for (TripStatistic statistic : AvaCarDatabase.getInstance().getDebugDao().getAllStatistics()) {
                statistic.setAggregatedResult(20);
                statistic.setRpmResult(10);
                statistic.setBrakeResult(30);
                statistic.setAccelerationResult(40);
                statistic.setCoolantResult(60);
                statistic.setSpeedResult(50);
                AvaCarDatabase.getInstance().getDebugDao().update(statistic);
            }
            host.onBackPressed();
            closeShownDialogs();
            PlacesJobsTest.tap(host, dragIntoView(host.findViewById(R.id.statistic_smoothDrive)));
            closeShownDialogs();
            View barPage = host.findViewById(R.id.main_bottom_nav_host_fragment);
            de.daldazo.weconnect.ui.custom_views.CircleView overall = host.findViewById(R.id.cv_sd_score);
            assertTrue("overall circle " + overall.getWidth() + "x" + overall.getHeight() + " on a page of " + barPage.getHeight() + " showing "
                    + Math.round(overall.getProgress() * 100), overall.getHeight() > 0 && overall.getHeight() < barPage.getHeight() / 2
                    && Math.round(overall.getProgress() * 100) == 20);
            int[] categoryTiles = {R.id.rpm_tile, R.id.brake_tile, R.id.acceleration_tile, R.id.coolant_tile, R.id.speed_tile};
            int[] categoryCircles = {R.id.cv_sd_lowerEngineLoad, R.id.cv_sd_brake, R.id.cv_sd_acceleration, R.id.cv_sd_battery, R.id.cv_sd_speed};
            int[] percents = {10, 30, 40, 60, 50};
            for (int i = 0; i < categoryTiles.length; i++) {
                View tile = dragIntoView(host.findViewById(categoryTiles[i]));
                de.daldazo.weconnect.ui.custom_views.CircleView circle = host.findViewById(categoryCircles[i]);
                android.graphics.Rect tileSeen = new android.graphics.Rect();
                android.graphics.Rect circleSeen = new android.graphics.Rect();
                tile.getGlobalVisibleRect(tileSeen);
                circle.getGlobalVisibleRect(circleSeen);
                assertTrue(host.getResources().getResourceEntryName(categoryTiles[i]) + " " + tileSeen + " holds its circle " + circleSeen
                        + " showing " + Math.round(circle.getProgress() * 100), !circleSeen.isEmpty() && tileSeen.contains(circleSeen)
                        && Math.round(circle.getProgress() * 100) == percents[i]);
            }
            PlacesJobsTest.tap(host, dragIntoView(host.findViewById(R.id.brake_tile)));
            closeShownDialogs();
            androidx.viewpager2.widget.ViewPager2 categories = host.findViewById(R.id.smoothDriveViewPager);
            View brakePage = ((RecyclerView) categories.getChildAt(0)).getLayoutManager().findViewByPosition(categories.getCurrentItem());
            assertEquals(host.getString(R.string.smooth_driving_label) + ": 20% / " + host.getString(R.string.gentle_driving_description_brake) + " 30",
                    ((TextView) host.findViewById(R.id.smoothDrivingLabel)).getText() + " / "
                    + ((TextView) brakePage.findViewById(R.id.smooth_drive_feature_title)).getText() + " "
                    + Math.round(((de.daldazo.weconnect.ui.custom_views.CircleView) brakePage.findViewById(R.id.smooth_drive_circle)).getProgress() * 100));
        }

        // the drawer host, as a notification opens it: a finger on each of these statistics tiles opens the tile's page
        // (a page that the device can't find throws as the tap starts it), which draws the two trips
        MainActivity main = drawerSection(R.string.title_section_statistic);
        int[] tiles = {R.id.statistic_overall_driven_distance_time, R.id.statistic_driven_day_night, R.id.statistic_trip_type, R.id.statistic_challenges};
        List<Class<? extends Activity>> pages = List.of(de.daldazo.avacar.ui.statistics.StatisticsDrivenTimeDistanceActivity.class,
                de.daldazo.avacar.ui.statistics.StatisticsDayAndNightDistanceActivity.class,
                de.daldazo.avacar.ui.statistics.StatisticsTripTypeActivity.class, de.daldazo.avacar.ui.statistics.StatisticsChallengesActivity.class);
        List<Activity> opened = new ArrayList<>();
        for (int i = 0; i < tiles.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            PlacesJobsTest.tap(main, dragIntoView(main.findViewById(tiles[i])));
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the pages ask for the location, whose system screen the test device lacks
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(pages.get(i).getName(), page.getComponent().getClassName());
            opened.add(Robolectric.buildActivity(pages.get(i), page).setup().get());
            closeShownDialogs();
        }
        // the driven distance of the last seven days; their kilometres by day and by night; the private trips' count
        assertEquals("50", org.robolectric.util.ReflectionHelpers.getField(
                opened.get(0).findViewById(R.id.layout_statistics_stats_top).findViewById(R.id.view_stat3), "text"));
        View drawerDay = opened.get(1).findViewById(R.id.layout_statistics_stats_top).findViewById(R.id.view_stat3);
        View drawerNight = opened.get(1).findViewById(R.id.layout_statistics_stats_bottom).findViewById(R.id.view_stat3);
        runUntil(() -> org.robolectric.util.ReflectionHelpers.getField(drawerNight, "text") != null);
        assertEquals(50, Integer.parseInt(org.robolectric.util.ReflectionHelpers.getField(drawerDay, "text"))
                + Integer.parseInt(org.robolectric.util.ReflectionHelpers.getField(drawerNight, "text")));
        assertEquals("2", org.robolectric.util.ReflectionHelpers.getField(opened.get(2).findViewById(R.id.view_stat2), "text"));
        // the trip-type page names each of its three counts above it
        for (int i = 0; i < 3; i++) {
            View label = withText(opened.get(2).getWindow().getDecorView(), types[i].getLabel(main));
            assertNotNull(types[i].getLabel(main) + " shown on the drawer page", label);
            View count = opened.get(2).findViewById(counts[i]);
            int[] labelAt = new int[2];
            int[] countAt = new int[2];
            label.getLocationInWindow(labelAt);
            count.getLocationInWindow(countAt);
            assertTrue(types[i].getLabel(main) + " above its count", label.getHeight() > 0 && labelAt[1] + label.getHeight() <= countAt[1]);
        }
        // the succeeded challenges, none yet
        TextView succeeded = opened.get(3).findViewById(R.id.layout_header_challenges).findViewById(R.id.titleText);
        assertTrue(succeeded.isShown());
        assertEquals(main.getString(R.string.title_section_MeineChallenges) + ": 0", succeeded.getText().toString());
        drawerSmoothDrivingPage(main);
        drawerHost.pause().stop().destroy(); // closed, its statistics no longer hear the recorder of later tests
    }

    /**
     * In the bottom-bar host, a trip's smooth-drive scores (entered as the trip's detail pages to them): a finger on the
     * brake tile opens the detail on the brake; the phone turned, the page shows the brake again.
     */
    @Test
    public void smoothDriveDetailShowsItsCategoryAgainWhenThePhoneTurns() throws Exception {
        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> bar =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        closeShownDialogs();
        androidx.lifecycle.ViewModelProviders.of(bar.get()).get(app.core.SharedTripViewModel.class).publishTrip(storeTrip(System.currentTimeMillis() - DAY, 9));
        androidx.navigation.Navigation.findNavController(bar.get(), R.id.main_bottom_nav_host_fragment)
                .navigate(R.id.action_statistics_overview_to_statistics_new_smooth_drive);
        closeShownDialogs();
        PlacesJobsTest.tap(bar.get(), dragIntoView(bar.get().findViewById(R.id.brake_tile)));
        closeShownDialogs();
        bar.recreate();
        closeShownDialogs();
        androidx.viewpager2.widget.ViewPager2 categories = bar.get().findViewById(R.id.smoothDriveViewPager);
        View page = ((RecyclerView) categories.getChildAt(0)).getLayoutManager().findViewByPosition(categories.getCurrentItem());
        assertEquals(bar.get().getString(R.string.gentle_driving_description_brake),
                ((TextView) page.findViewById(R.id.smooth_drive_feature_title)).getText().toString());
    }

    /**
     * The drawer host's "Quality of driving event" page, once the bar host's block has scored the two trips (20
     * overall, each category its own percentage): a finger on its tile opens the page; after the reveal the disc and
     * the five category rings are drawn whole in a box of their own, each ring with its category's % text beside it,
     * each whole in the window or brought into it by a finger dragging the page.
     */
    private static void drawerSmoothDrivingPage(MainActivity main) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlacesJobsTest.tap(main, dragIntoView(main.findViewById(R.id.statistic_smoothDrive)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(de.daldazo.avacar.ui.statistics.StatisticsSmoothDriveActivity.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.statistics.StatisticsSmoothDriveActivity> opened =
                Robolectric.buildActivity(de.daldazo.avacar.ui.statistics.StatisticsSmoothDriveActivity.class, started).setup();
        Activity page = opened.get();
        closeShownDialogs();
        View disc = page.findViewById(R.id.view_overall);
        runUntil(disc::isShown); // revealed 1.5 s after the page opens
        int circle = 2 * de.daldazo.avacar.ui.challenges.piechart.ScoreView.ScoreSize.MEDIUM.getCircleSize(); // as the rings draw it
        String[] names = {"disc", "acceleration ring", "speed ring", "engine speed ring", "brakes ring", "coolant ring"};
        int[] rounds = {R.id.view_overall, R.id.view_acceleration, R.id.view_speed, R.id.view_engine_speed, R.id.view_brakes, R.id.view_coolant};
        int[] percents = {0, R.id.tv_acceleration, R.id.tv_speed, R.id.tv_engine_speed, R.id.tv_brakes, R.id.tv_coolant};
        int[] values = {20, 40, 50, 10, 30, 60}; // as the bar host's block scored the trips
        for (int i = 0; i < rounds.length; i++) {
            View round = page.findViewById(rounds[i]);
            assertTrue(names[i] + " drawn whole, " + round.getWidth() + "x" + round.getHeight(),
                    round.isShown() && round.getWidth() >= circle && round.getHeight() >= circle);
            assertReachable(round, names[i]);
            if (i > 0) {
                TextView percent = page.findViewById(percents[i]);
                String value = values[i] + " %";
                runUntil(() -> value.contentEquals(percent.getText()));
                int[] roundAt = new int[2];
                int[] percentAt = new int[2];
                round.getLocationInWindow(roundAt);
                percent.getLocationInWindow(percentAt);
                int middle = percentAt[1] + percent.getHeight() / 2;
                assertTrue(names[i] + "'s % beside it, ring at " + roundAt[0] + "," + roundAt[1] + ", text at " + percentAt[0] + "," + percentAt[1],
                        percent.isShown() && percent.getWidth() > 0 && percentAt[0] >= roundAt[0] + round.getWidth()
                                && middle > roundAt[1] && middle < roundAt[1] + round.getHeight());
            }
        }
        opened.pause().stop().destroy();
    }

    /** The view whole in its window, where a finger dragging the page it lies in brings it. */
    private static void assertReachable(View view, String name) {
        View page = view;
        while (page.getParent() instanceof View && !(page instanceof android.widget.ScrollView)) {
            page = (View) page.getParent();
        }
        if (page instanceof android.widget.ScrollView) {
            dragIntoView(view);
        }
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean whole = view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && seen.width() == view.getWidth();
        assertTrue(name + " whole in the window, seen " + seen + " of " + view.getWidth() + "x" + view.getHeight(), whole);
    }

    /**
     * Default trip type: the first trip detail offers to set a default trip type;
     * accepting opens the default trip type setting, where a picked type becomes the default.
     */
    @Test
    public void tripDetailOffersTheDefaultTripType() {
        Trip trip = storeTrip(System.currentTimeMillis() - DAY, 7);
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        closeShownDialogs();
        // a tap on a trip row (TripOverviewBasicFragment.bindTripRow): the trip goes to the shared model, its detail opens
        androidx.lifecycle.ViewModelProviders.of(host).get(app.core.SharedTripViewModel.class).publishTrip(trip);
        androidx.navigation.NavController nav = androidx.navigation.Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment);
        nav.navigate(app.core.TripsNavDirections.actionServicesTripsToTripsDetailMainNew());
        // the popups queued before the offer are closed (back)
        String title = host.getString(R.string.individual_trip_type_tooltip_title);
        Dialog offer = null;
        for (int round = 0; round < 5 && offer == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView headline = latest.findViewById(R.id.headline);
            if (latest.isShowing() && headline != null && title.contentEquals(headline.getText())) {
                offer = latest;
            } else {
                latest.cancel();
            }
        }
        offer.findViewById(R.id.sp_ok_button).performClick();
        assertEquals(R.id.more_settings_configure_default_trip_type, nav.getCurrentDestination().getId());
        closeShownDialogs();
        // the type picked there becomes the default
        Trip.TripType[] types = Trip.TripType.Companion.getAllTypes();
        pickFromDropdown(host.findViewById(R.id.configureTripsTypeDefaultTripTextView), types.length - 1);
        assertEquals(types[types.length - 1].getValue(), PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type", null));
    }

    /**
     * In the bottom-bar host: More, settings, default trip type: the type picked there is named under the
     * setting's title when the settings show again.
     */
    @Test
    public void defaultTripTypeIsNamedInTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        openSetting(host, R.id.setting_trips_type);
        Trip.TripType[] types = Trip.TripType.Companion.getAllTypes();
        pickFromDropdown(host.findViewById(R.id.configureTripsTypeDefaultTripTextView), types.length - 1);
        host.onBackPressed();
        closeShownDialogs();
        TextView description = host.findViewById(R.id.setting_trips_type).findViewById(R.id.settings_item_description);
        assertTrue(description.isShown());
        assertEquals(host.getString(R.string.settings_trips_type_custom_desc, types[types.length - 1].getLabel(host)),
                description.getText().toString());
    }

}

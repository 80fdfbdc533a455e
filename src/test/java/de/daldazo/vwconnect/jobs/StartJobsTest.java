package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.datlib.StandInDongle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.ActiveVehicleManager;
import app.core.PreferenceStore;
import app.core.ServiceClassProvider;
import app.core.TutorialDialogFragment;
import app.core.VehicleDao2;
import app.core.WidgetType;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.firststart.ConnectActivity;
import de.daldazo.avacar.ui.firststart.CountryChoiceActivity;
import de.daldazo.avacar.ui.firststart.FirstStartActivity;
import de.daldazo.avacar.ui.firststart.GooglePermissionsDialogActivity;
import de.daldazo.avacar.ui.firststart.StartActivitySwitcherNoUI;
import de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.trips.TripOverviewListFragment;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.StartApp;
import de.daldazo.weconnect.ui.MainActivity;
import de.daldazo.weconnect.ui.home.NewHomeScreenFragment;
import de.daldazo.weconnect.ui.more.AppInfoFragment;
import de.daldazo.weconnect.ui.more.MoreFragment;
import de.daldazo.weconnect.ui.services.ServicesOverviewFragment;
import de.daldazo.weconnect.ui.utils.DialogManager;
import de.daldazo.weconnect.ui.utils.TutorialFragment;
import de.daldazo.weconnect.ui.widget.ManageWidgetFragment;

/**
 * Start part: the launcher's routing, the first-start screens, both homes, the widget
 * personalisation, the services and More tabs and the drawer's tutorial, each from the screen the program opens.
 * The app's singletons (PreferenceStore, the database, the current vehicle) outlive a test in the shared
 * Robolectric sandbox, so every test sets the state its routing reads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with the time DialogManager waits before it shows a queued dialog. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** DialogManager is a process-wide queue: start each test with it as a fresh process has it. */
    @Before
    public void freshDialogQueue() {
        DialogManager.INSTANCE.reset();
    }

    private static Intent nextStarted() {
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return next;
    }

    private static String launchRoute() {
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivitySwitcherNoUI.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    private static void setPartner(String partnerId) {
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        vehicle.setFavouriteServicePartnerId(partnerId);
        VehicleDao2.Companion.getInstance().updateVehicle(vehicle);
    }

    /** Clicks the positive button of the app's info dialog on top. */
    private static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        dialog.findViewById(R.id.sp_ok_button).performClick();
        idle();
    }

    /** The fragment the bottom-bar host's navigation graph shows. */
    private static Fragment navFragment(MainActivity activity) {
        idle();
        return activity.getCurrentNavFragment();
    }

    private static MainActivity bottomBarHome() {
        setPartner("partner-1");
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", true);
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", true);
        PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", false);
        Intent intent = new Intent(app(), ServiceClassProvider.getMainActivityClass());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Launch routing: the system's supported language is taken -> first start; first start seen -> forced partner choice;
     * partner set -> home; the force flag -> partner choice again.
     */
    @Test
    public void launcherRoutesByTheStoredState() {
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", false);
        PreferenceStore.INSTANCE.setString("chosen_language", "");
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", false);
        PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", false);
        setPartner("");
        assertEquals(FirstStartActivity.class.getName(), launchRoute());
        assertTrue(PreferenceStore.INSTANCE.getBoolean("IS_LANGUAGE_CHOSEN"));
        assertFalse(PreferenceStore.INSTANCE.getString("chosen_language").isEmpty());

        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", true);
        assertEquals(ServicePartnerActivity.class.getName(), launchRoute());

        setPartner("partner-1");
        assertEquals(ServiceClassProvider.getMainActivityClass().getName(), launchRoute());

        PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", true);
        assertEquals(ServicePartnerActivity.class.getName(), launchRoute());
        PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", false);
    }

    /** Launch routing on a phone in a language the app doesn't offer: the language dialog, then routing as in English. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "tr-rTR")
    public void launcherAsksForTheLanguageOnATurkishPhone() {
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", false);
        PreferenceStore.INSTANCE.setString("chosen_language", "");
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", false);
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivitySwitcherNoUI.class).setup();
        idle();
        assertEquals(app().getString(R.string.chosen_language), dialogTitle());
        ListView list = PlacesJobsTest.shownDialog().findViewById(R.id.dialog_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((android.widget.TextView) row.findViewById(R.id.simpleListEntryTextView)).getText().toString());
        }
        String english = app().getString(R.string.language_english);
        assertTrue(rows.toString(), rows.contains(english) && rows.contains(app().getString(R.string.language_germany)));
        shadowOf(list).performItemClick(rows.indexOf(english));
        assertEquals(FirstStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreferenceStore.INSTANCE.getBoolean("IS_LANGUAGE_CHOSEN"));
        assertEquals("en_GB", PreferenceStore.INSTANCE.getString("chosen_language"));
    }

    /** The title of the app's dialog on top. */
    private static String dialogTitle() {
        return ((android.widget.TextView) PlacesJobsTest.shownDialog().findViewById(R.id.headline)).getText().toString();
    }

    /**
     * First start: launcher -> opener -> location notice -> country -> shutdown notice -> terms and cookie consents, read
     * from the app's own copy of the legal texts -> dongle connection; the consents given are stored.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the screen is drawn
    public void firstStartLeadsThroughCountryAndConsentsToTheDongle() {
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", false);
        assertEquals(FirstStartActivity.class.getName(), launchRoute());
        shadowOf(app()).clearNextStartedActivities();
        ActivityController<FirstStartActivity> opener = Robolectric.buildActivity(FirstStartActivity.class).setup();
        opener.get().findViewById(R.id.opener_letsgo).performClick();
        Intent next = nextStarted();
        assertEquals(GooglePermissionsDialogActivity.class.getName(), next.getComponent().getClassName());
        opener.pause().stop();

        ActivityController<GooglePermissionsDialogActivity> notice =
                Robolectric.buildActivity(GooglePermissionsDialogActivity.class, next).setup();
        idle();
        clickOk();
        next = nextStarted();
        assertEquals(CountryChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("continue_to_dongle", next.getStringExtra("continue_to_activity"));
        notice.pause().stop();

        Activity countries = Robolectric.buildActivity(CountryChoiceActivity.class, next).setup().get();
        idle();
        countries.findViewById(R.id.earth_or_country).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        shadowOf(list).performItemClick(0);
        idle();
        assertFalse(PreferenceStore.INSTANCE.getString("chosen_country").isEmpty());
        // the screen names the chosen country, whole on screen
        android.widget.TextView chosen = countries.findViewById(R.id.country_text);
        assertEquals(app().getString(de.daldazo.avacar.ui.language.Country.fromIsoCode(PreferenceStore.INSTANCE.getString("chosen_country")).getNameResId()),
                chosen.getText().toString());
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(chosen.isShown() && chosen.getGlobalVisibleRect(seen) && seen.height() == chosen.getHeight());
        // readable: its colour stands out from what the screen draws behind it (the colour most of its box shows)
        View screen = countries.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(drawn));
        java.util.Map<Integer, Integer> shown = new java.util.HashMap<>();
        for (int x = seen.left; x < seen.right; x++) {
            for (int y = seen.top; y < seen.bottom; y++) {
                shown.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        int behind = java.util.Collections.max(shown.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(chosen.getCurrentTextColor(), behind);
        assertTrue(String.format("text #%08X on #%08X: contrast %.2f", chosen.getCurrentTextColor(), behind, contrast), contrast >= 4.5);

        countries.findViewById(R.id.choose_country_continue_button).performClick();
        idle();
        clickOk(); // the shutdown notice
        assertEquals(app().getString(R.string.title_activity_Rechtliches), dialogTitle());
        clickOk();
        assertFalse(LegalText.TERMS_OF_USE.isNewerThanNewSettingDate());
        assertFalse(LegalText.PRIVACY.isNewerThanNewSettingDate());
        // the accepted terms schedule the document-consent job
        assertTrue(((android.app.job.JobScheduler) app().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()
                .stream().anyMatch(job -> job.getService().getClassName().endsWith(".DoucmentConsentJobService")));
        assertEquals(app().getString(R.string.dialog_onboarding_cookies_tracking_title), dialogTitle());
        clickOk();
        assertTrue(PreferenceStore.INSTANCE.getBoolean("settings_cookie_banner_seen"));
        assertTrue(app.core.AnalyticsSettings.isEnabled());
        assertEquals(ConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreferenceStore.INSTANCE.getBoolean("first_start_screen_seen"));
    }

    /** Two drives recorded through the dongle stand-in, as the recorder records them; returns the last trip. */
    private static Trip recordedTrips() throws Exception {
        DongleJobsTest.dropDongle();
        StandInDongle dongle = DongleJobsTest.carWithDongle(DongleJobsTest.VIN, "DP21-000123");
        shadowOf(app()).grantPermissions(android.Manifest.permission.SCHEDULE_EXACT_ALARM);
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 0);
        DongleJobsTest.drive(dongle, 0, 72.0, 3, 52.50);
        return DongleJobsTest.drive(dongle, 0, 36.0, 2, 52.60);
    }

    /**
     * After two recorded drives, the drawer host, opened as the app's notifications open it, shows the
     * home cards with the last trip's card loading its map (no backup restore is under way for a trip recorded
     * on this phone); the drawer's trips row replaces the cards with the trips.
     */
    @Test
    public void drawerHomeSwitchesToTheTrips() throws Exception {
        recordedTrips();
        // the app last left with the dongle's car (another VIN restarts the host after 3 s)
        PreferenceStore.INSTANCE.setString("last_vin", DongleJobsTest.VIN);
        Intent notified = new Intent(app(), de.daldazo.avacar.ui.MainActivity.class); // NotificationHelper's content intent
        ActivityController<de.daldazo.avacar.ui.MainActivity> host =
                Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class, notified).setup();
        de.daldazo.avacar.ui.MainActivity activity = host.get();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(NavigationItem.HOMESCREEN.getFragmentClass(), shown.getClass());
        View lastTripMap = shown.requireView().findViewById(R.id.lastTripMap);
        assertTrue(lastTripMap.isShown());
        // no restore spinner: the "trip restore in progress" placeholder comes with it
        assertFalse(lastTripMap.findViewById(R.id.map_progress).isShown());

        ListView drawer = activity.findViewById(R.id.navigation_drawer_list);
        shadowOf(drawer).performItemClick(NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.TRIPS.getTitleRes()));
        idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(TripOverviewListFragment.class, shown.getClass());
        host.pause().stop().destroy(); // closed, its trip list no longer listens to the app's trips
    }

    /** The texts of the shown text views below view that lie, at least in part, inside the window. */
    private static void textsOnScreen(View view, java.util.Set<String> texts) {
        if (view instanceof android.widget.TextView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            textsOnScreen(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * After two recorded drives, the bottom-bar home shows its smartcard and, scrolled through, the title of
     * every visible widget; the last-trip widget shows when the last trip ended, not the missing-dongle notice.
     */
    @Test
    public void bottomBarHomeShowsTheWidgets() throws Exception {
        Trip last = recordedTrips();
        // frames come only as the clock is moved in bounded steps (idleFor): with Bluetooth on, the bar's connection
        // indicator pulses without end, and a free-running choreographer would keep one idle drawing it
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        MainActivity activity = bottomBarHome();
        Fragment home = navFragment(activity);
        assertTrue(home instanceof NewHomeScreenFragment);
        // the smartcard and the widgets' content come with the database's answers, given on a background thread
        TripsJobsTest.runUntil(() -> home.requireView().findViewById(R.id.smartcard_title) != null && TripsJobsTest.withText(
                home.requireView(), app.core.DateFormatter.INSTANCE.formatEndTime(last.getEndTime())) != null);
        java.util.Set<String> seen = new java.util.HashSet<>();
        textsOnScreen(home.requireView(), seen);
        android.widget.TextView smartcard = home.requireView().findViewById(R.id.smartcard_title);
        assertTrue(seen.toString(), seen.contains(smartcard.getText().toString()));
        androidx.core.widget.NestedScrollView scroll = home.requireView().findViewById(R.id.homeScrollView);
        for (int y = 0; y < scroll.getChildAt(0).getHeight(); y += scroll.getHeight() / 2) {
            scroll.scrollTo(0, y);
            idle();
            textsOnScreen(home.requireView(), seen);
        }
        for (WidgetType widget : WidgetType.Companion.getVisibleWidgets()) {
            assertTrue(widget + " " + seen, seen.contains(widget.getTitle(app())));
        }
        assertTrue(seen.toString(), seen.contains(app.core.DateFormatter.INSTANCE.formatEndTime(last.getEndTime())));
        assertFalse(seen.toString(), seen.contains(app().getString(R.string.widget_last_trip_no_dataplug)));
    }

    /** The oil service and inspection cards that one car update brings to the home are both kept. */
    @Test
    public void twoSmartcardsOfOneCarUpdateAreBothKept() {
        app.core.SmartCardViewModel cards = new app.core.SmartCardViewModel();
        Vehicle car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        cards.addAdapterConfig(de.daldazo.weconnect.ui.smartcards.cards.OilServiceCard.Companion.createConfig(car), false);
        cards.addAdapterConfig(de.daldazo.weconnect.ui.smartcards.cards.InspectionServiceCard.Companion.createConfig(car), false);
        idle();
        assertEquals(2, cards.getAdapterConfigs().getValue().size());
    }

    /** "No" on the home's yellow AdBlue card (running low) puts it away; once the tank runs empty, the red card asks. */
    @Test
    public void adBlueRunningEmptyAfterANoOnTheLowCardShowsTheEmptyCard() throws Exception {
        Vehicle car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        PreferenceStore.INSTANCE.setBoolean("adblue_empty_smartcard_shown", false);
        PreferenceStore.INSTANCE.setBoolean("adblue_low_smartcard_shown", false);
        car.setAdBlueWarnOne(true);
        car.setAdBlueWarnTwo(false);
        VehicleDao2.Companion.getInstance().updateVehicle(car);
        // frames come only as the clock is moved (the bar's connection indicator may pulse without end)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            MainActivity activity = bottomBarHome();
            app.core.SmartCardViewModel cards = androidx.lifecycle.ViewModelProviders.of(activity).get(app.core.SmartCardViewModel.class);
            Fragment home = navFragment(activity);
            TripsJobsTest.runUntil(() -> shownCard(home.getChildFragmentManager()) != null);
            shownCard(home.getChildFragmentManager()).requireView().findViewById(R.id.smartcard_button).performClick();
            TripsJobsTest.runUntil(() -> !cards.containsType(de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment.SmartcardType.Adblue));
            car.setAdBlueWarnTwo(true);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
            TripsJobsTest.runUntil(() -> cards.containsType(de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment.SmartcardType.Adblue)
                    && shownCard(home.getChildFragmentManager()) != null);
        } finally {
            car.setAdBlueWarnOne(false);
            car.setAdBlueWarnTwo(false);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
        }
    }

    /** The AdBlue card among the fragments that fragments holds (the home's smartcard pages), once its view is made. */
    private static Fragment shownCard(androidx.fragment.app.FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            Fragment card = fragment instanceof de.daldazo.weconnect.ui.smartcards.cards.AdblueSmartcardFragment && fragment.getView() != null
                    ? fragment : shownCard(fragment.getChildFragmentManager());
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /**
     * Signed in, the home's "add widget" opens the list of every widget type; switching one on that the home
     * lacks puts it on the home; a row dragged by its handle above another puts its widget above that one on the home.
     */
    @Test
    public void personalisingTheHomeAddsAWidget() throws Exception {
        app.core.StandInSignIn.signIn("driver@example.com");
        try {
            WidgetType.PARKING.setActivated(false);
            MainActivity activity = bottomBarHome();
            Fragment home = navFragment(activity);
            home.requireView().findViewById(R.id.addWidgetButton).performClick();
            Fragment manage = navFragment(activity);
            assertTrue(manage instanceof ManageWidgetFragment);

            RecyclerView list = manage.requireView().findViewById(R.id.widget_list_view);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            idle();
            assertEquals(WidgetType.values().length, list.getAdapter().getItemCount());
            // signed in: the list is unlocked and the sign-in prompt hidden
            assertEquals(View.GONE, manage.requireView().findViewById(R.id.toLoginButton).getVisibility());
            View row = list.getLayoutManager().findViewByPosition(WidgetType.Companion.getAvailableWidgets().indexOf(WidgetType.PARKING));
            row.findViewById(R.id.wiget_activated_switch).performClick();
            idle();
            // the third row dragged by its handle above the second (above the first the list would scroll while held)
            List<WidgetType> rows = ((app.core.WidgetListAdapter) list.getAdapter()).getWidgets();
            String moved = rows.get(2).getTitle(app()), passed = rows.get(1).getTitle(app());
            View handle = list.getChildAt(2).findViewById(R.id.widget_drag_handle);
            android.graphics.Rect at = new android.graphics.Rect(0, 0, handle.getWidth(), handle.getHeight());
            list.offsetDescendantRectToMyCoords(handle, at);
            for (int i = 0, rowHeight = list.getChildAt(1).getHeight(); i <= 4; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, at.exactCenterX(), at.exactCenterY() - rowHeight * Math.min(i, 3) / 2f, 0));
                idle();
            }
            assertEquals(moved, ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.widget_name_textview)).getText().toString());

            activity.onBackPressed();
            View homeAgain = navFragment(activity).requireView();
            // the last-trip widget takes its title with the database's answer, given on a background thread
            TripsJobsTest.runUntil(() -> TripsJobsTest.withText(homeAgain, moved) != null && TripsJobsTest.withText(homeAgain, passed) != null);
            List<String> texts = new ArrayList<>();
            StartApp.collectTexts(homeAgain, texts);
            assertTrue(texts.toString(), texts.contains(WidgetType.PARKING.getTitle(app())));
            assertTrue(texts.toString(), texts.contains(moved) && texts.indexOf(moved) < texts.indexOf(passed));
        } finally {
            app.core.StandInSignIn.stop();
        }
    }

    /** The services tab lists the sections, the More tab opens the app info. */
    @Test
    public void servicesAndMoreTabs() {
        MainActivity activity = bottomBarHome();
        activity.findViewById(R.id.services_overview).performClick();
        Fragment services = navFragment(activity);
        assertTrue(services instanceof ServicesOverviewFragment);
        assertEquals(View.VISIBLE, services.requireView().findViewById(R.id.service_entry_trips).getVisibility());

        activity.findViewById(R.id.more_overview).performClick();
        Fragment more = navFragment(activity);
        assertTrue(more instanceof MoreFragment);
        more.requireView().findViewById(R.id.more_app_info_button).performClick();
        assertTrue(navFragment(activity) instanceof AppInfoFragment);
    }

    /** Signed out, the services tab's statistics entry (premium) opens its tutorial, which offers the sign-in. */
    @Test
    public void premiumServiceOpensItsTutorial() {
        MainActivity activity = bottomBarHome();
        activity.findViewById(R.id.services_overview).performClick();
        navFragment(activity).requireView().findViewById(R.id.service_entry_statistics).performClick();
        Fragment tutorial = navFragment(activity);
        assertTrue(tutorial instanceof TutorialFragment);
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(tutorial.requireView(), texts);
        assertTrue(texts.toString(), texts.contains(app().getString(R.string.title_section_statistic)));
        assertTrue(texts.contains(app().getString(R.string.login)));
    }

    /** A signed-out user choosing a premium section in the drawer gets that section's tutorial. */
    @Test
    public void premiumSectionShowsItsTutorial() {
        de.daldazo.avacar.ui.MainActivity activity =
                Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class).setup().get();
        activity.onItemSelected(NavigationItem.PARKING);
        idle();
        Fragment tutorial = activity.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG);
        assertTrue(tutorial instanceof TutorialDialogFragment);
        assertFalse(((TutorialDialogFragment) tutorial).isGenericFeature());
    }
}

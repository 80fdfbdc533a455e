/*
 * Drives account-related screens through two hosts. The first is the bottom-bar
 * de.daldazo.weconnect.ui.MainActivity, whose tabs are clicked and whose current nav fragment is
 * read after the main looper idles. The second is the drawer de.daldazo.avacar.ui.MainActivity,
 * whose sections are opened through onSectionSelected. Tests change shared singletons
 * (preferences, the current vehicle, FreemiumManager, the sign-in server) and read results from
 * views, started intents or server content. The @Before and @After pair resets the dialog queue,
 * sets and restores the stored country, and stops sign-in.
 */
package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.daldazo.weconnect.ui.utils.DialogManager;
import app.core.ActiveVehicleManager;
import app.core.FreemiumManager;
import app.core.PreferenceStore;
import app.core.ServiceClassProvider;
import app.core.SosFragment;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.StandInSignIn;
import app.core.WarningType;
import de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.lawfull.LegalFragment;
import de.daldazo.avacar.ui.support.SupportRequestActivity;
import de.daldazo.avacar.ui.support.SupportRequestFragment;
import de.daldazo.vwconnect.StartApp;
import de.daldazo.weconnect.ui.more.LegalDetailFragment;
import de.daldazo.weconnect.ui.protection.ProtectionLandingFragment;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.PartnerAppFragment;
import de.daldazo.avacar.ui.firststart.CountryChoiceActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.protection.ProtectionStartFragment;
import de.daldazo.avacar.ui.settings.NotificationSettingsFragment;
import de.daldazo.avacar.ui.settings.SettingsFragment;
import de.daldazo.avacar.ui.support.FAQDetailActivity;
import de.daldazo.avacar.ui.support.FAQFragment;
import de.daldazo.vwconnect.R;

/** Account part: its screens from the bottom-bar host's tabs, or the drawer's sections it alone opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Country stored before the test, or the empty string when none was stored; restoreCountry
     * writes it back.
     */
    private String countryBefore;

    @Before
    public void freshDialogQueueAndCountryChosen() {
        // Clears popups queued by an earlier test, so each host opens with only its own start
        // popups.
        DialogManager.INSTANCE.reset();
        // the first start stores the chosen country before the drawer home opens
        countryBefore = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", "");
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
    }

    /** The preferences outlive a test here; later tests find them as they were. */
    @After
    public void restoreCountry() {
        // An empty countryBefore is written back as an empty string rather than removed.
        PreferenceStore.INSTANCE.setString("chosen_country", countryBefore);
        // Also ends sign-in, so a test that signed in does not leave later tests signed in.
        StandInSignIn.stop();
    }

    /** The bottom-bar host (the launcher's), moved to one of its tabs; returns the fragment the tab shows. */
    private static Fragment bottomBarTab(de.daldazo.weconnect.ui.MainActivity host, int tab) {
        // The click only queues the tab change; shownIn idles the looper before the fragment is
        // read.
        host.findViewById(tab).performClick();
        return shownIn(host);
    }

    private static Fragment shownIn(de.daldazo.weconnect.ui.MainActivity host) {
        // Idling commits pending fragment transactions, so getCurrentNavFragment returns the
        // screen just opened rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getCurrentNavFragment();
    }

    private static de.daldazo.weconnect.ui.MainActivity bottomBarHost() {
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        // setup runs the activity to resumed; the idle then lets posted work, such as the start
        // popups, run before the host is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        StartApp.collectTexts(view, texts);
        return texts;
    }

    /** Opens a drawer section as the drawer does and returns the fragment it shows. */
    private static Fragment openSection(MainActivity main, NavigationItem item) {
        // Calls the drawer's own selection handler instead of tapping a row, then idles so the
        // fragment transaction is committed.
        main.onSectionSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Fails with the item's name if the container is empty. The fragment must also be resumed
        // and have a view, so callers can use getView at once.
        assertNotNull(item + " shows nothing", shown);
        assertEquals(item.toString(), true, shown.isResumed());
        assertNotNull(shown.getView());
        return shown;
    }

    private static MainActivity drawerHost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * On the bottom bar: More -> settings hub, whose rows show their titles; its notification row opens the
     * notification settings, where a row's switch stores its setting for the current car.
     */
    @Test
    public void settingsHubRowsAndANotificationSwitch() {
        // no custom-tabs browser on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceClassProvider.getMainActivityClass())).setup().get();
        host.findViewById(R.id.more_overview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.more_settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hub = host.getCurrentNavFragment();
        assertTrue(hub instanceof SettingsFragment);
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(hub.requireView(), texts);
        assertTrue(texts.toString(), texts.contains(hub.getString(R.string.setting_notification)));
        assertTrue(texts.toString(), texts.contains(hub.getString(R.string.setting_language)));

        hub.requireView().findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment notifications = host.getCurrentNavFragment();
        assertTrue(notifications instanceof NotificationSettingsFragment);
        // The tire row is an included layout; its switch is found inside it through the shared
        // settings_item_switch id.
        SwitchCompat tires = notifications.requireView().findViewById(R.id.setting_notification_tires)
                .findViewById(R.id.settings_item_switch);
        assertEquals(View.VISIBLE, tires.getVisibility());
        // The test flips whatever state it finds, so it does not depend on the flag value an
        // earlier test left.
        boolean before = tires.isChecked();
        tires.performClick();
        Vehicle car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        // The click must write the new value to the current vehicle; for example, a switch that
        // was on must leave the TIRE flag stored as false.
        assertEquals(!before, car.loadNotificationFlag(AppNotificationManager.NotificationType.TIRE.getKey()));

        // back on the hub, its language row lists the languages the app offers, all at once on the screen
        host.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        host.getCurrentNavFragment().requireView().findViewById(R.id.setting_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView only holds the rows it has laid out, so finding every available language in
        // it shows that all rows fit on screen at once.
        ListView languages = host.getCurrentNavFragment().requireView().findViewById(R.id.fragment_language_list);
        List<String> listed = texts(languages);
        for (Language language : Language.getAvailableLanguages()) {
            assertTrue(listed.toString(), listed.contains(host.getString(language.getNameResId())));
        }
    }

    /**
     * An electric car without oil intervals, its oil notices off and all the others on: More -> settings hub ->
     * notifications hides the oil row, and the "all" switch shows on and is stored on.
     */
    @Test
    public void electricCarWithoutOilIntervalsHasAllNotificationsOn() {
        // ensureCurrentVehicle returns the shared current car, so every change below is undone in
        // finally.
        Vehicle car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        Vehicle.FuelType fuelBefore = car.getFuelType();
        car.setFuelType(Vehicle.FuelType.ELECTRIC);
        // Turns the five other types on one by one. The ALL flag is never set here, so the later
        // check on it tests that the screen derives and stores it.
        for (AppNotificationManager.NotificationType type : new AppNotificationManager.NotificationType[]{AppNotificationManager.NotificationType.WARNING,
                AppNotificationManager.NotificationType.REFUEL, AppNotificationManager.NotificationType.INSPECTION,
                AppNotificationManager.NotificationType.TIRE, AppNotificationManager.NotificationType.CHALLENGE}) {
            car.saveNotificationFlag(type.getKey(), true);
        }
        // Oil is off; with the oil row hidden for an electric car, the "all" switch must still
        // count as on.
        car.saveNotificationFlag(AppNotificationManager.NotificationType.OIL.getKey(), false);
        // no custom-tabs browser on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        try {
            de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
            bottomBarTab(host, R.id.more_overview).requireView().findViewById(R.id.more_settings_button).performClick();
            shownIn(host).requireView().findViewById(R.id.setting_notification).performClick();
            View notifications = shownIn(host).requireView();
            assertEquals(View.GONE, notifications.findViewById(R.id.setting_notification_oil).getVisibility());
            SwitchCompat all = notifications.findViewById(R.id.setting_notification_all).findViewById(R.id.settings_item_switch);
            assertTrue("all shown on", all.isChecked());
            assertTrue("all stored on", car.loadNotificationFlag(AppNotificationManager.NotificationType.ALL.getKey()));
        } finally {
            // Restores the fuel type and turns oil back on; the five flags switched on above stay
            // on.
            car.setFuelType(fuelBefore);
            car.saveNotificationFlag(AppNotificationManager.NotificationType.OIL.getKey(), true);
        }
    }

    /**
     * Protection, signed in from the More tab with a complete profile: Services -> protection lists the four offers; the
     * chosen one opens its landing page.
     */
    @Test
    public void protectionFromServicesOpensTheChosenOffer() throws Exception {
        // the premium gate's rule: signed in, complete profile (its state is made with this test's Application)
        java.lang.reflect.Field freemium = FreemiumManager.class.getDeclaredField("instance");
        // Clears FreemiumManager's static instance through reflection, so getInstance builds it
        // again with this test's Application.
        freemium.setAccessible(true);
        freemium.set(null, null);
        FreemiumManager.getInstance();
        // the account's profile, completed at the identity site
        StandInSignIn.startServer();
        // Stores a profile for the account under "dmpuserprofile" with every field filled, so the
        // signed-in account counts as having a complete profile.
        StandInSignIn.put("driver@example.com", "dmpuserprofile", "{\"firstName\":\"Erika\",\"surname\":\"Muster\",\"email\":\"driver@example.com\","
                + "\"mobilePhone\":\"+49 170 1234567\",\"street\":\"Unter den Linden 1\",\"zipCode\":\"10117\",\"city\":\"Berlin\",\"country\":\"DE\"}");
        // no browser with custom tabs on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        View signIn = bottomBarTab(host, R.id.more_overview).requireView().findViewById(R.id.more_login_button);
        // Signs in through the screen reached from the More tab's login button and returns that
        // screen, which the await then watches finish.
        android.app.Activity signingIn = StandInSignIn.signInAtBrowser(signIn, "driver@example.com");
        StandInSignIn.await(signingIn::isFinishing); // the sign-in screen closes once it has the profile
        bottomBarTab(host, R.id.services_overview).requireView().findViewById(R.id.service_entry_protection).performClick();
        Fragment start = shownIn(host);
        assertTrue(start instanceof ProtectionStartFragment);

        start.requireView().findViewById(R.id.warranty_intent).performClick();
        PlacesJobsTest.dialogsShown();
        // Choosing the offer first shows a disclaimer; its OK is what opens the landing page.
        PlacesJobsTest.shownDialog().findViewById(R.id.sp_ok_button).performClick(); // the disclaimer
        Fragment landing = shownIn(host);
        assertTrue(landing instanceof ProtectionLandingFragment);
        // containsAll ignores order and any extra texts on the page.
        assertTrue(texts(landing.requireView()).containsAll(java.util.Arrays.asList(
                host.getString(R.string.warranty_welcomescreen_text), host.getString(R.string.package_warranty))));
    }

    /** Services -> emergency shows its call buttons; a warning light's detail after the note's OK. */
    @Test
    public void sosSectionShowsAWarningLightsDetail() {
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        PlacesJobsTest.dialogsShown();
        // Confirms each start popup through its OK button and looks again, until
        // PlacesJobsTest.shownDialog returns null.
        for (android.app.Dialog popup; (popup = PlacesJobsTest.shownDialog()) != null; PlacesJobsTest.dialogsShown()) {
            popup.findViewById(R.id.sp_ok_button).performClick(); // the host's start popups
        }
        bottomBarTab(host, R.id.services_overview).requireView().findViewById(R.id.service_entry_someone_else_drives).performClick();
        Fragment sos = shownIn(host);
        assertTrue(sos instanceof SosFragment);
        assertNotNull(sos.getView().findViewById(R.id.btn_sos_customer_service));

        GridView grid = sos.getView().findViewById(R.id.assistance_alerts_listView_dbi);
        int position = 0;
        // Walks the adapter to the first WarningType whose service is BREAKDOWN_SERVICE; the grid
        // must hold at least one such item.
        while (((WarningType) grid.getAdapter().getItem(position)).getService() != IndicatorCategory.BREAKDOWN_SERVICE) {
            position++;
        }
        WarningType light = (WarningType) grid.getAdapter().getItem(position);
        // The grid's shadow fires its item-click listener for that position, as a tap would.
        shadowOf(grid).performItemClick(position);
        PlacesJobsTest.dialogsShown();
        android.app.Dialog note = PlacesJobsTest.shownDialog();
        // its title, its message, then only the two buttons it was given, the last one still on the screen
        View popup = note.getWindow().getDecorView();
        // Exact list equality: title, message, OK and "do not show anymore" in layout order, with
        // no other visible text in the popup.
        assertEquals(java.util.Arrays.asList(sos.getString(R.string.important_note), sos.getString(R.string.dbi_important_note),
                sos.getString(R.string.OK), sos.getString(R.string.location_services_info_do_not_show_anymore)), texts(popup));
        int[] last = new int[2];
        // The cancel button's top y plus its height must not pass the decor view's height; for
        // example, a button at y 500 that is 48 tall needs a decor at least 548 tall.
        note.findViewById(R.id.sp_cancel_button).getLocationOnScreen(last);
        assertTrue(last[1] + note.findViewById(R.id.sp_cancel_button).getHeight() <= popup.getHeight());
        note.findViewById(R.id.sp_ok_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips other started intents until one matches the detail activity. filterEquals compares
        // action, data, type, class and categories but ignores extras.
        while (started != null && !started.filterEquals(new Intent(sos.getContext(), DashboardIndicatorDetailActivity.class))) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);

        // The matched intent builds the detail activity, so the activity receives the extras the
        // SOS screen put in it.
        DashboardIndicatorDetailActivity detail = Robolectric.buildActivity(DashboardIndicatorDetailActivity.class, started).setup().get();
        java.util.List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(detail.getString(light.getTitleId()),
                detail.getString(light.getDescId()), detail.getString(R.string.sos_breakdown_service))));
    }

    /** The FAQ answer screen shows the question it is handed and links the answer's web addresses. */
    @Test
    public void faqAnswerLinksItsWebAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
                .putExtra("FAQ_TITLE", "How do I pair?")
                .putExtra("FAQ_TEXT", "See https://example.org/pair for help.");
        FAQDetailActivity detail = Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
        TextView headline = detail.findViewById(R.id.faqHeader).findViewById(R.id.tv_header_headline);
        assertEquals("How do I pair?", headline.getText().toString());
        TextView answer = detail.findViewById(R.id.faqDetailTextView);
        // The answer must contain exactly one URLSpan, for its single web address.
        URLSpan[] links = ((Spannable) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The sentence's trailing period must not become part of the link.
        assertEquals("https://example.org/pair", links[0].getURL());
    }

    /** Support, signed in: More -> support (the FAQ screen) -> support request, its send button on screen, sends the note with the app's version; the drawer's support section opens its request screen too. */
    @Test
    public void supportRequestSendsTheAppVersion() throws Exception {
        PlacesJobsTest.signInWithProfile();
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        bottomBarTab(host, R.id.more_overview).requireView().findViewById(R.id.more_support_button).performClick();
        Fragment support = shownIn(host);
        assertTrue(support instanceof FAQFragment);
        support.requireView().findViewById(R.id.support_email_layout).performClick();
        Fragment request = shownIn(host);
        assertTrue(request instanceof SupportRequestFragment);
        View send = request.requireView().findViewById(R.id.btn_send);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        // getGlobalVisibleRect returning true with a full-height rect means the button is not
        // clipped. A button that was never laid out has height 0 and fails the last check.
        assertTrue("send button at " + onScreen, send.getGlobalVisibleRect(onScreen) && onScreen.height() == send.getHeight() && send.getHeight() > 0);
        ((TextView) request.requireView().findViewById(R.id.support_issue_note)).setText("The app lost my trips");
        // The send button may enable only after the note is processed, so its state is polled.
        StandInSignIn.await(send::isEnabled);
        send.performClick();
        String version = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
        assertNotNull(version);
        // Polls the server's "support" content until it holds the appVersion field with the
        // package's versionName. Checked exceptions from get are wrapped in AssertionError because
        // the lambda cannot throw them.
        StandInSignIn.await(() -> {
            try {
                return StandInSignIn.get("support").contains("\"appVersion\":\"" + version + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // the drawer's support section opens the support request screen; its details open
        openSection(drawerHost(), NavigationItem.SUPPORT).requireView().findViewById(R.id.support_email_layout).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains started intents until the SupportRequestActivity one, since other starts from the
        // drawer host may be queued before it.
        while (!SupportRequestActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        SupportRequestActivity screen = Robolectric.buildActivity(SupportRequestActivity.class, started).setup().get();
        ExpandableListView details = screen.findViewById(R.id.supportAdditionalInformation);
        // Group 0 is expanded so its child rows exist and their texts can be collected.
        details.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(details).containsAll(java.util.Arrays.asList(screen.getString(R.string.support_request_headline_additional_info),
                screen.getString(R.string.support_request_vin))));
    }

    /** Support: a note typed and left unsent (back to the FAQ screen) shows again when the request screen is opened again. */
    @Test
    public void unsentSupportNoteShowsAgain() throws Exception {
        PlacesJobsTest.signInWithProfile();
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        bottomBarTab(host, R.id.more_overview).requireView().findViewById(R.id.more_support_button).performClick();
        shownIn(host).requireView().findViewById(R.id.support_email_layout).performClick();
        ((TextView) shownIn(host).requireView().findViewById(R.id.support_issue_note)).setText("The app lost my trips");
        // Back pops the request screen; the typed note must still show when the request screen is
        // opened again from the FAQ screen.
        host.getOnBackPressedDispatcher().onBackPressed();
        Fragment faq = shownIn(host);
        assertTrue(faq instanceof FAQFragment);
        faq.requireView().findViewById(R.id.support_email_layout).performClick();
        Fragment again = shownIn(host);
        assertTrue(again instanceof SupportRequestFragment);
        assertEquals("The app lost my trips", ((TextView) again.requireView().findViewById(R.id.support_issue_note)).getText().toString());
    }

    /** A legal row of the More tab shows its text, without the accept button (PDFs only). */
    @Test
    public void moreTabLegalRowShowsItsText() {
        de.daldazo.weconnect.ui.MainActivity host = bottomBarHost();
        bottomBarTab(host, R.id.more_overview).requireView().findViewById(R.id.more_imprint_button).performClick();
        Fragment legal = shownIn(host);
        assertTrue(legal instanceof LegalDetailFragment);
        WebView text = legal.requireView().findViewById(R.id.web_view_tos);
        // The WebView shadow records the last loadDataWithBaseURL call, whose HTML must contain
        // the imprint heading.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<h1>Imprint</h1>")); // the imprint asset's heading
        // GONE, not merely invisible, so the button takes no space.
        assertEquals(View.GONE, legal.requireView().findViewById(R.id.terms_accept_button).getVisibility());
    }

    /** The drawer's legal section lists the legal texts; an entry opens its text. */
    @Test
    public void legalSectionOpensAText() {
        Fragment legal = openSection(drawerHost(), NavigationItem.LEGALS);
        assertTrue(legal instanceof LegalFragment);
        ListView entries = legal.getView().findViewById(android.R.id.list);
        java.util.List<String> shown = texts(entries);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(legal.getString(R.string.title_section_Impressum),
                legal.getString(R.string.title_activity_terms_of_use), legal.getString(R.string.vw_lawfull_datenschutzbedingung))));

        // Each row yields one text in list order, so the text's index equals the row position
        // clicked next.
        int imprint = shown.indexOf(legal.getString(R.string.title_section_Impressum));
        shadowOf(entries).performItemClick(imprint);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LawfulActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LegalText.IMPRINT.name(), started.getStringExtra("TYPE"));
    }

    /** Legal texts in the drawer host: outside the home, the toolbar's imprint opens the legal overview; its rows open their texts. */
    @Test
    public void imprintMenuOpensTheLegalOverview() {
        MainActivity main = drawerHost();
        openSection(main, NavigationItem.SUPPORT);
        ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_imprint, 0);
        Intent overview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(de.daldazo.avacar.ui.lawfull.LawfulOverviewActivity.class, overview).setup().get()
                .findViewById(R.id.legaltext_imprint).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LawfulActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LegalText.IMPRINT.name(), started.getStringExtra("TYPE"));
    }

    /** Partner apps: Turkey chosen at first start, the drawer's partner-app section opens its details page in the browser. */
    @Test
    public void partnerAppOpensDetails() {
        // the first start's country screen, as the location notice opens it
        Intent firstStart = new Intent(RuntimeEnvironment.getApplication(), CountryChoiceActivity.class)
                .putExtra("continue_to_activity", "continue_to_dongle");
        CountryChoiceActivity countries = Robolectric.buildActivity(CountryChoiceActivity.class, firstStart).setup().get();
        countries.findViewById(R.id.earth_or_country).performClick();
        PlacesJobsTest.dialogsShown();
        ListView list = PlacesJobsTest.shownDialog().findViewById(R.id.dialog_listview);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row per position; one name per row
            // keeps the list index equal to the row position used by performItemClick.
            choices.addAll(texts(list.getAdapter().getView(i, null, list))); // one name a row
        }
        int turkey = choices.indexOf(countries.getString(R.string.country_turkey));
        assertTrue(choices.toString(), turkey >= 0);
        shadowOf(list).performItemClick(turkey);
        PlacesJobsTest.dialogsShown();

        MainActivity main = drawerHost();
        ListView drawer = main.findViewById(R.id.navigation_drawer_list);
        // Maps the partner-app title resource to its row index in the drawer list.
        int entry = NavigationDrawerFragment.indexOfMenuEntry(NavigationItem.VOLKSWAGENIM.getTitleRes());
        drawer.setSelection(entry); // scrolled down to the entry, which the drawer shows
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection scrolls the list, so the row's child index is its position minus the first
        // visible one; for example, entry 12 with first visible 8 is child 4.
        View row = drawer.getChildAt(entry - drawer.getFirstVisiblePosition());
        assertTrue(texts(row).contains(main.getString(R.string.title_section_volkswagenim)));
        // Calls the drawer list's item listener with the row, position and id, as a tap does.
        drawer.performItemClick(row, entry, drawer.getItemIdAtPosition(entry));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment partner = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(partner), partner instanceof PartnerAppFragment);
        // above the buttons, its description, whole on screen
        TextView description = partner.getView().findViewById(R.id.volkswagenim_description);
        assertEquals(main.getString(R.string.partner_app_description), description.getText().toString());
        android.graphics.Rect seen = new android.graphics.Rect();
        // isShown checks the whole parent chain is visible; a visible rect as tall as the view
        // means none of it is clipped.
        assertTrue(description.isShown() && description.getGlobalVisibleRect(seen) && seen.height() == description.getHeight());
        partner.getView().findViewById(R.id.volkswagenim_details_btn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips started intents that are not VIEW actions, since other starts may come first.
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("https://portal.example/partnerapp/partnerapp.html", started.getDataString());
    }

    /** Sign-in: an access token whose payload, Base64url as tokens are, holds a '_' gives its account. */
    @Test
    public void signInTokenWithUrlSafePayloadGivesItsAccount() {
        // URL-safe alphabet without padding, as JWT segments use. The token is header, payload and
        // an empty signature joined by dots.
        java.util.Base64.Encoder url = java.util.Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"sub\":\"driver@example.com\",\"iss\":\"https://identity.example.com/auth?realm=drivers\",\"exp\":1900000000}";
        String token = url.encodeToString("{\"alg\":\"none\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "."
                + url.encodeToString(claims.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".";
        // The encoded claims must really contain '_', which standard Base64 writes as '/', or the
        // test would not cover the URL-safe alphabet.
        assertTrue(token, token.contains("_"));
        // parse must decode the URL-safe payload; getUserId must return the sub claim.
        assertEquals("driver@example.com", app.core.JWTToken.Companion.parse(token).getUserId());
    }
}

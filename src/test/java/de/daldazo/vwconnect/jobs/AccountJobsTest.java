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
import app.core.PreferenceStore;
import app.core.ServiceClassProvider;
import app.core.SosFragment;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.PartnerAppFragment;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.protection.ProtectionStartFragment;
import de.daldazo.avacar.ui.settings.NotificationSettingsFragment;
import de.daldazo.avacar.ui.settings.SettingsFragment;
import de.daldazo.avacar.ui.support.FAQDetailActivity;
import de.daldazo.avacar.ui.support.FAQFragment;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.StartApp;

/** Account part (jobs 33, 34, 35, 37, 44): the drawer sections and screens of the account part. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private String countryBefore;

    @Before
    public void freshDialogQueueAndCountryChosen() {
        DialogManager.INSTANCE.reset();
        // the first start stores the chosen country before the drawer home opens
        countryBefore = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", "");
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
    }

    /** The preferences outlive a test here; later tests find them as they were. */
    @After
    public void restoreCountry() {
        PreferenceStore.INSTANCE.setString("chosen_country", countryBefore);
    }

    /** Opens a drawer section as the drawer does and returns the fragment it shows. */
    private static Fragment openSection(MainActivity main, NavigationItem item) {
        main.onSectionSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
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

    /** Job 37: the settings section opens from the drawer. */
    @Test
    public void settingsSectionOpens() {
        // no custom-tabs browser on this phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        assertTrue(openSection(drawerHost(), NavigationItem.SETTINGS) instanceof SettingsFragment);
    }

    /**
     * Job 37 on the bottom bar: More -> settings hub, whose rows show their titles; its notification row opens the
     * notification settings, where a row's switch stores its setting for the current car.
     */
    @Test
    public void settingsHubRowsAndANotificationSwitch() {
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
        SwitchCompat tires = notifications.requireView().findViewById(R.id.setting_notification_tires)
                .findViewById(R.id.settings_item_switch);
        assertEquals(View.VISIBLE, tires.getVisibility());
        boolean before = tires.isChecked();
        tires.performClick();
        Vehicle car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        assertEquals(!before, car.loadNotificationFlag(AppNotificationManager.NotificationType.TIRE.getKey()));
    }

    /** Job 33: the protection section opens from the drawer. */
    @Test
    public void protectionSectionOpens() {
        assertTrue(openSection(drawerHost(), NavigationItem.PROTECTION) instanceof ProtectionStartFragment);
    }

    /** Job 34: the emergency section opens with its call buttons. */
    @Test
    public void sosSectionOpens() {
        Fragment sos = openSection(drawerHost(), NavigationItem.SOS);
        assertTrue(sos instanceof SosFragment);
        assertNotNull(sos.getView().findViewById(R.id.btn_sos_customer_service));
    }

    /** Job 35: the support section opens; an FAQ answer shows its question and its web links. */
    @Test
    public void supportSectionAndFaqAnswer() {
        assertTrue(openSection(drawerHost(), NavigationItem.SUPPORT) instanceof FAQFragment);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
                .putExtra("FAQ_TITLE", "How do I pair?")
                .putExtra("FAQ_TEXT", "See https://example.org/pair for help.");
        FAQDetailActivity detail = Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
        TextView headline = detail.findViewById(R.id.faqHeader).findViewById(R.id.tv_header_headline);
        assertEquals("How do I pair?", headline.getText().toString());
        TextView answer = detail.findViewById(R.id.faqDetailTextView);
        URLSpan[] links = ((Spannable) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/pair", links[0].getURL());
    }

    /** Job 44: the partner-app section opens its details page in the browser. */
    @Test
    public void partnerAppOpensDetails() {
        MainActivity main = drawerHost();
        Fragment partner = openSection(main, NavigationItem.VOLKSWAGENIM);
        assertTrue(partner instanceof PartnerAppFragment);
        partner.getView().findViewById(R.id.volkswagenim_details_btn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("https://portal.example/partnerapp/partnerapp.html", started.getDataString());
    }
}

/*
 * Exercises PDUSettingsActivity and the drawer MainActivity. The first test clicks the consent row
 * and expects a VIEW intent for the configured store URL. It then clicks the privacy row and
 * expects LawfulActivity with the PRIVACY type extra. The second test forces the current car's
 * platform to MQBAB, clears the "PDU_CONSENT_POPUP_SHOWN" flag and cancels queued popups until the
 * consent popup is reached. It then checks that the popup's OK button sets that flag.
 */
package de.daldazo.avacar.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import app.core.CarProfileManager;
import app.core.StandInSignIn;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;

/**
 * Warning-light data sharing: without the "warning_lights" consent the screen sends the
 * user to give it, and its privacy row opens the privacy statement; the home asks for it once.
 */
@RunWith(RobolectricTestRunner.class)
public class PDUSettingsActivityTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void withoutConsentTheConsentRowAsksForItAndThePrivacyRowShowsTheStatement() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        ShadowApplication app = shadowOf(AvaCarApp.getInstance());
        PDUSettingsActivity screen = Robolectric.buildActivity(PDUSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities started during setup, so the next started intent read is the one
        // caused by the row click.
        app.clearNextStartedActivities();

        screen.findViewById(R.id.pdu_settings_consent_layout).performClick();
        Intent consent = app.getNextStartedActivity();
        assertNotNull(consent);
        assertEquals(Intent.ACTION_VIEW, consent.getAction());
        // Compared as parsed Uris, so the check follows whatever store URL the configuration
        // holds.
        assertEquals(Uri.parse(ConfigurationHolder.getConfiguration().getStoreUrl()), consent.getData());

        screen.findViewById(R.id.pdu_settings_privacy_statement_layout).performClick();
        Intent privacy = app.getNextStartedActivity();
        assertEquals(LawfulActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(LegalText.PRIVACY.name(), privacy.getStringExtra("TYPE"));
    }

    /**
     * The drawer home asks a signed-in driver of an MQB car without the warning-light consent for
     * it (its consent popup, queued behind the start popups); continuing marks the popup shown.
     */
    @Test
    public void homeScreenAsksForTheWarningLightConsent() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        // Empties DialogManager's queue so that popups left by earlier tests cannot sit in front
        // of the one checked.
        DialogManager.INSTANCE.reset();
        Vehicle car = CarProfileManager.getInstance().getCurrentProfile();
        Vehicle.CarPlatform platform = car.getCarPlatform();
        // The current profile is changed in place; its previous platform is kept and put back in
        // the finally block so later tests see the car unchanged.
        car.setCarPlatform(Vehicle.CarPlatform.MQBAB);
        try {
            // Clearing the flag lets the home ask again even when an earlier test marked the popup
            // as shown.
            PreferenceStore.INSTANCE.setFlag("PDU_CONSENT_POPUP_SHOWN", false);
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs a second of main-looper time so that popups posted with a delay are shown
            // before the loop inspects the queue.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the popups queued before it are closed one by one (back)
            for (int i = 0; i < 5 && DialogManager.INSTANCE.isQueued("PDU_DIALOG_TAG", new Object()); i++) {
                // Cancelling the newest dialog closes the popup in front. The loop ends once
                // DialogManager stops reporting the consent tag as queued, or after five rounds,
                // so it cannot spin forever.
                ShadowDialog.getLatestDialog().cancel();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }

            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            assertEquals(home.getString(R.string.pdu_consent_request_dialog_title),
                    ((TextView) popup.findViewById(R.id.headline)).getText().toString());
            popup.findViewById(R.id.sp_ok_button).performClick();
            // The OK click must store the flag as true.
            assertTrue(PreferenceStore.INSTANCE.getBooleanOrDefault("PDU_CONSENT_POPUP_SHOWN", false));
        } finally {
            car.setCarPlatform(platform);
        }
    }
}

package de.daldazo.avacar.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import app.core.StandInSignIn;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;

/**
 * Warning-light data sharing (job 23): without the "warning_lights" consent the screen sends the
 * user to give it, and its privacy row opens the privacy statement.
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
        StandInSignIn.await(() -> true);
        app.clearNextStartedActivities();

        screen.findViewById(R.id.pdu_settings_consent_layout).performClick();
        Intent consent = app.getNextStartedActivity();
        assertNotNull(consent);
        assertEquals(Intent.ACTION_VIEW, consent.getAction());
        assertEquals(Uri.parse(ConfigurationHolder.getConfiguration().getStoreUrl()), consent.getData());

        screen.findViewById(R.id.pdu_settings_privacy_statement_layout).performClick();
        Intent privacy = app.getNextStartedActivity();
        assertEquals(LawfulActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(LegalText.PRIVACY.name(), privacy.getStringExtra("TYPE"));
    }
}

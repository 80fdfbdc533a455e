package de.daldazo.avacar.ensighten_integration;

import static org.junit.Assert.assertEquals;

import com.ensighten.Ensighten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.core.AnalyticsSettings;
import de.daldazo.avacar.ui.profile.TokenActivity;

/** Analytics consent (job 38): usage events reach the tag manager only while the user allows it. */
@RunWith(RobolectricTestRunner.class)
public class EnsightenTaggingUtilTest {

    @Test
    public void eventsAreSentOnlyWithAnalyticsConsent() {
        int before = Ensighten.getTrackedEvents().size();

        AnalyticsSettings.setEnabled(false);
        EnsightenTaggingUtil.track(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));
        assertEquals(before, Ensighten.getTrackedEvents().size());

        AnalyticsSettings.setEnabled(true);
        EnsightenTaggingUtil.track(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));
        List<String[]> events = Ensighten.getTrackedEvents();
        assertEquals(before + 1, events.size());
        assertEquals("VWConnect_Login_Load", events.get(events.size() - 1)[0]);
        assertEquals(events.get(events.size() - 1)[1], EnsightenTaggingUtil.getLastEventJson());
    }
}

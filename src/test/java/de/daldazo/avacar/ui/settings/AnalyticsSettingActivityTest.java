/*
 * Checks that turning the analytics switch off keeps EnsightenTaggingUtil.track from adding to
 * Ensighten's tracked-event list, and that turning it on again lets the next event through. The
 * setting is static state shared across tests. The test therefore sets it to true first and counts
 * from the list's current size instead of expecting the list to be empty.
 */
package de.daldazo.avacar.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.ensighten.Ensighten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.core.AnalyticsSettings;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.vwconnect.R;

/** Analytics consent: the screen's switch decides whether usage events reach the tag manager. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSettingActivityTest {

    @Test
    public void eventsAreSentOnlyWhileTheSwitchIsOn() {
        // Forces the starting state, because a setting left off by an earlier test would make the
        // switch start unchecked.
        AnalyticsSettings.setEnabled(true);
        ActivityController<AnalyticsSettingActivity> screen = Robolectric.buildActivity(AnalyticsSettingActivity.class).setup();
        SwitchCompat analytics = screen.get().findViewById(R.id.switch_widget);
        assertTrue(analytics.isChecked());

        analytics.performClick();
        assertFalse(AnalyticsSettings.isEnabled());
        // Only the difference from this count is checked, since earlier tracking in the same run
        // may already fill the list.
        int before = Ensighten.getTrackedEvents().size();
        EnsightenTaggingUtil.track(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));
        assertEquals(before, Ensighten.getTrackedEvents().size());

        // the screen shows the stored choice again when it comes back
        screen.pause().resume();
        SwitchCompat shown = screen.get().findViewById(R.id.switch_widget);
        assertFalse(shown.isChecked());
        // Clicking the unchecked switch turns analytics back on, so the following track call must
        // raise the count by exactly one.
        shown.performClick();
        EnsightenTaggingUtil.track(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));
        List<String[]> events = Ensighten.getTrackedEvents();
        assertEquals(before + 1, events.size());
        // Each tracked entry is a String array whose first element holds the event name, read here
        // from the newest entry.
        assertEquals("VWConnect_Login_Load", events.get(events.size() - 1)[0]);
    }
}

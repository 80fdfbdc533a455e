package de.daldazo.avacar.ui.firststart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.daldazo.vwconnect.R;

/** First start (job 2): "let's go" on the opener continues to the permission screen, headed for the dongle. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartActivityTest {

    @Test
    public void letsGoOpensThePermissionScreenForTheDongle() {
        FirstStartActivity activity = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        activity.findViewById(R.id.opener_letsgo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GooglePermissionsDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("continue_to_dongle", next.getStringExtra("continue_to_activity"));
    }
}

/*
 * Signs in, starts BackendStandInServer over HTTPS, turns on the e-mail switch of
 * MEVSettingsActivity and sends it. It then parses the JSON the server holds for the account under
 * "userconsent/mev". A second, freshly built activity must then show the switch checked. The
 * @After method stops StandInSignIn so later tests do not start signed in.
 */
package de.daldazo.avacar.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.BackendStandInServer;
import app.core.StandInSignIn;
import de.daldazo.vwconnect.R;

/** Marketing consent: the e-mail consent set on the screen reaches the server and shows again. */
@RunWith(RobolectricTestRunner.class)
public class MEVSettingsActivityTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void emailConsentIsSentAndShownAgain() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        BackendStandInServer server = BackendStandInServer.startHttps();

        MEVSettingsActivity screen = Robolectric.buildActivity(MEVSettingsActivity.class).setup().get();
        SwitchCompat email = screen.findViewById(R.id.switchEmail);
        Button send = screen.findViewById(R.id.btnSend);
        // Lets the main looper run the screen's pending work, so the switch shows its starting
        // unchecked state before it is changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(email.isChecked());
        email.setChecked(true);
        // Changing the switch must enable the send button, which the click below relies on.
        assertTrue(send.isEnabled());
        send.performClick();
        // The send runs asynchronously; await polls until the server holds an entry for the
        // account, so the parse never sees null.
        StandInSignIn.await(() -> server.get("driver@example.com", "userconsent/mev") != null);
        JsonObject stored = JsonParser.parseString(server.get("driver@example.com", "userconsent/mev")).getAsJsonObject();
        assertTrue(stored.get("channelEmail").getAsBoolean());
        // After the send the button must become disabled again, which may also happen
        // asynchronously, hence the await.
        StandInSignIn.await(() -> !send.isEnabled());

        MEVSettingsActivity again = Robolectric.buildActivity(MEVSettingsActivity.class).setup().get();
        SwitchCompat shown = again.findViewById(R.id.switchEmail);
        // The new screen may fill the switch asynchronously, so its checked state is polled
        // instead of asserted at once.
        StandInSignIn.await(shown::isChecked);
    }
}

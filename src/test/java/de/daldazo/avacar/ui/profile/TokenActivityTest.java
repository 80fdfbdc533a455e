package de.daldazo.avacar.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AuthManager;
import app.core.KeystoreCipher;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;
import net.openid.appauth.AuthState;

/**
 * Sign-in: the sign-in service's answer comes back through the browser's redirect to
 * TokenActivity, which exchanges the code at the stand-in (over https, as AppAuth requires) and
 * stores the tokens encrypted; opening the main screens afterwards keeps the user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenActivityTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    /** The More tab signs in through the sign-in page and the redirect, and signs out again. */
    @Test
    public void signInAndOutFromTheMoreTab() throws Exception {
        AvaCarApp app = StandInSignIn.startServer();
        AuthManager auth = app.getDataStore();
        assertFalse(auth.isAuthorized());
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = host.findViewById(R.id.more_login_button);
        assertEquals(app.getString(R.string.title_section_login), button.getText().toString());

        assertTrue(StandInSignIn.signInAtBrowser(button, "driver@example.com")
                instanceof TokenActivity);
        StandInSignIn.awaitSignIn(auth);
        assertEquals("driver@example.com", auth.getSessionStatus().getUserId());
        String stored = app.getSharedPreferences("VWProfilePref", Context.MODE_PRIVATE)
                .getString("TOKEN_PREFERENCES_KEY", "");
        assertFalse("the sign-in state is stored encrypted", stored.isEmpty() || stored.contains("refreshToken"));
        // ... and is what a restart restores: the signed-in state
        String restored = new KeystoreCipher(app, "juE0XaGaGf1Y3zqYXtfI").decrypt(stored);
        assertTrue(AuthState.jsonDeserialize(restored).isAuthorized());
        StandInSignIn.await(() -> app.getString(R.string.title_section_logout).equals(button.getText().toString()));

        button.performClick();
        StandInSignIn.await(() -> app.getString(R.string.title_section_login).equals(button.getText().toString()));
        assertFalse(auth.isAuthorized());
    }

    @Test
    public void openingTheMainScreensKeepsTheUserSignedIn() throws Exception {
        AuthManager auth = StandInSignIn.signIn("driver@example.com");
        // the first opening after the onboarding, which also asks for the first backup
        PreferenceStore.INSTANCE.removeKeys(new String[]{"finish_onBoard_TimeStamp"});

        Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("opening the main screen signed the user out", auth.isAuthorized());
    }
}

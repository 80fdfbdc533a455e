package de.daldazo.avacar.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.core.ApiResponse;
import app.core.BackendApi;
import app.core.StandInSignIn;
import app.core.UserProfile;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;
import kotlin.Unit;

/**
 * User profile: a saved profile is what the bottom-bar host's profile screen shows; after signing out and in
 * as another account, it shows that account's.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSaveTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void aSavedProfileIsShownOnTheProfileScreen() throws Exception {
        StandInSignIn.signIn("driver@example.com");
        BackendApi backend = AvaCarApp.getInstance().getServiceManager();
        CountDownLatch saved = new CountDownLatch(1);
        AtomicReference<ApiResponse<UserProfile>> answer = new AtomicReference<>();
        backend.addProfileObserver(response -> {
            answer.set(response);
            saved.countDown();
            return Unit.INSTANCE;
        });

        UserProfile profile = new UserProfile();
        profile.setFirstName("Erika");
        profile.setSurname("Muster");
        profile.setEmail("driver@example.com");
        profile.setMobilePhone("+49 170 1234567");
        backend.updateProfile(profile);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        assertTrue(answer.get().isSuccessful());

        // no browser here: the custom-tabs service is not there to bind
        shadowOf(AvaCarApp.getInstance()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // the bottom-bar host: More tab, settings, the profile row
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        openProfile(screen);
        assertEquals("driver@example.com", row(screen, R.id.vw_id_mail));
        assertEquals("+49 170 1234567", row(screen, R.id.vw_id_phone));
        assertTrue(row(screen, R.id.vw_id_name).contains("Erika"));

        // another account's profile, stored as that account; it signs in instead
        StandInSignIn.put("other@example.com", "dmpuserprofile", "{\"firstName\":\"Max\",\"surname\":\"Mustermann\",\"email\":\"other@example.com\","
                + "\"mobilePhone\":\"+49 171 7654321\",\"street\":\"Hauptstrasse 1\",\"zipCode\":\"38440\",\"city\":\"Wolfsburg\",\"country\":\"DE\"}");
        signInAgain(screen, "other@example.com");
        openProfile(screen);
        assertEquals("other@example.com", row(screen, R.id.vw_id_mail));
        assertTrue(row(screen, R.id.vw_id_name).contains("Max"));

        // back to the first account: its own profile
        signInAgain(screen, "driver@example.com");
        openProfile(screen);
        assertEquals("driver@example.com", row(screen, R.id.vw_id_mail));
        assertEquals("+49 170 1234567", row(screen, R.id.vw_id_phone));
        assertTrue(row(screen, R.id.vw_id_name).contains("Erika"));
    }

    /** Signed out in the More tab, which opens the sign-in page, where the account signs in. */
    private static void signInAgain(MainActivity screen, String account) throws Exception {
        screen.findViewById(R.id.services_overview).performClick(); // the bottom bar, away from the profile screen
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.more_overview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity signingIn = StandInSignIn.signInAtBrowser(screen.findViewById(R.id.more_login_button), account);
        StandInSignIn.await(signingIn::isFinishing);
        assertEquals(account, AvaCarApp.getInstance().getDataStore().getSessionStatus().getUserId());
    }

    /** More tab, settings, the profile row; waits until the profile screen shows a mail address. */
    private static void openProfile(MainActivity screen) throws InterruptedException {
        screen.bottomNavigation.setSelectedItemId(R.id.more_overview);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.more_settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.setting_vw_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandInSignIn.await(() -> !row(screen, R.id.vw_id_mail).isEmpty());
    }

    /** What the profile screen shows in a row now. */
    private static String row(MainActivity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.layoutAdditionalTextView)).getText().toString();
    }
}

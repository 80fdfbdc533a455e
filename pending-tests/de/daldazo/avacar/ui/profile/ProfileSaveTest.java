package de.daldazo.avacar.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.core.ApiResponse;
import app.core.BackendApi;
import app.core.StandInSignIn;
import app.core.UserProfile;
import de.daldazo.avacar.AvaCarApp;
import kotlin.Unit;

/** User profile (job 5): a profile saved through the backend client is what the server returns. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSaveTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void aSavedProfileIsShownAgain() throws Exception {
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
        backend.updateProfile(profile);

        assertTrue(saved.await(10, TimeUnit.SECONDS));
        assertTrue(answer.get().isSuccessful());
        assertEquals("Erika", answer.get().getData().getFirstName());
        assertEquals("Muster", backend.getUserProfile().getData().getSurname());
    }
}

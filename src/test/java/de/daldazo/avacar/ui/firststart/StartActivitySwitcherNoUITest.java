package de.daldazo.avacar.ui.firststart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ActiveVehicleManager;
import app.core.PreferenceStore;
import app.core.ServiceClassProvider;
import app.core.VehicleDao2;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;

/** Launch routing (job 1): the launcher forwards to first start, forced partner choice or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivitySwitcherNoUITest {

    private static String route() {
        Robolectric.buildActivity(StartActivitySwitcherNoUI.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the switcher starts a screen", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartFollowsTheChosenLanguage() {
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", true);
        assertEquals(FirstStartActivity.class.getName(), route());
    }

    @Test
    public void aVehicleWithoutPartnerGoesToThePartnerChoice() {
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", true);
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", true);
        assertEquals(ServicePartnerActivity.class.getName(), route());
    }

    @Test
    public void aVehicleWithPartnerGoesToTheMainScreen() {
        PreferenceStore.INSTANCE.setBoolean("IS_LANGUAGE_CHOSEN", true);
        PreferenceStore.INSTANCE.setBoolean("first_start_screen_seen", true);
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setFavouriteServicePartnerId("partner-1");
        VehicleDao2.Companion.getInstance().updateVehicle(vehicle);
        assertEquals(ServiceClassProvider.getMainActivityClass().getName(), route());
    }
}

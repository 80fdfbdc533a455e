package de.daldazo.avacar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.trips.TripOverviewListFragment;
import de.daldazo.vwconnect.R;

/** Drawer home (job 6): the drawer host opens its home cards, and a drawer section replaces them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerHomeTest {

    @Test
    public void theDrawerSwitchesFromTheHomeToTheTrips() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onSectionSelected(NavigationItem.HOMESCREEN);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(NavigationItem.HOMESCREEN.getFragmentClass(), shown.getClass());

        activity.onSectionSelected(NavigationItem.fromTitle(R.string.title_section_Fahrten));
        shadowOf(Looper.getMainLooper()).idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(TripOverviewListFragment.class, shown.getClass());
    }
}

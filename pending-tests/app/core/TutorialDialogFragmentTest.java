package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;

/** Tutorials (job 36): a drawer section's tutorial opens on that section's pages. */
@RunWith(RobolectricTestRunner.class)
public class TutorialDialogFragmentTest {

    @Test
    public void theTripsTutorialStartsOnTheTripsPages() {
        TutorialDialogFragment dialog = TutorialDialogFragment.newInstance(NavigationItem.TRIPS);
        assertEquals(TutorialSection.TRIPS.ordinal(), dialog.getArguments().getInt("FEATURE_ORDINAL", -1));
        assertFalse(dialog.getArguments().getBoolean("FROM_EYECATCHER"));
        assertEquals(TutorialSection.TRIPS, TutorialSection.fromTitleId(NavigationItem.TRIPS.getTitleResId()));
    }
}

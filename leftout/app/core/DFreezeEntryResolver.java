/*
 * Picks the DFreeze entry screen: onboarding while DFREEEZE_SHOW_ONBOARDING is true or unset,
 * otherwise the overview.
 */
package app.core;

import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.dfreeeze.DFOverviewActivity;
import de.daldazo.avacar.ui.dfreeeze.onboarding.DFOnboardingActivity;

public class DFreezeEntryResolver {
   public static Class resolveEntryActivity() {
      boolean showOnboarding = PreferenceStore.INSTANCE.getBooleanOrDefault("DFREEEZE_SHOW_ONBOARDING", true);
      return showOnboarding ? DFOnboardingActivity.class : DFOverviewActivity.class;
   }
}

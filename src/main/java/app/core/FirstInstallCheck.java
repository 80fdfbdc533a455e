/*
 * True only when the stored first-install version equals one fixed number.
 */
package app.core;

import de.daldazo.avacar.settings.PreferenceStore;

public class FirstInstallCheck {
    public static boolean isFirstInstall() {
        return PreferenceStore.INSTANCE.getInt("first_installed_version", -1) == 19011115;
    }
}

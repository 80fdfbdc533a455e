package app.core;

import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;

/**
 * Access tier of a drawer section by its menu key: the sections FreemiumManager keeps for
 * signed-in users with a complete profile are FREEMIUM, all others REGULAR.
 */
public class MenuAccessConfig {
    private static final MenuAccessConfig instance = new MenuAccessConfig();

    public static MenuAccessConfig getInstance() {
        return instance;
    }

    public NavigationItem.Type getMenuType(String menuKey) {
        return FreemiumManager.getInstance().isPremiumFeature(menuKey) ? NavigationItem.Type.FREEMIUM : NavigationItem.Type.REGULAR;
    }
}

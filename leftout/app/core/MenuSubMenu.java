package app.core;

import android.view.SubMenu;

public interface MenuSubMenu extends SubMenu, MenuItemBase {
}

/*
 * Wraps support menu items and submenus as platform MenuItem and SubMenu objects, caching each
 * wrapper by the support object it wraps, so repeated calls return the same wrapper. Both caches
 * are created lazily on the first wrap of their kind. removeItem, removeGroup and clearCache only
 * prune these caches, and do nothing before any wrap. Objects that are not support types pass
 * through unchanged and are never cached.
 */
package app.core;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.SimpleArrayMap;

abstract class BaseMenuWrapper {
	final Context context;

	private SimpleArrayMap<SupportMenuItem, MenuItem> menuItems;
	private SimpleArrayMap<SupportSubMenu, SubMenu> subMenus;

	BaseMenuWrapper(Context context) {
		this.context = context;
	}

	final MenuItem wrapMenuItem(MenuItem menuItem) {
		if (menuItem instanceof SupportMenuItem) {
			SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
			if (this.menuItems == null) {
				this.menuItems = new SimpleArrayMap<>();
			}

			// Looking up by the support object means a hit returns the existing wrapper, so
			// callers keep a stable identity per item.
			MenuItem currentMenuItem = this.menuItems.get(menuItem);
			if (currentMenuItem == null) {
				currentMenuItem = new MenuItemWrapper(this.context, supportMenuItem);
				this.menuItems.put(supportMenuItem, currentMenuItem);
			}

			return currentMenuItem;
		} else {
			return menuItem;
		}
	}

	final SubMenu wrapSubMenu(SubMenu subMenu) {
		if (subMenu instanceof SupportSubMenu) {
			SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
			if (this.subMenus == null) {
				this.subMenus = new SimpleArrayMap<>();
			}

			SubMenu wrappedSubMenu = this.subMenus.get(supportSubMenu);
			if (wrappedSubMenu == null) {
				wrappedSubMenu = new SubMenuWrapper(this.context, supportSubMenu);
				this.subMenus.put(supportSubMenu, wrappedSubMenu);
			}

			return wrappedSubMenu;
		} else {
			return subMenu;
		}
	}

	/**
	 * Removes only the first cached wrapper whose item id matches; later entries with the same id
	 * stay cached.
	 */
	final void removeItem(int id) {
		if (this.menuItems == null) {
			return;
		} else {
			for (int i = 0; i < this.menuItems.size(); ++i) {
				if (this.menuItems.valueAt(i).getItemId() == id) {
					this.menuItems.removeAt(i);
					break;
				}
			}
		}
	}

	final void removeGroup(int groupId) {
		if (this.menuItems == null) {
			return;
		} else {
			for (int i = 0; i < this.menuItems.size(); ++i) {
				if (this.menuItems.valueAt(i).getGroupId() == groupId) {
					this.menuItems.removeAt(i);
					// Steps back because removeAt shifts the next entry into index i; without it,
					// two matches in a row would leave the second one cached.
					--i;
				}
			}
		}
	}

	final void clearCache() {
		if (this.menuItems != null) {
			this.menuItems.clear();
		}

		if (this.subMenus != null) {
			this.subMenus.clear();
		}
	}
}

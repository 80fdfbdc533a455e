/*
 * Merges the platform SubMenu and support SupportMenu contracts into one type, adding nothing.
 */
package app.core;

import android.view.SubMenu;

import androidx.core.internal.view.SupportMenu;

public interface MenuSubMenu extends SubMenu, SupportMenu {
}

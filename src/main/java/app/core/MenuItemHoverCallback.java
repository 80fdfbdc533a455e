/*
 * Callback for a pointer entering and leaving an item of a MenuBuilder menu.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuItemHoverCallback {
    void onHoverEnter(MenuBuilder menu, MenuItem item);

    void onHoverExit(MenuBuilder menu, MenuItem item);
}

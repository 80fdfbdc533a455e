package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

/**
 * Helper for accessing features in {@link MenuItem}.
 */
public final class MenuItemCompat {

    /**
     * Has a public constructor even though every member is static.
     */
    public MenuItemCompat() {
    }


    /**
     * Sets the alphabetic shortcut character and its associated meta state for this item.
     *
     * @param item the item to change
     * @param alphaChar The shortcut key character.
     * @param alphaModifiers The shortcut key's meta state bitmask.
     */
    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        // Support items take the shortcut directly. Plain items support it only on API 26 and
        // newer, and on older platforms the call is silently dropped.
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setAlphabeticShortcut(alphaChar, alphaModifiers);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }
    }

    /**
     * Sets the numeric shortcut character and its associated meta state for this item.
     *
     * @param item the item to change
     * @param numericChar The numeric shortcut key.
     * @param numericModifiers The numeric shortcut key's meta state modifier bitmask.
     */
    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        // The same dispatch applies here: support item first, then the platform setter on API 26
        // and newer, otherwise nothing.
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setNumericShortcut(numericChar, numericModifiers);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setNumericShortcut(numericChar, numericModifiers);
        }
    }

    /**
     * Returns the item passed in unless the support item's setter returns something else.
     */
    public static MenuItem setActionProvider(MenuItem item, MenuActionProvider provider) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).setSupportActionProvider(provider);
        }
        // Unlike the other setters, this has no platform fallback. Non-support items are only
        // logged and returned unchanged.
        Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
        return item;
    }

    /**
     * Before API 26 a plain MenuItem keeps its old content description.
     */
    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setContentDescription(contentDescription);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setContentDescription(contentDescription);
        }
    }

    /**
     * Before API 26 a plain MenuItem gets no tooltip.
     */
    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setTooltipText(tooltipText);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setTooltipText(tooltipText);
        }
    }

    /**
     * Icon tint applies to plain items only on API 26 and newer.
     */
    public static void setIconTintList(MenuItem item, ColorStateList iconTintList) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setIconTintList(iconTintList);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setIconTintList(iconTintList);
        }
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setIconTintMode(iconTintMode);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setIconTintMode(iconTintMode);
        }
    }
}

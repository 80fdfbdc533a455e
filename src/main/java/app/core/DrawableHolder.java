/*
 * Lets callers read and replace the Drawable icon an object holds.
 */
package app.core;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {

    Drawable getIcon();

    void setIcon(Drawable freeForUseDrawable);

}

/*
 * Static helpers that load resources for a context: color state lists through ContextCompat, and
 * drawables through the appcompat resource manager singleton.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class ContextResources {
  public static ColorStateList getColorStateList(Context context, @ColorRes int id) {
    return ContextCompat.getColorStateList(context, id);
  }

  public static Drawable getDrawable(Context context, @DrawableRes int id) {
    // ResourceManagerInternal is restricted to the appcompat library, so this call depends on the
    // class-level RestrictedAPI lint suppression.
    return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, id);
  }
}

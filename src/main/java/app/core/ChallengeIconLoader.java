package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Bitmaps, sizes and tints for icons (challenge badges, drawer and list icons, map snapshots) and
 * the status bar colour of full-screen activities.
 */
public final class ChallengeIconLoader {

    private ChallengeIconLoader() {
    }

    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapUtils.loadBitmap(context.getResources(), resId);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap loadIcon(Context context, int resId) {
        return BitmapUtils.loadBitmap(context.getResources(), resId);
    }

    /**
     * The badge drawable with the text centred on it, sizeDp wide and high.
     */
    public static Bitmap createBadgeWithText(Context context, int drawableRes, String text, int sizeDp) {
        return BitmapUtils.createBadgeBitmap(context, text, drawableRes, sizeDp);
    }

    /**
     * False for a missing or blank snapshot.
     */
    public static boolean isValid(Bitmap bitmap) {
        return !BitmapUtils.isBlank(bitmap);
    }

    public static boolean isUnusable(Bitmap bitmap) {
        return BitmapUtils.isBlank(bitmap);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(toPixels(context, dp));
    }

    public static float toPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A text size in sp as pixels.
     */
    public static float getScaledSize(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getDimension(Context context, int dimenRes) {
        return dimenRes == 0 ? 0 : context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void applyColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    /**
     * Greys an icon out, as for a locked drawer section.
     */
    public static void applyDisabledTint(ImageView icon) {
        icon.setColorFilter(0xFF9E9E9E, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows an image view's enabled state: a disabled one is drawn half transparent.
     */
    public static void refresh(ImageView view) {
        view.setImageAlpha(view.isEnabled() ? 255 : 128);
    }

    /**
     * The short fade a tapped tile plays.
     */
    public static Animation getClickAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1f);
        animation.setDuration(200);
        return animation;
    }
}

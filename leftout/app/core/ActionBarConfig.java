/*
 * Answers action-bar layout questions for one Context: whether an overflow menu is shown, half the
 * screen width, the target SDK, tab embedding, a screen-size tier, stacked tab width and bar
 * height. Each method reads its answer fresh from the Context's resources, configuration,
 * application info or themed attributes, so nothing is cached. getActionBarHeight also calls
 * shouldEmbedTabs to decide whether its height is capped.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public class ActionBarConfig {
    private Context context;

    private ActionBarConfig(Context context) {
        this.context = context;
    }

    public static ActionBarConfig from(Context context) {
        return new ActionBarConfig(context);
    }

    public boolean hasOverflowMenu() {

        // From API 19 an overflow menu is always assumed; below that it is reported only when the
        // device has no permanent hardware menu key.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }else {
            final ViewConfiguration config = ViewConfiguration.get(context);
            return !config.hasPermanentMenuKey();
        }
    }

    public int getHalfScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Integer division drops any odd pixel, e.g. a width of 1081 px gives 540.
        return dm.widthPixels / 2;
    }

    public boolean isPreIcsTarget() {
        ApplicationInfo ai = context.getApplicationInfo();
        return ai.targetSdkVersion < 14;
    }

    public boolean shouldEmbedTabs() {
        return context.getResources().getBoolean(ActionBarResources.bool.abc_action_bar_embed_tabs);
    }

    public int getScreenLayoutTier() {
        final Configuration config = context.getResources().getConfiguration();
        final int width = config.screenWidthDp;
        final int height = config.screenHeightDp;
        final int sW = config.smallestScreenWidthDp;

        // && binds tighter than ||, so each pair is one test. Example: width 600dp with smallest
        // width 400 fails every tier-5 test (600 is not > 600) and meets width >= 500, giving 4;
        // width 400 gives 3; width 320 gives 2.
        if (sW > 600 || width > 600 || width > 960 && height > 720 || width > 720 && height > 960) {
            return 5;
        } else if (width >= 500 || width > 640 && height > 480 || width > 480 && height > 640) {
            return 4;
        } else if (width >= 360) {
            return 3;
        } else {
            return 2;
        }
    }

    public int getStackedTabMaxWidth() {
        return context.getResources().
                getDimensionPixelSize(ActionBarResources.dimen.abc_action_bar_stacked_tab_max_width);
    }

    public int getActionBarHeight() {
        final TypedArray actionBarStyle = context.obtainStyledAttributes(
                null,
                ActionBarResources.styleable.ActionBar,
                ActionBarResources.attr.actionBarStyle,
                0);
        final int actionBarHeight = actionBarStyle.getLayoutDimension(ActionBarResources.styleable.ActionBar_height, 0);
        final Resources res = context.getResources();

        // Without embedded tabs the themed height is capped at the stacked maximum dimension; with
        // them it is returned as is, and a missing height attribute yields 0.
        int stackedHeight = !shouldEmbedTabs() ?
                Math.min(actionBarHeight, res.getDimensionPixelSize(
                        ActionBarResources.dimen.abc_action_bar_stacked_max_height)) : actionBarHeight;

        actionBarStyle.recycle();

        return stackedHeight;
    }
}

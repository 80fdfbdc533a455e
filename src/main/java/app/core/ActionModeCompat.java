/*
 * Abstract base for a contextual action mode. Subclasses supply the menu, inflater, title,
 * subtitle, custom view, invalidate and finish. The base stores a caller-owned tag and a
 * title-optional flag, and it reports itself as not collapsible unless a subclass overrides that.
 * ActionModeCallback receives the mode itself in each of its create, prepare, item-click and
 * destroy hooks.
 */
package app.core;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeCompat {
    /**
     * Arbitrary object attached by the caller; the base only stores and returns it.
     */
    private Object tag;
    private boolean titleOptional;

    public interface ActionModeCallback {
        boolean onCreate(ActionModeCompat actionModeCompat, Menu menu);

        void onDestroy(ActionModeCompat actionModeCompat);

        boolean onMenuItemClicked(ActionModeCompat actionModeCompat, MenuItem menuItem);

        boolean onPrepare(ActionModeCompat actionModeCompat, Menu menu);
    }

    public abstract void finish();

    public boolean isCollapsible() {
        return false;
    }

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract View getCustomView();

    public Object getTag() {
        return this.tag;
    }

    public boolean isTitleOptional() {
        return this.titleOptional;
    }

    public abstract void invalidate();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(int resId);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(int resId);

    public abstract void setTitle(CharSequence charSequence);

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }
}

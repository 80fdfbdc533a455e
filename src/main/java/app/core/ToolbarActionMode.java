/*
 * Runs an action mode inside an ActionBarContextView, passing the title, subtitle, custom view and
 * title-optional state through to that view. The menu is a MenuBuilder that reports item clicks
 * and mode changes back to this object. This object forwards clicks to the ActionModeCallback and
 * rebuilds the menu through the callback's onCreate. finish notifies accessibility and then calls
 * the callback's onDestroy, and it does so only once per instance.
 */
package app.core;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionBarContextView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionModeCompat implements MenuBuilder.Callback {
	private Context context;
	private ActionModeCallback callback;
	private ActionBarContextView actionBarView;
	private boolean finished;
	private MenuBuilder menu;
	private WeakReference<View> customViewRef;

	public ToolbarActionMode(Context context, ActionBarContextView actionBarView, ActionModeCallback callback,
                             boolean optionalTitle) {
		this.context = context;
		this.actionBarView = actionBarView;
		this.callback = callback;
		// The menu is built with the bar view's context. Registering this object as its callback
		// routes item selection to onMenuItemSelected and mode changes to onMenuModeChange.
		this.menu = new MenuBuilder(actionBarView.getContext()).setDefaultShowAsAction(1);
        this.menu.setCallback( this);
        this.optionalTitle = optionalTitle;
	}

	@Override
	public CharSequence getTitle() {
		return actionBarView.getTitle();
	}

	@Override
	public void setTitle(int resId) {
		setTitle(context.getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		actionBarView.setTitle(title);
	}

	@Override
	public void invalidate() {
        // Clears the menu, then calls onCreate again to rebuild it.
        menu.clear();
        callback.onCreate(this, menu);
	}

	@Override
	public void finish() {
		// The finished flag makes repeated finish calls do nothing, so onDestroy reaches the
		// callback at most once.
		if (finished) {
			return;
		}
		finished = true;

		actionBarView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroy(this);
	}

	@Override
	public Menu getMenu() {
		return menu;
	}

	@Override
	public CharSequence getSubtitle() {
		return actionBarView.getSubtitle();
	}

	@Override
	public void setSubtitle(int resId) {
		setSubtitle(context.getString(resId));
	}

	@Override
	public void setSubtitle(CharSequence subtitle) {
		actionBarView.setSubtitle(subtitle);
	}

	@Override
	public View getCustomView() {
		// Only a weak reference is kept, so this can return null once nothing else holds the view,
		// even after setCustomView was given a non-null view.
		return customViewRef != null ? customViewRef.get() : null;
	}

	@Override
	public void setCustomView(View view) {
		actionBarView.setCustomView(view);
		customViewRef = view != null ? new WeakReference<>(view) : null;
	}

	@Override
	public MenuInflater getMenuInflater() {
		// A new inflater is built on each call, bound to the bar view's context rather than the
		// context passed to the constructor.
		return new SupportMenuInflater(actionBarView.getContext());
	}

    @Override
    public void setTitleOptional(boolean titleOptional) {
        super.setTitleOptional(titleOptional);
        actionBarView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isCollapsible() {
        // The answer comes from the bar view rather than from a field of this class.
        return actionBarView.isTitleOptional();
    }

    private boolean optionalTitle;

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		return callback.onMenuItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // The menu is rebuilt before the overflow opens, so the overflow shows the callback's
        // current items.
        invalidate();
        actionBarView.showOverflowMenu();
    }
}

/*
 * Base for activities whose toolbar shows a title in the app's bold typeface and a car-connection
 * indicator. onResume registers the activity with CarConnectionManager.instance, sets the title
 * from the activity's manifest label, clears the remembered state and posts an icon update;
 * onPause unregisters it. Each state-change callback is moved onto the UI thread, where
 * updateConnectionIcon redraws only when the state differs from the last one drawn. The setTitle
 * overrides send titles through the same typeface span.
 */
package de.daldazo.avacar.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.vwconnect.R;

import app.core.BaseActivity;
import app.core.ChallengeIconLoader;
import app.core.CarConnectionManager;
import app.core.ConnectionStatusListener;
import app.core.VwcLogger;

public abstract class ConnectionToolbarActivity extends BaseActivity implements ConnectionStatusListener
{
	private static final String TAG = "U9SbeR80sO";
	/**
	 * State last drawn by updateConnectionIcon; null forces the next update to redraw.
	 */
	private ConnectionState lastConnectionState;

	/**
	 * Shows the activity's label, in the app typeface, as toolbar title.
	 */
	private void updateTitle()
	{
		LinearLayout toolBarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
		if(toolBarLayout == null) return;
		Toolbar toolbar = (Toolbar)toolBarLayout.findViewById(R.id.tool_bar);
		if(toolbar!=null)
		{
			try
			{
				// The label comes from the activity's manifest entry; labelRes is 0 when the label
				// is missing or written as literal text, and then the title is left as it is.
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				int resId = info.labelRes;
				if (resId != 0)
				{
					CharSequence title = applyTypefaceSpan(getString(resId));
					// A separate title TextView in the toolbar layout takes precedence; only
					// without it does the Toolbar's own title get set.
					TextView toolbarTitle = (TextView) toolBarLayout.findViewById(com.mivanix.datlib.R.id.title);
					if(toolbarTitle!=null)
					{
						toolbarTitle.setText(title);
					}
					else
					{
						toolbar.setTitle(title);
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				VwcLogger.error(TAG, "Activity Info could not be obtained.", e);
			}
		}
	}

	private void updateConnectionIcon()
	{
		final ConnectionState currentConnectionState = CarConnectionManager.instance.getConnectionState();

		LinearLayout toolBarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
		if(toolBarLayout == null) return;
		ImageView carIcon = (ImageView) toolBarLayout.findViewById(R.id.connectedCheckboxImage);
		TextView connectionText = (TextView) toolBarLayout.findViewById(R.id.connectionText);
		// Returning here skips the assignment at the end, so a layout without these views keeps
		// the previous lastConnectionState.
		if (carIcon == null||connectionText == null) return;

		// Skips redundant image and text changes when the callback repeats the state already
		// shown.
		if (currentConnectionState != lastConnectionState )
		{
			VwcLogger.debug(TAG, "Updating Icon"+currentConnectionState);
			// NOT_STARTED and both failure states share the disconnected look, and the two
			// Bluetooth start states share one connecting icon. BLUETOOTH_OK_DONGLE_STARTET also
			// shows the connecting text, but with its own icon. Only BLUETOOTH_OK_DONGLE_OK shows
			// the connected text.
			switch(currentConnectionState) {
				case NOT_STARTED:
					// no break
				case VIN_FAILURE:
					// no break
				case AUTHORIZATION_FAILURE:
					carIcon.setImageResource(R.drawable.connected_no_rot);
					connectionText.setText(R.string.status_disconnected);
					break;
				case BLUETOOTH_DISCOVERY_STARTED:
					// no break
				case BLUETOOTH_CONNECTION_STARTED:
					carIcon.setImageResource(R.drawable.connected_no_orange);
					connectionText.setText(R.string.status_connecting);
					break;
				case BLUETOOTH_OK_DONGLE_STARTET:
					carIcon.setImageResource(R.drawable.connected_no_gelb);
					connectionText.setText(R.string.status_connecting);
					break;
				case BLUETOOTH_OK_DONGLE_OK:
					carIcon.setImageResource(R.drawable.connected_yes);
					connectionText.setText(R.string.status_connected);
					break;
			}
			carIcon.invalidate();
		}

		lastConnectionState = currentConnectionState;
	}

	private CharSequence applyTypefaceSpan(CharSequence cs)
	{
		SpannableString innerSpannableString;

		// With Spannable string dynamic change is possible
		innerSpannableString = new SpannableString(cs);
		// The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
		// end from taking on the typeface.
		innerSpannableString.setSpan(new TypefaceSpan(AvaCarApp.headBold),
			0, innerSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return innerSpannableString;
	}

	@Override
	public void onConnectionStateChanged(ConnectionState newState)
	{
		scheduleConnectionIconUpdate();
	}

	protected void scheduleConnectionIconUpdate()
	{
		// Listener callbacks may arrive on another thread, and the view changes in
		// updateConnectionIcon must run on the UI thread.
		runOnUiThread(() -> updateConnectionIcon());
	}

	protected void setupToolbar(boolean enableHomeButton)
	{
		// There are no null checks here, unlike updateTitle, so this must only be called after a
		// layout containing tool_bar_layout and tool_bar has been set.
		LinearLayout toolBarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = (Toolbar)toolBarLayout.findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(enableHomeButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTheme(R.style.AppTheme);

		if (AvaCarApp.supportsBackgroundSync())
		{
			ChallengeIconLoader.setStatusBarColor(this, R.color.white);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so connection callbacks reach the activity only
		// while it is in the foreground.
		CarConnectionManager.instance.removeStatusListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CarConnectionManager.instance.addStatusListener(this);
		updateTitle();

		// Cleared so the first update after resuming always redraws, even if the state has not
		// changed since the pause.
		lastConnectionState = null;
		scheduleConnectionIconUpdate();
	}

	@Override
	public void setTitle(int titleId)
	{
		// Resolves the resource and delegates, so both overloads get the typeface span.
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title)
	{
		CharSequence titleWithTypeface = applyTypefaceSpan(title);

		LinearLayout toolBarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
		// Activities without the custom toolbar layout fall back to the platform title, still
		// carrying the span.
		if(toolBarLayout == null)
		{
			super.setTitle(titleWithTypeface);
			return;
		}
		TextView toolbarTitle = (TextView) toolBarLayout.findViewById(com.mivanix.datlib.R.id.title);
		if(toolbarTitle!=null)
		{
			toolbarTitle.setText(titleWithTypeface);
		}
		else
		{
			super.setTitle(titleWithTypeface);
		}
	}

	/**
	 * Sets the typeface for both drawing and measuring, so measured line widths match the drawn
	 * glyphs. It also adds subpixel text positioning without clearing any existing paint flags.
	 */
	public static class TypefaceSpan extends MetricAffectingSpan
	{
		private Typeface typeface;

		public TypefaceSpan(Typeface typeface)
		{
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setTypeface(typeface);
			ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateMeasureState(TextPaint paint)
		{
			paint.setTypeface(typeface);
			paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
}

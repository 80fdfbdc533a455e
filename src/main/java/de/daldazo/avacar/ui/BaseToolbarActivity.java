/*
 * Runs as the shared base for screens with a custom toolbar, styling every title with a bold
 * typeface span and keeping a connection-status icon and label in the toolbar in step with the car
 * connection manager. The activity registers itself as a status listener in onResume and removes
 * itself in onPause, so state callbacks only arrive while it is in the foreground. Each callback
 * re-reads the manager's current state on the UI thread and redraws the icon only when that state
 * differs from the last one it drew. On each resume the title is reset from the activity's
 * manifest label, and the back arrow is tinted whenever the support action bar is requested.
 */
package de.daldazo.avacar.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.vwconnect.R;

import app.core.AppLog;
import app.core.CarConnectionManager;
import app.core.ConnectionStatusListener;
import app.core.EnsightenTracker;

/**
 * This (abstract) class allows navigating back.
 */
public abstract class BaseToolbarActivity extends EnsightenTracker implements ConnectionStatusListener {

    private static final String TAG = "rGRNBerKgD";

    /**
     * Last state drawn into the toolbar icon; null means nothing is cached yet, which forces the
     * next update to redraw.
     */
    private ConnectionState connectionState;

    /**
     * Sets the typeface in both the draw and the measure pass, so text is measured with the same
     * font it is drawn in; the subpixel flag is OR'd in, so flags already on the paint are kept.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string first, so resource titles also go through the typeface span below.
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes the styled title into the custom title view inside the toolbar layout when both
        // exist. Otherwise it falls back to the framework title.
        title = applyTitleTypeface(title);

        LinearLayout toolbarContainer = (LinearLayout) findViewById(R.id.tool_bar_layout);
        if (null != toolbarContainer) {
            TextView tvTitle = (TextView) toolbarContainer.findViewById(com.mivanix.datlib.R.id.title);
            if (null != tvTitle) {
                tvTitle.setText(title);
                return;
            }
        }
        super.setTitle(title);
    }

    private CharSequence applyTitleTypeface(CharSequence text) {
        // The span covers the whole text, from 0 to its length; with EXCLUSIVE_EXCLUSIVE, text
        // later inserted at either edge does not pick up the typeface.
        Spannable spanTitle = new SpannableString(text);
        BaseToolbarActivity.TypefaceSpan spanTypeface = new BaseToolbarActivity.TypefaceSpan(AvaCarApp.headBold);
        spanTitle.setSpan(spanTypeface, 0, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTitle;
    }

    protected void updateConnectionIcon() {
        // The whole update runs on the UI thread because state callbacks may come from another
        // thread.
        runOnUiThread(() -> {
            final ConnectionState currentConnectionState = CarConnectionManager.getInstance().getConnectionState();
            final LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);

            if (toolbarLayout == null) return;
            final ImageView imConnectedCheckbox = (ImageView) toolbarLayout.findViewById(R.id.connectedCheckboxImage);
            final TextView tvConnected = (TextView) toolbarLayout.findViewById(R.id.connectionText);
            if (imConnectedCheckbox != null) {
                // If either view is missing, the cached state is left untouched, so a later call
                // still treats the state as changed.
                if (tvConnected == null) return;
                if(currentConnectionState != connectionState){
                    AppLog.debug(TAG, "Updating Icon" + currentConnectionState);
                    // States not listed fall to default and leave the icon and text as they were,
                    // but are still cached below.
                    switch (currentConnectionState) {
                        case NOT_STARTED:
                        case VIN_FAILURE:
                        case AUTHORIZATION_FAILURE:
                            imConnectedCheckbox.setImageResource(R.drawable.connected_no_rot);
                            tvConnected.setText(R.string.status_disconnected);
                            break;
                        case BLUETOOTH_DISCOVERY_STARTED:
                        case BLUETOOTH_CONNECTION_STARTED:
                            imConnectedCheckbox.setImageResource(R.drawable.connected_no_orange);
                            tvConnected.setText(R.string.status_connecting);
                            break;
                        case BLUETOOTH_OK_DONGLE_STARTET:
                            imConnectedCheckbox.setImageResource(R.drawable.connected_no_gelb);
                            tvConnected.setText(R.string.status_connecting);
                            break;
                        case BLUETOOTH_OK_DONGLE_OK:
                            imConnectedCheckbox.setImageResource(R.drawable.connected_yes);
                            tvConnected.setText(R.string.status_connected);
                            break;
                        default:
                            break;
                    }
                    imConnectedCheckbox.invalidate();
                }
                // Stores the current state even when nothing was redrawn, so a repeated callback
                // with the same state does no work.
                connectionState = currentConnectionState;
            }
        });
    }

    @Override
    @SuppressLint("PrivateResource")
    public androidx.appcompat.app.ActionBar getSupportActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        // Every activity except MainActivity gets the back arrow, tinted with the primary blue, on
        // each call; MainActivity keeps the default indicator.
        if (!((Object) this instanceof MainActivity)) {
            final Drawable upArrow = ContextCompat.getDrawable(this, com.mivanix.datlib.R.drawable.abc_ic_ab_back_material);
            if (upArrow != null && actionBar != null) {
                upArrow.setColorFilter(getResources().getColor(R.color.vwPrimaryBlue), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        return actionBar;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState phase) {
        // The passed phase is ignored; the icon logic reads the state from the manager itself.
        updateConnectionIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CarConnectionManager.getInstance().removeStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarConnectionManager.getInstance().addStatusListener(this);
        showPartnerList();
        // Clearing the cache before updating forces the icon to be redrawn on every resume, even
        // if the state did not change while paused.
        connectionState = null;
        updateConnectionIcon();
    }

    private void showPartnerList() {
        LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
        if (toolbarLayout != null) {
            Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.tool_bar);
            if (toolbar != null) {
                try {
                    // labelRes is the label resource declared for this activity in the manifest; 0
                    // means it has none, and then the title is left alone. When it is set, it
                    // replaces any title set earlier through setTitle on each resume.
                    int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                            .labelRes;
                    if (labelRes != 0) {
                        CharSequence label = applyTitleTypeface(getString(labelRes));

                        TextView tvTitle = (TextView) toolbarLayout.findViewById(com.mivanix.datlib.R.id.title);
                        if (tvTitle != null) {
                            tvTitle.setText(label);
                        } else {
                            toolbar.setTitle(label);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing component is only logged, and the toolbar title stays as it was.
                    Log.e(TAG, "Activity Info could not be obtained.", e);
                }
            }
        }
    }
}

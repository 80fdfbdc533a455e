/*
 * Preference that shows its title on a secondary button in its own layout. Taps on the button go
 * to the preference's click listener, and a long press shows the summary as a toast.
 */
package de.daldazo.avacar.ui.views.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import de.daldazo.vwconnect.R;

import app.core.AlertHelper;

/**
 * Custom preference button
 */
public class VWPreferenceButton extends Preference {

    public VWPreferenceButton(Context context) {
        super(context);
    }

    public VWPreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWPreferenceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards a button tap as a preference click, and the listener's boolean result is discarded.
     */
    private void dispatchPreferenceClick(View view) {
        super.getOnPreferenceClickListener().onPreferenceClick(this);
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private boolean onSummaryLongClick(View view) {
        AlertHelper.showToastMessage(getSummary());
        return true;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        Button btnDisconnect = view.findViewById(R.id.setting_button_secondary);
        btnDisconnect.setText(getTitle());
        btnDisconnect.setOnClickListener(this::dispatchPreferenceClick);
        btnDisconnect.setOnLongClickListener(this::onSummaryLongClick);
    }
}

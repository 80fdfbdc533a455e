/*
 * Switch preference that, after the framework binds its row, finds the first SwitchCompat in it
 * and sets that switch from the persisted value. It then applies the shared styling without
 * navigation, plus the beta typeface in beta builds. The search lets the layout nest the
 * SwitchCompat at any depth.
 */
package de.daldazo.avacar.ui.views.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import de.daldazo.avacar.AvaCarApp;

import app.core.PreferenceStyler;

/**
 * Custom preference switch compat.
 */
public class VWSwitchCompatPreference extends SwitchPreference {

    public VWSwitchCompatPreference(Context context) {
        super(context);
    }

    public VWSwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWSwitchCompatPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VWSwitchCompatPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The bound view must be a ViewGroup for this cast. When no value has been stored yet, the
        // switch shows checked because the default passed is true.
        SwitchCompat toggle = findSwitchCompat((ViewGroup) view);
        if (toggle != null) {
            toggle.setChecked(getPersistedBoolean(true));
        }

        PreferenceStyler.stylePreferenceWithNav(view, getContext(), false);

        if (AvaCarApp.isBetaBuild()) {
            PreferenceStyler.applyTypeface(view, AvaCarApp.textBoldThird);
        }
    }

    /**
     * Children are visited in order, and each group is searched fully before its next sibling. As
     * a result, a switch nested in an earlier group is found before a later direct child. Returns
     * null when the tree holds no SwitchCompat.
     */
    private SwitchCompat findSwitchCompat(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof SwitchCompat) {
                return (SwitchCompat) child;
            } else if (child instanceof ViewGroup) {
                SwitchCompat childInGroup = findSwitchCompat((ViewGroup) child);
                if (childInGroup != null) {
                    return childInGroup;
                }
            }
        }
        return null;
    }
}

/*
 * Builds a dialog without a title bar, whose content layout can be chosen through the fragment's
 * "layout" argument and otherwise falls back to the default tire info layout.
 */
package de.daldazo.avacar.ui.tires;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.daldazo.vwconnect.R;

/**
 * Dialog showing a tire info layout; tapping it closes the dialog.
 */
public class TireInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle arguments = getArguments();
        // A missing arguments bundle and a missing "layout" key both fall back to the default
        // layout.
        int layout = arguments != null ? arguments.getInt("layout", R.layout.fragment_tire_info_dialog) : R.layout.fragment_tire_info_dialog;
        View view = inflater.inflate(layout, container, false);
        view.setOnClickListener(v -> dismiss());
        return view;
    }
}

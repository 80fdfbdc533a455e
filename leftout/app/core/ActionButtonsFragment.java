/*
 * Fragment that holds click listeners for three buttons. Each setter attaches its listener
 * straight to the button when that button field is already set, and otherwise stores it so
 * onViewCreated can attach it later. Setters return the fragment, so calls can be chained.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class ActionButtonsFragment
extends Fragment {
    protected Button primaryButton;
    protected Button secondaryButton;
    protected Button tertiaryButton;
    protected View.OnClickListener primaryListener;
    protected View.OnClickListener secondaryListener;
    protected View.OnClickListener tertiaryListener;

    /**
     * Calling this again before the button is set replaces the stored listener, so only the last
     * one is attached.
     */
    public ActionButtonsFragment setPrimaryClickListener(View.OnClickListener onClickListener) {
        if (this.primaryButton != null) {
            this.primaryButton.setOnClickListener(onClickListener);
        } else {
            this.primaryListener = onClickListener;
        }
        return this;
    }

    public ActionButtonsFragment setSecondaryClickListener(View.OnClickListener onClickListener) {
        if (this.secondaryButton != null) {
            this.secondaryButton.setOnClickListener(onClickListener);
        } else {
            this.secondaryListener = onClickListener;
        }
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The primary listener is attached whenever the primary button exists, even when the
        // stored listener is null; the tertiary and secondary listeners are attached only when one
        // was stored.
        if (this.primaryButton != null) {
            this.primaryButton.setOnClickListener(this.primaryListener);
        }
        if (this.tertiaryListener != null) {
            this.tertiaryButton.setOnClickListener(this.tertiaryListener);
        }
        if (this.secondaryListener != null) {
            this.secondaryButton.setOnClickListener(this.secondaryListener);
        }
        super.onViewCreated(view, bundle);
    }

    public ActionButtonsFragment setTertiaryClickListener(View.OnClickListener onClickListener) {
        if (this.tertiaryButton != null) {
            this.tertiaryButton.setOnClickListener(onClickListener);
        } else {
            this.tertiaryListener = onClickListener;
        }
        return this;
    }
}

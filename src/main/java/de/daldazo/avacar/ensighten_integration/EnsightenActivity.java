/*
 * Base activity that, each time it starts, tracks a screen-load TaggingEvent for its concrete
 * subclass if that class's ScreenConfig is tracked and trackingEnabled is still true.
 */
package de.daldazo.avacar.ensighten_integration;

import android.annotation.SuppressLint;

import de.daldazo.avacar.ui.language.BaseLanguageActivity;

/**
 * Activity that fires a corresponding event upon the onStart() event.
 */
@SuppressLint("Registered")
public class EnsightenActivity extends BaseLanguageActivity {

    /**
     * Subclasses can set this to false to suppress the onStart event for their instance.
     */
    protected boolean trackingEnabled = true;
    private static final String tag = LifecycleLoggingFragment.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        if (TaggingEvent.isTrackingEnabled(this.getClass()) && trackingEnabled)
            EnsightenTaggingUtil.track(new TaggingEvent(this.getClass()));
    }
}

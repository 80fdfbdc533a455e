package de.daldazo.avacar.ensighten_integration;

import android.view.View;

/**
 * Class that implements the onclicklistner and fire a tagging event
 */
public abstract class TrackingClickListener implements View.OnClickListener {
    protected String firstLabel;
    protected String secondLabel;
    protected Class targetClass;
    protected TaggingEvent event;

    /**
     * The event is built once, so language, country, login and consent values are those at
     * construction, not at click time.
     */
    public TrackingClickListener(Class targetClass, String eventName, String firstLabel, String secondLabel) {
        this.targetClass = targetClass;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;

        this.event = new TaggingEvent(targetClass, eventName);
        // both labels go to the content id field
        if (firstLabel != null)
            event.setValue(3, firstLabel);
        if (secondLabel != null)
            event.setValue(3, secondLabel);
    }

    @Override
    public void onClick(View v) {
        EnsightenTaggingUtil.track(event);
    }
}

package app.core;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;

/**
 * Base of the app's own activities: the dialog queue and language of BaseDialogActivity, plus
 * screen tracking.
 */
public class BaseActivity extends BaseDialogActivity {

    protected void trackScreen(String screenName) {
        EnsightenTaggingUtil.track(new TaggingEvent(getClass(), screenName));
    }
}

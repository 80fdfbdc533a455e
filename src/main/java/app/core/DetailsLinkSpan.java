/*
 * Clickable span laid over the "[%info]" marker of the consent dialog; a click opens the consent
 * details dialog on the activity it was built with.
 */
package app.core;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

public final class DetailsLinkSpan  extends ClickableSpan {
    final Activity activity;

    DetailsLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(widget, "widget");
        ConsentPopups.openConsentDetails(ConsentPopups.INSTANCE, activity);
    }
}

package app.core;

import android.app.Activity;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;

public class TermsOfUseIntents
{
    /**
     * Creates an intent to open the terms of use legal document.
     */
    public static Intent createIntent(Activity activity)
    {
        final Intent intent = new Intent(activity, LawfulActivity.class);
        // If LawfulActivity is already in the task, the activities above it are cleared instead of
        // stacking another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnsightenPath", "TermsOfUseScreen");
        final String termsUrl = buildTermsUrl();
        intent.putExtra("URL_PARAMETER", termsUrl);
        return intent;
    }

    /**
     * Builds the path to the terms of use document depending on the current language.
     */
    private static String buildTermsUrl()
    {
        // %1$s takes the chosen language code, so a code "de" gives
        // "termsofuse/change/APP_CoU_de.pdf".
        final String termsPath = "termsofuse/change/APP_CoU_%1$s.pdf";
        return String.format(termsPath, AvaCarApp.getChosenLanguage().getShortCode());
    }
}

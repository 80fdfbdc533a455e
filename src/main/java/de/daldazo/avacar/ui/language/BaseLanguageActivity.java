/*
 * Applies the stored language choice to the resources of both the activity and the application,
 * once when the activity is created and again on each resume, and forwards permission results to
 * the shared PermissionManager instance.
 */
package de.daldazo.avacar.ui.language;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.AvaCarApp;

import java.util.Locale;

import app.core.AppLog;
import app.core.PermissionManager;

@SuppressLint("Registered")
public class BaseLanguageActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses that inflate their layout after calling super
        // already resolve strings in the chosen locale.
        applyStoredLanguage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The choice is read again on each resume, so a language changed on another screen takes
        // effect when returning here.
        applyStoredLanguage();
    }

    protected void applyStoredLanguage()
    {
        Language language = AvaCarApp.getChosenLanguage();
        if(language != null)
        {
            AppLog.error("Language: ", language.getLocaleTag());
            // The tag needs a language and a region joined by a hyphen: "de-DE" gives language
            // "de" and country "DE".
            String[] pieces = language.getLocaleTag().split("-");
            Locale locale = new Locale(pieces[0], pieces[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            // The application's resources are updated as well, so text loaded through the
            // application context matches the activity.
            AvaCarApp.getInstance().getResources().updateConfiguration(config, null);
        }
        else
        {
            AppLog.error("Language: ", "null");
        }

    }

}

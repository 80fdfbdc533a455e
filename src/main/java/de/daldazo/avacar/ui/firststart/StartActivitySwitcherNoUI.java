/*
 * Picks the app's first real screen and forwards to it without showing a layout of its own. Each
 * onResume runs profile migration and then routeToNextScreen. That method checks, in order,
 * whether a language is stored, whether the first-start screen was seen, whether any notification
 * records exist and whether a service partner must be chosen, then starts the matching activity
 * and finishes. With no stored language, checkSystemLanguage either adopts the system language and
 * routes again, or switches to English and shows a picker. The routingEnabled flag blocks routing
 * while the picker is open, and LanguageAdapter.selectLanguage sets it again.
 */
package de.daldazo.avacar.ui.firststart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.ActiveVehicleManager;
import app.core.DialogBuilder;
import app.core.LaunchHelper;
import app.core.VwcLogger;
import app.core.PermissionManager;
import app.core.PreferenceStore;
import app.core.ProfileMigrator;
import app.core.ServiceClassProvider;

/**
 * A dummy activity that immediately forwards to the correct next screen.
 */
public class StartActivitySwitcherNoUI extends AppCompatActivity {

    public static final String TAG = StartActivitySwitcherNoUI.class.getSimpleName();
    private LanguageAdapter languageAdapter;
    /**
     * Cleared while the language picker is open, so that onResume calls in the meantime return
     * early; set again when a language is picked.
     */
    private boolean routingEnabled = true;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the forwarding invisible.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchHelper.onCreate(this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        VwcLogger.debug(TAG, "onRequestPermissionResult");
        // Permission results go only to PermissionManager; the superclass method is not called,
        // hence the suppressed lint warning.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, before any routing decision is read.
        ProfileMigrator.migrateProfiles(getApplication());
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;

        preferenceStore.getInt("USE_EXTERNAL_DATABASE", -1);
        routeToNextScreen();
    }

    private void routeToNextScreen() {

        if (!routingEnabled) {
            return;
        }

        final PreferenceStore preferenceStore = PreferenceStore.INSTANCE;

        final boolean languageChosen = preferenceStore.getBoolean("IS_LANGUAGE_CHOSEN");
        final String countryChosen = preferenceStore.getString("chosen_country");
        final boolean isCountryChosen = !countryChosen.isEmpty();
        final boolean hasScreenBeenSeen = preferenceStore.getBoolean("first_start_screen_seen");
        // A null or empty partner id on the current vehicle forces the partner screen, just as the
        // force_choose_service_partner preference does.
        final String currentServicePartnerName = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getFavouriteServicePartnerId();
        boolean forceServicePartnerSelection = preferenceStore.getBoolean("force_choose_service_partner") ||
                (currentServicePartnerName == null || currentServicePartnerName.isEmpty());
        Intent intent = new Intent();
        // The incoming shared text and the referrer are copied onto the outgoing intent; the
        // service partner branch replaces this intent and drops both.
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        intent.putExtra(Intent.EXTRA_REFERRER, getReferrer());

        VwcLogger.debug(TAG, "Country: " + countryChosen +", "+ isCountryChosen);

        // With no stored language, nothing is started here; checkSystemLanguage either stores a
        // language and calls back into this method or leaves the picker open.
        if (!languageChosen) {
            checkSystemLanguage();
            return;
        } else if (!hasScreenBeenSeen) {
            VwcLogger.debug(TAG, "Starting for the first time, show: FirstStartActivity");
            intent.setClass(this, FirstStartActivity.class);
        } else {
            List<?> allNotifications = AvaCarDatabase.getInstance().getNotificationDao().findAll();
            // An empty notification table sends the user to ConnectActivity; forced partner
            // selection is only checked once at least one record exists.
            if (allNotifications.isEmpty()) { //check if there are profiles
                VwcLogger.debug(TAG, "There are not vehicles yet, show the full version of the connection");
                intent.setClass(this, ConnectActivity.class);
            } else if (forceServicePartnerSelection) {
                intent = ServicePartnerActivity.createIntent(this);
            } else {
                VwcLogger.debug(TAG, "There are: " + allNotifications.size() + " existing profiles, go to Main Screen");
                Class<?> settingsClass = ServiceClassProvider.getMainActivityClass();
                intent.setClass(this, settingsClass);
                intent.putExtra("START_VW_PROFILE_MASK",
                        false);
                getIntent().getData();
            }
        }
        // clear the activities above the target activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this forwarding screen, so back from the target does not land here.
        finish();
    }

    private void checkSystemLanguage() {
        String systemLocale = Resources.getSystem().getConfiguration().locale.toString();
        VwcLogger.debug(TAG, "System language" + systemLocale);
        boolean systemLanguageAvailable;
        Language language = Language.parseLocale(systemLocale);
        // The adapter is built before useEnglishLocale runs, so the picker order is computed with
        // the locale that is current at this point.
        languageAdapter = new LanguageAdapter(this, R.layout.simple_list_entry, Language.getAvailableLanguages());

        if (language.isAvailable()) {
            systemLanguageAvailable = true;
        } else {
            systemLanguageAvailable = false;
        }

        // An English result counts as a fallback when the system locale does not start with "en".
        // For example, "xx_YY" parsed to English goes to the picker, while "en_US" is kept.
        boolean isEnglishFallback = Language.English == language && !(systemLocale.toLowerCase().startsWith("en"));
        if ((TextUtils.isEmpty(systemLocale) || isEnglishFallback)) {
            systemLanguageAvailable = false;
        }

        if (systemLanguageAvailable) {
            AvaCarApp.saveLanguage(language);
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
            preferenceStore.setBoolean("IS_LANGUAGE_CHOSEN", true);
            // Routing restarts directly here, since routingEnabled is still true on this path.
            routeToNextScreen();
        } else {
            // The picker is shown in English whatever the system language is.
            useEnglishLocale();
            AlertDialog.Builder languageDialog = new DialogBuilder(this)
                    .setTitle(R.string.chosen_language)
                    .setCancelable(false)
                    .setAdapter(languageAdapter, this::onLanguagePicked);
            DialogManager.INSTANCE.disable();
            languageDialog.show();
            // Set after show(); the dialog cannot be cancelled, so only a pick sets the flag back
            // to true.
            routingEnabled = false;
        }
    }

    private void onLanguagePicked(DialogInterface dialog, int which) {
        languageAdapter.selectLanguage(which);
    }

    /**
     * Keeps its own sorted Language list. The ArrayAdapter superclass is created without items, so
     * the count, item and view overrides below make this list the data source.
     */
    private class LanguageAdapter extends ArrayAdapter {
        private List<Language> languages = new ArrayList<>();

        LanguageAdapter(Context context, int textViewResourceId, List<Language> languages) {
            super(context, textViewResourceId);
            updateLanguages(languages);
        }

        private int compareByName(Collator collator, Language lhs, Language rhs) {
            return collator.compare(StartActivitySwitcherNoUI.this.getString(lhs.getNameResId()), StartActivitySwitcherNoUI.this.getString(rhs.getNameResId()));
        }

        public void selectLanguage(int languageId) {
            // Must be set before resumeRouting, which would otherwise return at the routingEnabled
            // check.
            routingEnabled = true;
            // which from the dialog is a position in the sorted list, so it indexes languages
            // directly.
            Language language = languages.get(languageId);
            AvaCarApp.saveLanguage(language);
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
            preferenceStore.setBoolean("IS_LANGUAGE_CHOSEN", true);
            resumeRouting(StartActivitySwitcherNoUI.this);
        }

        public void updateLanguages(List<Language> languages) {
            final Collator collator = Collator.getInstance(Locale.getDefault());
            // PRIMARY strength ignores case and accent differences, so names such as "Español" and
            // "espanol" compare equal.
            collator.setStrength(Collator.PRIMARY);
            // Sorts the caller's list in place before copying it into this adapter.
            Collections.sort(languages, (lhs, rhs) -> compareByName(collator, lhs, rhs));
            this.languages.clear();
            this.languages.addAll(languages);
        }


        @Override
        public void clear() {
            // Clears only the language list, without calling ArrayAdapter.clear, and then
            // refreshes the view.
            languages.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Language language = (Language) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(StartActivitySwitcherNoUI.this).inflate(R.layout.simple_list_entry_with_icon_left, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.simpleListEntryTextView);
            textView.setText(getResources().getString(language.getNameResId()));

            return convertView;
        }
    }

    static void resumeRouting(StartActivitySwitcherNoUI startActivitySwitcherNoUI) {
        startActivitySwitcherNoUI.routeToNextScreen();
    }

    private void useEnglishLocale() {
        Locale locale = new Locale(Language.English.getIsoLanguageCode(), Country.United_Kingdom.getIsoCode());
        // Locale.setDefault changes the JVM-wide default, which the Collator in updateLanguages
        // also reads.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        // Also change the Application context's configuration
        AvaCarApp.getInstance().getResources().updateConfiguration(configuration, null);
    }
}

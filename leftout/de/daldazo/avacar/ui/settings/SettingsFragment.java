/*
 * Builds the settings screen from a preference XML resource and wires each entry to its behaviour.
 * onCreate inflates the screen and removes entries according to the number of stored vehicles and
 * feature switches. onViewCreated looks entries up, stores the ones needed later in fields, and
 * attaches listeners that launch activities, write flags to PreferenceStore or start and stop
 * location tracking. onResume, through createListView, re-checks the online state and vehicle
 * count to show, hide or enable entries again. The methods rely on Android calling onCreate, then
 * onViewCreated, then onResume, because the fields read on resume are filled in the first two.
 */
package de.daldazo.avacar.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.backup_restore.BackupSettingsActivity;
import de.daldazo.avacar.ui.connect.settings.DongleOverviewActivity;
import de.daldazo.avacar.ui.dfreeeze.onboarding.DFOnboardingActivity;
import de.daldazo.avacar.ui.language.LanguageActivity;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.avacar.ui.trips.ConfigureTripsCompleteActivity;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileOverviewActivity;
import de.daldazo.avacar.ui.views.preferences.VWSwitchCompatPreference;
import de.daldazo.vwconnect.R;

import app.core.AppVersionUtil;
import app.core.VehicleUtils;
import app.core.ConnectionState;
import app.core.DialogBuilder;
import app.core.LocationHelper;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.BackUpManager;
import app.core.LocationTracker;
import app.core.CredentialStore;
import app.core.EnvironmentProvider;
import app.core.PduManager2;
import app.core.CarProfileManager;
import app.core.ServiceReminder;
import app.core.FreemiumManager;
import app.core.AppLog;

/**
 * The preference fields keep references so that entries can be re-added, hidden or enabled after
 * creation; they stay null until onCreate (dongle entries) or onViewCreated (the rest) assigns
 * them.
 */
public class SettingsFragment extends BasePreferenceFragment {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG14 = "ZWWbXite4I";

    /**
     * Held as a field because an entry removed from its group can no longer be found there, yet
     * onResume must be able to add this same object back.
     */
    private Preference dongleOverviewPreference;
    private Preference dongleUpdatePreference;
    private Preference connectProfilePreference;
    /**
     * The whole category is removed and re-added by createListView, so its reference is kept next
     * to the logout entry itself.
     */
    private PreferenceCategory logoutCategory;
    private Preference logoutPreference;
    private Preference automaticServiceLeadPreference;
    /**
     * Not private, and assigned in onViewCreated; disableGpsTracking dereferences it, so that
     * method must not run before the field is set.
     */
    VWSwitchCompatPreference gpsAllowedPreference;
    private VWSwitchCompatPreference carportConsentPreference;

    /**
     * Compares by identity and looks only at direct children, not nested groups; a null group or
     * preference gives false.
     */
    private boolean containsPreference(PreferenceGroup preferenceGroup, Preference preference) {
        if (preferenceGroup == null || preference == null) return false;
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) == preference) return true;
        }
        return false;
    }

    /**
     * Builds a view through getView with no recycled view and no parent, then sets a bold title
     * and regular summary typeface; the layout must contain the standard title and summary
     * TextViews, or the setTypeface calls throw.
     */
    private void applyTypeface(final Preference preference) {
        if (preference == null) return; // guard against missing preference
        final View view = preference.getView(null, null);
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        final TextView sumamry = (TextView) view.findViewById(android.R.id.summary);
        title.setTypeface(AvaCarApp.boldTypefaceA);
        sumamry.setTypeface(AvaCarApp.regularTypeface);
        view.invalidate();
    }

    /**
     * Stores false for the exploration flag, then unchecks and disables its switch, so exploration
     * cannot be turned on while trip GPS recording is off; used at view creation and when
     * recording is switched off.
     */
    private void disableGpsTracking() {
        PreferenceStore.INSTANCE.setFlag("settings_settings_is_exploration_gps_allowed", false);
        gpsAllowedPreference.setChecked(false);
        gpsAllowedPreference.setEnabled(false);
    }

    /**
     * Keeps repeated onResume calls from adding the same object twice; null arguments are ignored.
     */
    private void addPreferenceIfMissing(PreferenceGroup group, Preference preference) {
        if (group == null || preference == null) return;
        if (!containsPreference(group, preference)) group.addPreference(preference);
    }

    /**
     * Captures the VIN of the current profile in the listener, so it must be bound again whenever
     * the profile changes; with no profile the method returns and any earlier listener stays in
     * place.
     */
    private void setupCarportConsentListener() {
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();
        if (profile == null) return;
        String vin = profile.getName();
        carportConsentPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The consent written is the negation of the flag stored before this change, not
            // newValue: a stored false gives consent true for this VIN. Returning true lets the
            // switch persist its new value.
            boolean flagIsSet = PreferenceStore.INSTANCE.getBooleanOrDefault("settings_carport_consent", false);
            AppLog.error(TAG14, "onPreferenceChanged : " + preference.getKey() + ",  Object: " + newValue + ". FlagIsSet: " + flagIsSet);
            AppLog.error(TAG14, "ConsentGiven old : " + VehicleUtils.hasCarportConsent(vin));
            VehicleUtils.setCarportConsent(vin, !flagIsSet);
            AppLog.error(TAG14, "ConsentGiven now : " + VehicleUtils.hasCarportConsent(vin));
            return true;
        });
    }

    /**
     * Missing keys are harmless here because applyTypeface returns early on a null preference.
     */
    private void applyTypefaces() {
        applyTypeface(findPreference2("settings_dongle_overview"));
        applyTypeface(findPreference2("settings_connect_new_dongle"));
        applyTypeface(findPreference2("settings_record_gps_during_trip"));
        applyTypeface(findPreference2("settings_notifications"));
        applyTypeface(findPreference2("settings_google_analytics"));
        applyTypeface(findPreference2("settings_complete_trips"));
        applyTypeface(findPreference2("settings_vehicle_management"));
        applyTypeface(findPreference2("settings_connect_profile"));
    }

    /**
     * Syncs the online-dependent entries with the service manager's current state; each block is
     * guarded because the fields are null until onViewCreated has found them.
     */
    public void createListView() {
        if (connectProfilePreference != null) {
            connectProfilePreference.setEnabled(AvaCarApp.getInstance().getServiceManager().isOnline());
        }

        if (logoutPreference != null) {
            // Removing first and then adding only when online keeps repeated calls from
            // duplicating the category; removing a category that is not present has no effect.
            getPreferenceScreen().removePreference(logoutCategory);
            if (AvaCarApp.getInstance().getServiceManager().isOnline()) getPreferenceScreen().addPreference(logoutCategory);
        }

        if (automaticServiceLeadPreference != null) {
            automaticServiceLeadPreference.setEnabled(AvaCarApp.getInstance().getServiceManager().isOnline());
        }

        if (carportConsentPreference != null) {
            carportConsentPreference.setEnabled(AvaCarApp.getInstance().getServiceManager().isOnline());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42 is the request code used when the language screen is started; only an OK result
        // restarts the host, which must be a MainActivity for the cast to work.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).restartWithNewLanguage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: getPreferenceScreen has nothing to return until the XML is inflated.
        inflatePreferences(R.xml.settings);
        PreferenceScreen prefScreen = getPreferenceScreen();
        // The casts assume these keys are groups in R.xml.settings; a missing key would make the
        // later calls throw.
        PreferenceGroup profilePreference = (PreferenceGroup) prefScreen.findPreference("settings_profile");
        PreferenceGroup dataPlugPreference = (PreferenceGroup) prefScreen.findPreference("settings_data_plug");
        PreferenceGroup servicePreference = (PreferenceGroup) prefScreen.findPreference("settings_service_title");

        // Captured before any removal so onResume can add these exact objects back once a vehicle
        // exists.
        dongleOverviewPreference = dataPlugPreference.findPreference("settings_dongle_overview");
        dongleUpdatePreference = dataPlugPreference.findPreference("settings_dongle_software_update");

        // check number of vehicles in db
        if (AvaCarDatabase.requireInstance().vehicleDao().countAll() <= 0) {
            dataPlugPreference.removePreference(dongleOverviewPreference);
            dataPlugPreference.removePreference(dongleUpdatePreference);
        }

        // disable connect partner device preference for all clients
        dataPlugPreference.removePreference(findPreference2("settings_connect_partner_device"));

        // These feature switches are checked only here, so a change to them shows only when the
        // fragment is created again.
        if (!ConnectionState.isDfreezeEnabled()) {
            servicePreference.removePreference(findPreference2("settings_dfreeeze"));
        }
        if (!ConnectionState.isAutomaticServiceLeadEnabled()) {
            servicePreference.removePreference(findPreference2("settings_automatic_service_lead"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs first so online-dependent entries are correct before the rest of the refresh.
        createListView();
        PreferenceGroup dataPlugPreference = (PreferenceGroup) getPreferenceScreen().findPreference("settings_data_plug");

        // check number of vehicles in db
        if (AvaCarDatabase.requireInstance().vehicleDao().countAll() <= 0) {
            dataPlugPreference.removePreference(dongleOverviewPreference);
            dataPlugPreference.removePreference(dongleUpdatePreference);
        } else {
            addPreferenceIfMissing(dataPlugPreference, dongleOverviewPreference);
            addPreferenceIfMissing(dataPlugPreference, dongleUpdatePreference);
        }

        PreferenceGroup servicePreference = (PreferenceGroup) getPreferenceScreen().findPreference("settings_service_title");
        // No null check, so the backup entry must exist in the service group; it is enabled only
        // when BackUpManager reports a VIN.
        Preference pref = servicePreference.findPreference("settings_backup");
        pref.setEnabled(BackUpManager.hasVin());

        Preference pduPrefs = servicePreference.findPreference("settings_pdu");
        Vehicle currentProfile = CarProfileManager.getInstance().getCurrentProfile();
        // The entry is removed when the mode is off, no profile is selected, or the profile is not
        // Mqb; for example, mode on with a non-Mqb profile removes it. Because it is not kept in a
        // field, later resumes no longer find it and skip both blocks.
        if (pduPrefs != null && (!PduManager2.instance.isPduModeEnabled() || currentProfile == null || !currentProfile.isMqb())) {
            servicePreference.removePreference(pduPrefs);
        }

        // Also runs right after removal, on the detached object.
        if (pduPrefs != null) {
            pduPrefs.setEnabled(AvaCarApp.getInstance().getServiceManager().isOnline());
        }
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);
        // initialize preference
        gpsAllowedPreference = (VWSwitchCompatPreference) findPreference2("settings_settings_is_exploration_gps_allowed");

        // When trip recording is off, the exploration switch starts unchecked and disabled.
        final boolean trackingFlagIsSet = PreferenceStore.INSTANCE.isFlagSet("settings_record_gps_during_trip");
        if (!trackingFlagIsSet) {
            disableGpsTracking();
        }

        Preference handsFreePreference = findPreference2("settings_hands_free");

        if (handsFreePreference != null) {
            // Each screen-launching listener sets CLEAR_TOP and returns true to mark the click as
            // handled.
            handsFreePreference.setOnPreferenceClickListener(preference -> {
                Intent i = new Intent(getActivity(), HandsFreeSettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            });
        }

        if (dongleOverviewPreference != null) {
            dongleOverviewPreference.setOnPreferenceClickListener(preference -> {
                Intent i = new Intent(getActivity(), DongleOverviewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            });
        }

        // No null guard, so this key must exist; the click is passed to
        // MainActivity.onSearchClosed instead of starting an activity.
        findPreference2("settings_connect_new_dongle").setOnPreferenceClickListener(preference -> {
            AppLog.error(TAG14, "Connect a new Dongle");
            ((MainActivity) getActivity()).onSearchClosed();
            return true;
        });

        if (dongleUpdatePreference != null) {
            dongleUpdatePreference.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "Software Update");
                Intent i;
                i = new Intent(getActivity().getBaseContext(), DongleUpdateActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            });
        }
        Preference connectPartnerDevicePreference = findPreference2("settings_connect_partner_device");
        // Guarded because onCreate removes this entry from its group.
        if (connectPartnerDevicePreference != null) {
            connectPartnerDevicePreference.setOnPreferenceClickListener(preference -> {
                Intent i;
                i = new Intent(getActivity().getBaseContext(), PartnerDeviceSettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            });
        }

        findPreference2("settings_change_language").setOnPreferenceClickListener(preference -> {
            Intent i;
            i = new Intent(getActivity().getBaseContext(), LanguageActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started for a result with request code 42, which onActivityResult checks before
            // restarting with the new language.
            startActivityForResult(i, 42);
            return true;
        });

        // Switching off stops tracking and disables exploration. Switching on re-enables the
        // exploration switch, offers the system location settings when GPS is off, and starts
        // tracking whatever the dialog answer is.
        findPreference2("settings_record_gps_during_trip").setOnPreferenceChangeListener((preference, newValue) -> {
            // The cast unboxes the Boolean that a switch preference passes as newValue.
            if (!(boolean) newValue) {
                LocationTracker.getInstance().stopTrackingFromPreference();
                disableGpsTracking();
                return true;
            }
            gpsAllowedPreference.setEnabled(true);
            if (!LocationHelper.isGpsEnabled(getActivity())) {
                new DialogBuilder(getActivity())
                        .setTitle(R.string.gps_dialog_title)
                        .setMessage(R.string.gps_dialog_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                        .show();
            }

            LocationTracker.getInstance().startTrackingFromPreference();
            return true;
        });

        gpsAllowedPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            final Boolean explorationIsChecked = (Boolean) newValue;
            // The exploration flag is written here explicitly in addition to the switch's own
            // persisted value.
            PreferenceStore.INSTANCE.setFlag("settings_settings_is_exploration_gps_allowed", explorationIsChecked);
            // don't show the GPS popup again
            PreferenceStore.INSTANCE.setFlag("is_gps_popup_shown", true);
            return true;
        });

        Preference ensightenTracking = findPreference2("settings_allow_ensighten_tracking");
        if (ensightenTracking != null) {
            ensightenTracking.setOnPreferenceChangeListener((preference, newValue) -> {
                // The change listener runs before the new value is persisted, so the flag is read
                // on a Handler one second later, when it reflects the new choice; the tagging util
                // is initialized only if tracking is now allowed.
                new Handler().postDelayed(() -> {
                    AvaCarApp.getInstance().logFormatted("ensighten", "settings", "" + PreferenceStore.INSTANCE.isFlagSet("settings_allow_ensighten_tracking"));
                    if (PreferenceStore.INSTANCE.isFlagSet("settings_allow_ensighten_tracking")) {
                        EnsightenTaggingUtil.initialize(AvaCarApp.getInstance().getApplicationContext());
                    }
                }, 1000L);
                // This click event is sent at once, before the delayed check and regardless of the
                // direction of the change.
                EnsightenTaggingUtil.track(new TaggingEvent(SettingsFragment.class, "VWConnect_TrackingOptOut_Click"));
                return true;
            });
        }

        carportConsentPreference = (VWSwitchCompatPreference) findPreference2("settings_carport_consent");
        // On each profile change the stored consent flag is reloaded for the new vehicle, then the
        // consent listener is bound again so it writes to the new VIN.
        CarProfileManager.getInstance().addProfileListener(() -> {
            Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
            if (vehicle != null) {
                ServiceReminder reminder = AvaCarDatabase.requireInstance().serviceReminderDao().findByVinAndType(vehicle.getName(), ServiceReminder.ReminderType.CARPORT.name());
                if (reminder != null) {
                    // The flag follows the CARPORT reminder's dismissed state for this VIN: a
                    // dismissed reminder sets it to true.
                    PreferenceStore.INSTANCE.setFlag("settings_carport_consent", reminder.isDismissed());
                    boolean newFlag = PreferenceStore.INSTANCE.getBooleanOrDefault("settings_carport_consent", false);
                    AppLog.error(TAG14, "Vehicle Change: Set Consent-Preference to vehicle's consent: " + newFlag);
                } else {
                    PreferenceStore.INSTANCE.setFlag("settings_carport_consent", false);
                    AppLog.error(TAG14, "Vehicle Change: No consent given yet, set Consent-Preference to false!");
                }
                setupCarportConsentListener();
            }
        });
        // Initial binding for the profile that is current when the view is created.
        setupCarportConsentListener();

        Preference notificationPreference = findPreference2("settings_notifications");
        if (notificationPreference != null) {
            notificationPreference.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "Notification settings");
                Intent iIoTNotification = new Intent(AvaCarApp.getInstance(), NotificationSettingsActivity.class);
                iIoTNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iIoTNotification);
                return true;
            });
        }

        Preference dfereezePrefs = findPreference2("settings_dfreeeze");
        Preference backupPrefs = findPreference2("settings_backup");
        if (backupPrefs != null) {
            backupPrefs.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "Backup settings");
                Intent iBackup = new Intent(AvaCarApp.getInstance(), BackupSettingsActivity.class);
                // Uses SINGLE_TOP here, unlike the CLEAR_TOP of the other launches.
                iBackup.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(iBackup);

                return true;
            });
        }

        if (dfereezePrefs != null) {
            dfereezePrefs.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "DFreeeze Settings");
                /* If offline and without a stored user name, switch to the My Volkswagen section. */
                if (!AvaCarApp.getInstance().getServiceManager().isOnline()
                        && CredentialStore.getInstance().loadCredentials().getUsername().isEmpty()) {

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showSection(R.string.title_section_MyVolskwagen);
                    }

                } else {
                    Intent iDfreeeze;
                    if (CredentialStore.getInstance().loadCredentials().getUsername().isEmpty()) {
                        iDfreeeze = new Intent(getActivity(), DFOnboardingActivity.class);
                    } else {
                        iDfreeeze = new Intent(getActivity(), DFreeezeSettingsActivity.class);
                    }
                    iDfreeeze.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iDfreeeze);

                }
                return true;
            });
        }

        // Kept in a field so createListView can enable it according to the online state.
        automaticServiceLeadPreference = findPreference2("settings_automatic_service_lead");
        if (automaticServiceLeadPreference != null) {
            automaticServiceLeadPreference.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "Automatic Service Lead settings");
                Intent iAutomaticServiceLead = new Intent(AvaCarApp.getInstance(), AutomaticServiceLeadSettingsActivity.class);
                iAutomaticServiceLead.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iAutomaticServiceLead);
                return true;
            });
        }

        Preference pduPrefs = findPreference2("settings_pdu");
        if (pduPrefs != null) {
            pduPrefs.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "PDU Settings");
                Intent iPDU = new Intent(AvaCarApp.getInstance(), PDUSettingsActivity.class);
                iPDU.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iPDU);
                return true;
            });
        }

        // No null guard, so this key must exist in the XML.
        findPreference2("settings_complete_trips").setOnPreferenceClickListener(preference -> {
            AppLog.error(TAG14, "Complete trips Settings");
            Intent iIoTTrips = new Intent(AvaCarApp.getInstance(), ConfigureTripsCompleteActivity.class);
            iIoTTrips.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iIoTTrips);
            return true;
        });

        Preference vehicleManagementPreference = findPreference2("settings_vehicle_management");
        if (vehicleManagementPreference != null) {
            vehicleManagementPreference.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "manage profiles");
                Intent iIoTProfiles = new Intent(AvaCarApp.getInstance(), VehicleProfileOverviewActivity.class);
                iIoTProfiles.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the fixed value 5 under this extra key.
                iIoTProfiles.putExtra("SELECTED_KVPS_ID", 5);
                startActivity(iIoTProfiles);
                return true;
            });
        }

        connectProfilePreference = findPreference2("settings_connect_profile");
        if (connectProfilePreference != null) {
            connectProfilePreference.setOnPreferenceClickListener(preference -> {
                AppLog.error(TAG14, "connect vw-profile");
                Intent iVwProfile = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
                iVwProfile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                iVwProfile.putExtra("FIRST_START", false); // not first start
                // The extra is true exactly when FreemiumManager reports freemium as disabled.
                iVwProfile.putExtra(
                        "FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER",
                        !FreemiumManager.getInstance().isFreemiumEnabled()
                );
                startActivity(iVwProfile);
                return true;
            });
        }

        // Both are kept so createListView can show the category only while online; the cast
        // assumes the key names a PreferenceCategory.
        logoutCategory = (PreferenceCategory) findPreference2("settings_logout_category");
        logoutPreference = findPreference2("settings_logout");
        if (logoutPreference != null) {
            logoutPreference.setOnPreferenceClickListener(preference -> {
                ((MainActivity) getActivity()).openLevelChangeDialog();
                return true;
            });
        }

        Preference serial = findPreference2("settings_dongle_serial");
        Preference db = findPreference2("settings_dongle_db");
        Preference wp = findPreference2("settings_dongle_sw_version");
        Preference country = findPreference2("chosen_country");
        Preference appVersion = findPreference2("settings_app_version");

        // The dongle info rows show stored strings; a value that was never stored yields an empty
        // summary rather than null.
        if (serial != null) {
            serial.setSummary(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_serial"));
        }
        if (db != null) {
            db.setSummary(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_db"));
        }
        if (wp != null) {
            wp.setSummary(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_sw_version"));
        }
        if (country != null) {
            country.setTitle(getActivity().getString(R.string.country));
            // The summary joins the localized name of the chosen country and the environment's
            // country code with a space.
            country.setSummary(getActivity().getString(AvaCarApp.getChosenCountry().getNameResId()) + " " + EnvironmentProvider.getInstance().getCountryCode());
        }
        if (appVersion != null) {
            appVersion.setSummary(AppVersionUtil.getVersionName(getContext()));
        }

        // Runs last, after every lookup and listener above, on the eight entries that
        // applyTypefaces names.
        applyTypefaces();
    }
}

/*
 * Sends anonymous records about the chosen service partner in four situations, each at most once,
 * gated by isServiceAvailable and by flags in PreferenceStore. Each method returns false when the
 * service is unavailable or the record has no favourite dealer, true when there is nothing to
 * send, and otherwise the result of sendRecord. The methods are static synchronized on the class,
 * so only one runs at a time and a flag check cannot race the matching flag write.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.anonymousdata.AnonymousDataJobService;
import de.daldazo.avacar.backend_integration.anonymousdata.AnonymousDataScheduler;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.language.Country;

public class ServicePartnerSync {
    public static synchronized boolean syncInitialServicePartner() {
        boolean z = true;
        if (!isServiceAvailable()) {
            z = false;
        } else if (!PreferenceStore.INSTANCE.getBooleanOrDefault("anonymous_initial_service_partner", false)) {
            AppStatusRecord initial = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.INIT_SERVICE_PARTNER);
            if (!initial.hasFavouriteDealer()) {
                z = false;
            } else {
                // The flag is set even if sendRecord returns false, so a failed send is not
                // attempted again.
                z = AnonymousDataJobService.sendRecord(initial);
                PreferenceStore.INSTANCE.setFlag("anonymous_initial_service_partner", true);
            }
        }
        return z;
    }

    public static synchronized boolean syncUpdateServicePartner() {
        boolean z = true;
        if (!isServiceAvailable()) {
            z = false;
        } else {
            boolean dealerSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("EXISTING_SERVICE_PARNTER_SEND", false);
            boolean initialSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("anonymous_initial_service_partner", false);
            // Skipped when either the update flag or the initial flag is already set, so a user
            // who sent the initial record never sends this one, or when no partner is chosen.
            if (dealerSynced || initialSynced || !AvaCarApp.isServicePartnerChosen()) {
                z = true;
            } else {
                AppStatusRecord update = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.UPDATE_SERVICE_PARTNER);
                if (!update.hasFavouriteDealer()) {
                    z = false;
                } else {
                    z = AnonymousDataJobService.sendRecord(update);
                    PreferenceStore.INSTANCE.setFlag("EXISTING_SERVICE_PARNTER_SEND", true);
                }
            }
        }
        return z;
    }

    public static synchronized boolean syncRegisteredUpdateServicePartner() {
        boolean z = true;
        if (!isServiceAvailable()) {
            z = false;
        } else {
            boolean updateSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("ANONYMOUS_REGISTERED_UPDATE_SERVICE_PARTNER", false);
            boolean initSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("ANONYMOUS_REGISTERED_INIT_SERVICE_PARTNER", false);
            boolean loggedIn = AvaCarApp.getInstance().getServiceManager().isLoggedIn();
            // The registered init and update flags exclude each other: once either is set, neither
            // registered record is sent.
            if (updateSynced || initSynced || !AvaCarApp.isServicePartnerChosen() || !loggedIn) {
                z = true;
            } else {
                AppStatusRecord update = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.REGISTERED_UPDATE_SERVICE_PARTNER);
                if (!update.hasFavouriteDealer()) {
                    z = false;
                } else {
                    z = AnonymousDataJobService.sendRecord(update);
                    PreferenceStore.INSTANCE.setFlag("ANONYMOUS_REGISTERED_UPDATE_SERVICE_PARTNER", true);
                }
            }
        }
        return z;
    }

    public static synchronized boolean syncRegisteredInitServicePartner() {
        boolean z = true;
        if (!isServiceAvailable()) {
            z = false;
        } else {
            boolean initServiceSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("ANONYMOUS_REGISTERED_INIT_SERVICE_PARTNER", false);
            boolean updateServiceSynced = PreferenceStore.INSTANCE.getBooleanOrDefault("ANONYMOUS_REGISTERED_UPDATE_SERVICE_PARTNER", false);
            // Unlike the registered update, this path requires neither a login nor a chosen
            // service partner.
            if (updateServiceSynced || initServiceSynced) {
                z = true;
            } else {
                AppStatusRecord record = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.REGISTERED_INIT_SERVICE_PARTNER);
                if (!record.hasFavouriteDealer()) {
                    z = false;
                } else {
                    z = AnonymousDataJobService.sendRecord(record);
                    PreferenceStore.INSTANCE.setFlag("ANONYMOUS_REGISTERED_INIT_SERVICE_PARTNER", true);
                }
            }
        }
        return z;
    }

    // Anonymous data is only sent when the chosen country is in the remotely provided list
    public static boolean isServiceAvailable() {
        Country country = AvaCarApp.getChosenCountry();
        // fetchResource is called on every invocation, including once per sync method, with no
        // caching here.
        ProfileResult serviceResponse = AvaCarApp.getInstance().getServiceManager().fetchResource("5769c3f84b914abe165ab3b2cbd98898");
        // Anything other than status 200 with a non-null message counts as unavailable, and the
        // message text is handed to isCountryListed as the country list.
        if (serviceResponse.getStatusCode() == 200 && serviceResponse.getStatusMessage() != null && AnonymousDataJobService.isCountryListed(country, serviceResponse.getStatusMessage())) {
            return true;
        }
        return false;
    }
}

/*
 * Stores the latest average consumption reading in the current car profile. onSignalChanged picks
 * the signal from each incoming set, preferring the CNG value and otherwise the plain or VW526
 * attribute chosen by the profile's platform. updateAverage then checks that the element has a
 * value and one of the three accepted attribute ids. It writes the value and the current time into
 * the profile and saves it. subscribe must be called before any readings arrive.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Date;

/**
 * Listens to all values which contain the average consumption and stores the latest one in the
 * current car profile.
 */
public class AverageConsumptionTracker implements ContinuousDataReader.DataListener {

    /**
     * Created lazily by getInstance on its first call; there is no locking around the null check.
     */
    private static AverageConsumptionTracker instance;
    private static final String TAG = "vbk8uUMuXJ";

    private AverageConsumptionTracker() {
    }

    /**
     * Returns a singleton instance of the AverageConsumptionTracker class.
     */
    public static AverageConsumptionTracker getInstance() {

        if (instance == null) {
            instance = new AverageConsumptionTracker();
        }

        return instance;
    }

    private void updateAverage(UrlDataElement signal) {

        // Elements without a value are dropped, so the stored average keeps its last good reading.
        if (!signal.hasValue()) {
            return;
        }

        // The three ids are looked up on every call; a URL that matches none of them is ignored,
        // so only consumption attributes ever reach the profile.
        int averageCngUrl = UrlTranslationCache.getInstance().getAttributeId(
                                "AverageCNGValuePerMileage");
        int averageConsumptionPerKmUrl = UrlTranslationCache.getInstance().getAttributeId(
                                            "AverageValuePerMileage");
        int averageConsumptionPerKmUrlVW526 = UrlTranslationCache.getInstance().getAttributeId(
                                            "AverageValuePerMileageVW526");

        if (signal.getUrl() != averageCngUrl &&
                signal.getUrl() != averageConsumptionPerKmUrl &&
                signal.getUrl() != averageConsumptionPerKmUrlVW526) {
            return;
        }

        long now = new Date().getTime();
        // The current profile is dereferenced without a null check, so a profile must be active
        // whenever a matching signal arrives.
        CarProfile profile = CarProfileManager.getInstance().getCurrentProfile();

        double newConsumptionPerMileageValue = signal.getDoubleValue();

        AppLog.debug(TAG, "Update average consumption with the value:  "
                         + newConsumptionPerMileageValue);
        // The reading is stored through setDistanceKm and stamped with the current time through
        // setDueDate, then persisted in one saveAndLog call.
        profile.setDistanceKm(newConsumptionPerMileageValue);
        profile.setDueDate(now);
        AvaCarDatabase.requireInstance().getNotificationDao().saveAndLog(profile);
    }

    /**
     * Subscribes this tracker to the ContinuousDataReader.
     */
    public void subscribe() {

        AppLog.debug(TAG, "subscribing to ContinuousDataReader");
        ContinuousDataReader.getInstance().addSignalListener(this);
    }

    @Override
    public void onSignalChanged(SignalSet signals) {

       UrlDataElement averageCngValue = signals.getSignal("AverageCNGValuePerMileage");
       if (averageCngValue == null) {

            // The CNG value takes priority; only when it is absent is the platform-specific
            // consumption attribute read, which also requires a current profile.
            String averageConsumptionAttribute = CarProfileManager.getInstance().
                    	getCurrentProfile().getPlatform() == CarProfile.Platform.VW526 ?
                        	"AverageValuePerMileageVW526" :
                        	"AverageValuePerMileage";
            averageCngValue = signals.getSignal(averageConsumptionAttribute);
        }

        if (averageCngValue != null) {

            AppLog.debug(TAG, "Received new average consumption value");
            updateAverage(averageCngValue);
        }
    }
}

package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for updating the partner data and correct the related challenge.
 */

public class PartnerSync {

    private static final String TAG = "o.LSludRLiAf";

    /**
     * Loads the partner data and updates it in the database, if an old kvps exists on an
     * active challenge it will be updated according to the new partner data.
     *
     * @throws ServicePartnerException if data could not be read
     */
    public static void syncPartnerData() throws ServicePartnerException {
        // The partner file is read before the database is touched. If reading throws, the stored
        // partners stay as they are.
        List<Place> servicePartners = new ArrayList<>();
        for (ServicePartner partner : ServicePartnerLoader.loadFromAssets("json/partners")) {
            servicePartners.add(ServicePartnerDao.toPlace(partner));
        }
        Challenge challenge = AvaCarDatabase.requireInstance().getSupportHelper().findById(19L);

        if (challenge != null && challenge.getSourceName() != null && challenge.isRunning()) {
            String kvps;
            AppLog.error(TAG, "Aktive Challenge " + challenge.resolveName());
            kvps = challenge.getSourceName();
            AppLog.error(TAG, "Extra (kvps) : " + kvps + " (" + kvps.matches("[A-Z]+[0-9]+") + ")");
            // A source name of upper-case letters followed by digits is already a kvps code and is
            // kept. Any other value is treated as a numeric service partner id.
            if (kvps == null || kvps.matches("[A-Z]+[0-9]+")) {
                AppLog.error(TAG, "ELSE (MATCHT KVPS ODER EXTRA==NULL)");
            }
            else {
                try {
                    AppLog.error(TAG, "Kein KVPS");
                    // A non-numeric value or an unknown partner id ends in the catch block, and
                    // the challenge is left unchanged.
                    long servicePartnerId = Long.parseLong(kvps);
                    AppLog.error(TAG, "servicePartnerId: " + servicePartnerId);
                    // This lookup must come before the delete and insert below, because it reads
                    // the old partner rows.
                    Place sp = AvaCarDatabase.requireInstance().getCacheDao().findById(servicePartnerId);
                    AppLog.error(TAG, "sp: " + sp);
                    String kvpsId = sp.getCode();
                    AppLog.error(TAG, "kvpsId: " + kvpsId);
                    challenge.setSourceName(kvpsId);
                    AvaCarDatabase.requireInstance().getSupportHelper().update(challenge);
                }
                catch (Exception e) {
                    AppLog.error(TAG, "CATCH " + e.getMessage());
                }
            }
        }
        // The partner table is replaced whether or not the challenge update succeeded.
        AvaCarDatabase.requireInstance().getCacheDao().deleteAll();
        AvaCarDatabase.requireInstance().getCacheDao().insertAll(servicePartners);
    }

}

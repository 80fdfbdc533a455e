/*
 * Refreshes the locally cached service-partner list as a scheduled job. On Android O and later,
 * onCreate shows a foreground progress notification, and the job thread removes it when done.
 * onStartJob runs performUpdate on a background thread, passing the cache's last-update value.
 * performUpdate fetches changes, splits them into update, insert and delete lists against the
 * cache, writes them in one updateAll call, and on success stores the timestamp that isUpdateDue
 * and shouldRun read. loadInitialData separately fills the cache through PartnerSync and records
 * the outcome in a preference flag.
 */
package de.daldazo.avacar.backend_integration.servicepartner

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Build
import android.text.TextUtils
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import app.core.VwcLogger
import app.core.NetworkUtils
import app.core.Place
import app.core.ServicePartner
import app.core.ServicePartnerDao
import app.core.ServicePartnerException
import app.core.PartnerSync
import app.core.ServicePartnerLoader
import app.core.ServicePartnerUpdateCallback
import app.core.PreferenceStore

/**
 * This service provides the possibility to schedule jobs periodically in order to load updated
 * ServicePartner data and use them for the AvaCar application.
 */
class ServicePartnerUpdateService : JobService() {

    /**
     * Overridden onCreate method [JobService.onCreate]
     */
    override fun onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the manager is null, no foreground notification is started.
            val manager = AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (manager != null) {
                val error = Notification.Builder(applicationContext,
                    AppNotificationManager.getForegroundChannelId())
                    .setSmallIcon(R.drawable.ic_mapping_table)
                    .setContentTitle(getString(R.string.load_servicepartner_progress_message))
                    .setProgress(1, 0, true)
                    .build()
                // startForeground and notify use the same id, so the one posted notification is
                // the foreground one that stopForeground(true) later removes.
                startForeground(8413694,
                    error)
                manager.notify(8413694, error)
            }
        }
        super.onCreate()
    }

    /**
     * Executes jobs whenever possible based on scheduling parameters.
     * @param params Job's parameters.
     * @return Should return true if job is running asynchronously.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        // The work runs on its own thread; returning true keeps the job open until jobFinished is
        // called.
        Thread {
            performUpdate(AvaCarDatabase.getInstance().getCacheDao().getLastUpdate())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true)
            }
            // Passing false asks the scheduler not to reschedule this run.
            jobFinished(params, false)
        }.start()
        return true
    }

    /**
     * Called by the system to notify a Job that it has been stopped before completion.
     * If job is aborted remove the notification.
     * @param params Job's parameters.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks the scheduler to reschedule the stopped job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        return true
    }

    companion object {
        private val TAG = ServicePartnerUpdateService::class.java.simpleName

        @JvmStatic
        fun getLastUpdateTimestamp(): Long {
            // Reads the stored success timestamp, passing the cache's last-update value as the
            // default.
            return PreferenceStore.getLongWithDefault("SERVICE_PARTNER_UPDATE_TIMESTAMP", AvaCarDatabase.getInstance().getCacheDao().getLastUpdate())
        }

        @JvmStatic
        fun loadInitialData() {
            // reload if there is no cache at all or the JSON has not been loaded yet
            val reloadData = AvaCarDatabase.getInstance().getCacheDao().count() == 0
            // The cache is reloaded if it has no rows or this flag is still false.
            val wasLoaded = PreferenceStore.getBooleanValue("SERVICE_PARTNER_FROM_JSON_LOADED23", false)
            if (!wasLoaded || reloadData) {
                try {
                    PartnerSync.syncPartnerData()
                    // The flag is set only after syncPartnerData returns without throwing.
                    PreferenceStore.setBoolean(
                        "SERVICE_PARTNER_FROM_JSON_LOADED23",
                        true)
                } catch (e: ServicePartnerException) {
                    // On ServicePartnerException the partial cache is wiped and the flag reset, so
                    // the next call retries; other exceptions propagate.
                    AvaCarDatabase.getInstance().getCacheDao().deleteAll()
                    PreferenceStore.setBoolean(
                        "SERVICE_PARTNER_FROM_JSON_LOADED23",
                        false)
                }
            }
        }

        @JvmStatic
        fun performUpdate(serviceDate: Long): Boolean {
            VwcLogger.debug(TAG, "ServicePartnerUpdate invoked.")
            // Listeners hear of the start here; notifyUpdateFinished at the end closes the pair.
            ServicePartnerUpdateCallback.notifyUpdateStarted()
            val start = System.currentTimeMillis()
            val result = AvaCarApp.getInstance().getServiceManager().fetchServicePartners(serviceDate)
            var seconds = (System.currentTimeMillis()-start)/1000.0
            VwcLogger.debug(TAG, "ServicePartnerUpdate response after ${seconds} seconds")
            // Keys are converted to Place; a true value marks a partner to keep (update or
            // insert), false one to delete.
            val updatedPartners: Map<Place, Boolean> = ServicePartnerLoader.parseActiveMap(result).mapKeys { ServicePartnerDao.toPlace(it.key) }
            seconds = (System.currentTimeMillis()-start)/1000.0
            VwcLogger.debug(TAG, "ServicePartnerUpdate updatedPartners size: ${updatedPartners.keys.size} after ${seconds} seconds")

            // Success depends only on the response string being non-empty, but the diff below runs
            // either way.
            val updateResponseSuccessful = !TextUtils.isEmpty(result)

            //aggregate list of servicePartner wrt operation
            val servicePartnerLocal = AvaCarDatabase.getInstance().getCacheDao().getAll()
            seconds = (System.currentTimeMillis()-start)/1000.0
            VwcLogger.debug(TAG, "ServicePartnerUpdate ServicePartnerLocal size: ${servicePartnerLocal.size} after ${seconds} seconds")
            //update
            val step1 = updatedPartners.keys.filter {
                val status = updatedPartners.getOrDefault(it, true)
                val existing = servicePartnerLocal.any {pl -> pl.code == it.code }
                status && existing
            }

            //insert
            val step2 = updatedPartners.keys.filter {
                val status = updatedPartners.getOrDefault(it, true)
                val existing = servicePartnerLocal.none {pl -> pl.code == it.code }
                status && existing
            }

            //delete
            val step3 = servicePartnerLocal.filter { location ->
                val status = updatedPartners.getOrDefault(location, true)
                val existing = servicePartnerLocal.any {pl -> pl.code == location.code }
                (!status && existing) || location.city == "JPN"
            }

            //write to DB
            AvaCarDatabase.getInstance().getCacheDao().updateAll(step3, step1, step2)

            // If a partner was chosen, the first vehicle whose favourite partner is no longer
            // cached, while there are no trips, gets a notification; the break limits this to one.
            if (AvaCarApp.isServicePartnerChosen()) {
                val vehicles = AvaCarDatabase.getInstance().getNotificationDao().findAll()
                for (vehicle in vehicles) {
                    if (AvaCarDatabase.getInstance().getCacheDao().findServicePartner(
                            vehicle.favouriteServicePartnerId) == null &&
                            AvaCarDatabase.getInstance().assetDao.getAllTrips().size <= 0) {
                        AppNotificationManager.showNoServicePartnerNotification(vehicle.id)
                        break
                    }
                }
            }
            val finish = System.currentTimeMillis()
            VwcLogger.debug(TAG, "ServicePartnerUpdate terminated with ${updatedPartners.size} \n ServicePartnerUpdate [SECONDS] [UPDATE] [INSERT] [DELETE] - [${(finish-start)/1000.0}] [${step1.size}] [${step2.size}] [${step3.size}]")

            // The timestamp moves only on success, so after a failure isUpdateDue stays true and
            // the next run retries.
            if (updateResponseSuccessful) {
                PreferenceStore.setLong("SERVICE_PARTNER_UPDATE_TIMESTAMP",
                    System.currentTimeMillis())
            }

            ServicePartnerUpdateCallback.notifyUpdateFinished()
            return updateResponseSuccessful
        }

        /**
         * An update is due four days after the last one.
         */
        @JvmStatic
        fun isUpdateDue(): Boolean {
            // Example: a last update at time t makes an update due once now exceeds t + 345600000
            // ms; being exactly equal does not count.
            return getLastUpdateTimestamp() + 345600000L < System.currentTimeMillis()
        }

        /**
         * The conditions short-circuit in order, so when no update is due, the authorization and
         * network checks are skipped.
         */
        @JvmStatic
        fun shouldRun(): Boolean {
            // only try update if update is due, the data is ready and the device is online
            return isUpdateDue() && AvaCarApp.getInstance().getDataStore().isAuthorized() && NetworkUtils.isOnline(AvaCarApp.getInstance())
        }
    }
}

package de.daldazo.pdu.rest.services

import android.app.job.JobParameters
import android.app.job.JobService
import app.core.PduManager
import app.core.VwcLog
import app.core.ApiResponse
import de.daldazo.pdu.persistence.PduDatabase

/**
 * Job service that uploads stored warning data and asks for a reschedule when any upload fails.
 */
class IngestorService : JobService() {

    companion object {

        /**
         * Sends the contents of [WarningDao.getUnsent] that contain data to the backend.
         * @return (True): if every request that got a response was successful.
         */
        fun uploadPending(): Boolean {
            val warningDao = PduDatabase.INSTANCE.warningDao
            var singleSuccess = true
            for (wl in warningDao.getUnsent()) {
                // Items without data are deleted unsent and do not affect the result.
                if (wl.carDataItemList.isEmpty()) {
                    //delete the item if it doesnt contain any data
                    warningDao.delete(wl)
                    continue
                }

                val response: ApiResponse<*>? = PduManager.instance.sendCarData(wl)
                // A null response leaves the item unchanged and does not count as a failure.
                if (response != null) {
                    //a conflict from the backend is handled the same as success
                    val success = response.isSuccessful || response.statusCode == 409
                    //tries again if sending failed
                    if (success) {
                        wl.complete = true
                        warningDao.update(wl)
                    }

                    singleSuccess = singleSuccess && success
                }
            }
            return singleSuccess
        }
    }

    override fun onStartJob(parameters: JobParameters?): Boolean {
        VwcLog.setTag("pdulib")
        VwcLog.log("Started IngestorService")

        val worker = Thread {
            // needsReschedule is true exactly when uploadPending reported a failed response.
            jobFinished(parameters, !uploadPending())
        }
        worker.start()

        // true because the work continues on the worker thread, which calls jobFinished itself.
        return true
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        return true
    }
}

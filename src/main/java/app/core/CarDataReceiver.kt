package app.core

import android.content.Context
import de.daldazo.pdu.persistence.PduDatabase

/**
 * Takes the car data of a data collection: a record not yet stored for its request and VIN (or
 * changed since) is stored in the PDU database, and with consent the ingestor job is scheduled,
 * which uploads what is stored. start() and setExpectedCount(n) count one collection's results.
 */
class CarDataReceiver(private val context: Context, private val consentHolder: ConsentHolder) {
    private var expectedCount = 0
    private var receivedCount = 0
    private var newCount = 0

    fun start() {
        receivedCount = 0
        newCount = 0
    }

    fun setExpectedCount(count: Int) {
        expectedCount = count
    }

    fun receive(carData: CarData?) {
        receivedCount++
        if (carData != null) {
            val carDataDao = PduDatabase.INSTANCE.warningDao
            val stored: CarData? = carDataDao.findByIdAndVin(carData.requestHash, carData.vin)
            if (stored == null || stored.hashCode() != carData.hashCode()) {
                newCount++
                carDataDao.insert(carData)
                if (consentHolder.isGranted()) {
                    PduJobScheduler.scheduleIngestorJob(context)
                }
            }
        }
        VwcLog.log("CarData received: $receivedCount of $expectedCount, new: $newCount")
    }
}

/*
 * Counts how many of the last seven calendar days have at least one asset record in the database
 * and saves that count as progress. The challenge is completed for the selected vehicle once the
 * count reaches five. score and scaleToPercent convert between day counts and percent.
 */
package app.core

import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.Calendar
import java.util.GregorianCalendar

class WeeklyTripUsageCheck : Challenge() {

    companion object

    override fun evaluate(data: Any?): Boolean {
        val nowMillis = System.currentTimeMillis()
        var numberOfDaysUsingVehicle = 0;

        val nowDateFields = DateUtils.dateFields(nowMillis)

        // Define today calendar
        val calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = DateUtils.dateToMillis(nowDateFields[0], nowDateFields[1], nowDateFields[2], 23, 59, 59)

        //-- Sub sequentially week days from 0 till including 6
        for(i in 0..6) {
            val endRangeDate = calendar.timeInMillis
            //-- Check that there is at least 1 entry in the database between the startRangeDate
            //-- and the endRangeDate
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            // Adding one second makes each window start exactly at midnight: if end is day N
            // 23:59:59, start is day N 00:00:00. The next window then ends at day N-1 23:59:59, so
            // no two windows overlap.
            val startRangeDate = calendar.timeInMillis + 1000

            val findBetween = AvaCarDatabase.getInstance().assetDao.findBetween(
                startRangeDate,endRangeDate)

            if(findBetween.size >= 1) {
                numberOfDaysUsingVehicle++
            }
        }

        val progress = numberOfDaysUsingVehicle.toDouble()
        // Returns true whenever progress changed, whether it rose or fell. Only a rise can trigger
        // completion.
        return if(progress > this.progress) {
            this.progress = progress

            if(numberOfDaysUsingVehicle >= 5) {
                completeChallengeForVehicle(VehicleStore.selectedVehicle().id)
                completeTime = System.currentTimeMillis()
            }

            true
        } else if(progress < this.progress) {
            this.progress = progress

            true
        } else {
            false
        }
    }

    override fun score(data: Any?): Double {
        // While active, 3 days gives 3 / 5 * 100 = 60.0.
        return if(isCompleted) 100.0
        else if(isActive) progress / 5 * 100.0
        else 0.0
    }

    override fun scaleToPercent(progress: Double): Double {
        // This reverses score, so 60 percent gives 3.0 days.
        return progress / 100 * 5
    }
}

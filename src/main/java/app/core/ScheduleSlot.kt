/*
 * A schedule entry filled by Gson from the time, comfort and day keys. Its setters are private, so
 * outside code can read these values but not change them.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScheduleSlot {
    @SerializedName("time")
    @Expose
    var timeLabel = ""
        private set
    @SerializedName("comfort")
    @Expose
    var comfortLevel = 0
        private set
    @SerializedName("day")
    @Expose
    private var dayLabel = ""

    /**
     * Any day label other than the today key, including an empty one, maps to TOMORROW.
     */
    val dayName: String get() = (if (dayLabel == LABEL_TODAY) DayType.TODAY else DayType.TOMORROW).name

    enum class DayType {
        TODAY,
        TOMORROW
    }

    companion object {
        private const val LABEL_TODAY = "schedule_label_today"
    }
}

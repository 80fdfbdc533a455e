/*
 * Holds one vehicle warning: its name, on/off value and update time, plus Android resource ids for
 * icon, title, description and short text, a severity level and ordering fields. Only name, value
 * and lastupdate carry Gson's @Expose. Identifiable and IntervalHolder are implemented by mapping
 * id and interval onto private fields.
 */
package de.daldazo.avacar.model.car

import app.core.Identifiable
import app.core.IntervalHolder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator
import java.io.Serializable

class Warning : Serializable, Identifiable, IntervalHolder {

    var action:Vehicle? = null
    private var warningId:Long = 0
    private var dismissTime:Long = -1
    @Expose
    @SerializedName("name") var name:String? = null
    @Expose
    @SerializedName("value") var value:Boolean = false
    @Expose
    @SerializedName("lastupdate") var lastUpdate:Long = 0
    /**
     * -1 marks a resource id that was not supplied, and hasIconAndDescription tests for it.
     */
    var iconRes = -1
    var titleRes = -1
    var descriptionRes = -1
    var shortText = -1
    var info: String? = null
    var level: Level? = null
    var indicator: DashboardIndicator? = null
    var rank = 0
    var sortOrder = 0

    constructor()

    constructor(name: String, value: Boolean, timestamp: Long, iconRes:Int, titleRes: Int, shortText: Int, descriptionRes: Int, level: Level?) {
        this.name = name
        this.value = value
        this.lastUpdate = timestamp
        this.iconRes = iconRes
        this.descriptionRes = descriptionRes
        this.shortText = shortText
        this.level = level
        this.titleRes = titleRes
    }

    /**
     * Takes descriptionRes before shortText and fixes titleRes at -1, reordering the arguments
     * into the primary constructor. For example, (…, icon, 5, 7, RED) gives descriptionRes 5,
     * shortText 7 and titleRes -1.
     */
    constructor(name: String, value: Boolean, timestamp: Long, iconRes:Int, descriptionRes: Int, shortText: Int, level: Level?) : this(name, value, timestamp, iconRes, -1, shortText, descriptionRes, level)

    override var id: Long
        get() = warningId
        set(id) {
            warningId = id
        }

    /**
     * interval reads and writes dismissTime, which stays -1 until it is set.
     */
    override var interval: Long
        get() = dismissTime
        set(interval) {
            dismissTime = interval
        }

    /**
     * Names are matched exactly and case-sensitively; a null name matches none of them and returns
     * false.
     */
    fun isTireWarning(): Boolean {
        return (name == "tire_rims") || (name == "WN_TireChange_All_Season") || (name == "WN_NewTires") ||
                (name == "WN_TireChange_Nordics") || (name == "WN_TireChangeSummer") ||
                (name == "WN_TireChangeWinter")
    }

    fun hasIconAndDescription(): Boolean {
        return iconRes != -1 && descriptionRes != -1
    }

    enum class Level {
        YELLOW, RED, GREEN, WHITE, BLUE
    }

}

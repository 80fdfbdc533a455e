/*
 * Holds a vehicle identifier with a list of data items that Gson and CarDataAdapter serialize.
 * fromResponse builds one CarDataItem per response row and gives up with null as soon as any item
 * has empty data. Equality and hashing look only at vin and the items, regardless of item order.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CarData(

    @Expose
    @SerializedName("VIN")
    var vin: String = "",

    @Expose
    @SerializedName("dataList")
    var carDataItemList: List<CarDataItem> = ArrayList(),

    private val responseHash: Int = 0,
    @get:JvmName("isComplete")
    var complete: Boolean = false
) : Serializable {

    /**
     * Starts as the hash given at construction but can be reassigned later without affecting
     * equality.
     */
    var requestHash: Int = responseHash

    override fun equals(other: Any?): Boolean {
        // Equality compares only vin and items, ignoring item order; requestHash and
        // complete are ignored.
        return other is CarData && other.vin == vin &&
            other.carDataItemList.groupingBy { it }.eachCount() == carDataItemList.groupingBy { it }.eachCount()
    }

    override fun hashCode(): Int {
        var hashCode = vin.hashCode()
        for (carDataItem in carDataItemList) {
            // XOR does not depend on item order, which matches equals; two identical items cancel
            // out, leaving only their neighbours' and the vin's hash.
            hashCode = hashCode xor carDataItem.hashCode()
        }
        return hashCode
    }

    override fun toString(): String {
        // The adapter is called with a null type and context, so serialize must not rely on them.
        return CarDataAdapter().serialize(this, null, null).toString()
    }

    companion object Factory {
        fun fromResponse(response: PduResponse, request: ScheduleItem, jobId: String, vin: String): CarData? {
            val timestamp = response.timestamp

            val items = mutableListOf<CarDataItem>()

            for (row in response.rows) {
                val logger = VwcLog
                logger.setTag("pdulib")

                // A nonzero error code is only logged; the row is still turned into an item.
                if (row.errorCode != 0) {
                    logger.logLine("ResponseRow errorCode: ${row.errorCode}")
                }

                val data = row.dataField.toList()

                val container = CarDataItem(request.request.asam, data, jobId, timestamp)

                // One empty row discards the whole response, including items already collected.
                if (container.data.isEmpty()) {
                    logger.logLine("CarDataItem data was empty aborting")
                    return null
                }

                items.add(container)
            }

            // The request's hash becomes requestHash, and complete keeps its default of false.
            return CarData(vin, items, request.hashCode())
        }
    }
}

/*
 * Collects two diagnostic responses for the state of charge, one identifier item and one data
 * item. Once both are held, it sends them together and publishes the value that comes back. Each
 * createPayloads call takes the next pending item. onResponse stores whichever of the two
 * responses arrived, matched by the id of the first data item. The upload starts only when both
 * fields are set.
 */
package app.core

import okhttp3.ResponseBody
import org.json.JSONObject

class StateOfChargeCommand(
    vin: String,
    collectorType: Int,
    configurations: Array<out CollectorConfiguration?>
) : CollectionStrategy(vin, { _: CarData? -> }, collectorType, configurations) {

    // Both fields stay set after an upload, so any later matching response sends again with the
    // newer item and the stored other one.
    private var socIdResponse: CarDataItem? = null
    private var socDataResponse: CarDataItem? = null

    override fun createPayloads(): List<ScheduleItem?> {
        // pop removes the item from pendingItems, so each call yields a single payload.
        return listOf(pendingItems.pop())
    }

    override fun onResponse(requestId: Long, response: PduResponse?, originalPicked: ScheduleItem) {
        if (response != null) {
            val carData = CarData.fromResponse(response, originalPicked, "StateOfChargeStrategy$requestId", vin)
            VwcLog.warn("pdulib", "StateOfChargeStrategy Response: $carData")
            if (carData != null) {
                val payload = carData.carDataItemList.firstOrNull()
                if (payload != null) {
                    when (payload.id) {
                        "1a61266b6a31db8e04ef0155f52f4994" -> {
                            VwcLog.warn("pdulib", "Response for StateOfCharge Identifier - " + payload)
                            socIdResponse = payload
                        }
                        "b19a47a3b12a95c9941a5f787677aa66" -> {
                            VwcLog.warn("pdulib", "Response for StateOfCharge Data - " + payload)
                            socDataResponse = payload
                        }
                    }
                }

                if (socIdResponse != null && socDataResponse != null) {
                    val stateOfChargeData = StateOfChargeData(socDataResponse!!.data, socIdResponse!!.data)

                    // send both responses and publish the value returned for them
                    VehicleRepository.instance.sendStateOfCharge(stateOfChargeData) { t: ApiResponse<ResponseBody?> ->
                        val body = t.body()
                        if ((t.isSuccessful) && body != null) {
                            // The body is read once as a string and must be JSON with a numeric
                            // value field; for example, {"value": 80.5} publishes stateOfCharge as
                            // "80.5".
                            val tokenJsonStr = body.string()
                            val root = JSONObject(tokenJsonStr)
                            val socValue = root.getDouble("value")
                            VwcLog.warn("pdulib", "Extracted StateOfCharge Value: $socValue")
                            PduManager.instance.notifyDataValues(vin, mapOf("stateOfCharge" to java.lang.Double.toString(socValue)))
                        } else {
                            VwcLog.warn("pdulib", "Failed to send StateOfCharge Data - code: ${t.code()}, errorBody: ${t.errorBody()?.string()}")
                        }
                    }
                }
            }
        }
    }

    companion object {
    }
}

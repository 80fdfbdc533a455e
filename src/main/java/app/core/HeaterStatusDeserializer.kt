/*
 * Turns a JSON response with a "data" array into a StatusListHolder of heater status entries,
 * skipping elements that are not JSON objects. Each object goes one of two ways by its "scope":
 * FEEDBACK_STATUS and FEEDBACK_INSTANT entries become HeaterRuntimeStatus objects whose mode,
 * remaining time and temperature are read from the words of their text. All others are mapped
 * directly by Gson. Both paths share the one SimpleDateFormat to turn the "created" field into
 * epoch milliseconds, and entries without "created" are dropped.
 */
package app.core

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class HeaterStatusDeserializer : JsonDeserializer<StatusListHolder> {
    /**
     * The pattern is parsed in the device's default locale and time zone. The format object is
     * shared by every call, so parseTimestamp locks on it.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): StatusListHolder {
        val heaterStatusList = mutableListOf<HeaterStatus?>()
        // A root that is not an object yields an empty list that cannot be modified, while a
        // missing or non-array "data" below yields an empty mutable one.
        if (!json.isJsonObject) return StatusListHolder(java.util.Collections.unmodifiableList(heaterStatusList))
        val data = json.asJsonObject["data"]
        if (data == null || !data.isJsonArray) return StatusListHolder(heaterStatusList)
        val length = data.asJsonArray.size()
        if (length > 0) {
            var i = 0
            var x = length
            // Counts x down from the array size while i counts up, so each index from 0 to size
            // minus 1 is visited once, in order.
            do {
                val current = i + 1
                val responseJson = data.asJsonArray[i]
                if (responseJson.isJsonObject) {
                    val responseObject = responseJson.asJsonObject
                    val scopeElement = responseObject["scope"]
                    if (scopeElement != null && !scopeElement.isJsonNull) {
                        val scope = scopeElement.asString
                        // The scope comparison ignores case, so "feedback_status" also takes the
                        // feedback path.
                        if (!scope.equals("FEEDBACK_STATUS", true) && !scope.equals("FEEDBACK_INSTANT", true)) {
                            val heaterStatus = parseHeaterStatus(responseObject)
                            if (heaterStatus != null) heaterStatusList.add(heaterStatus)
                        } else {
                            // Feedback entries carry their values in a space separated text:
                            // word 1 is the mode, word 3 the remaining time and word 6 the temperature with a trailing unit
                            val feedbackResponse = Gson().fromJson(responseObject, HeaterRuntimeStatus::class.java)
                            // Only non-overlapping pairs of spaces are collapsed, so three spaces
                            // in a row still leave an empty word after the split and shift the
                            // later indexes.
                            val cleanText = feedbackResponse.getText().replace("  ", " ", false)
                            val textParts: Array<String> = Regex(" ").split(cleanText, 0).toTypedArray()
                            // Texts with fewer than four words are skipped entirely and add
                            // nothing to the list.
                            if (textParts.size >= 4) {
                            feedbackResponse.mode = parseMode(textParts[1])
                            if (textParts[3].equals("unbegrenzt", true)) {
                                // An unlimited runtime is stored as Int.MAX_VALUE so it sorts
                                // above any real number of minutes.
                                feedbackResponse.remainingRuntime = Int.MAX_VALUE
                            } else {
                                try {
                                    // On a non-numeric value the error is logged and
                                    // remainingRuntime keeps whatever Gson gave it.
                                    feedbackResponse.remainingRuntime = textParts[3].toInt()
                                } catch (e: NumberFormatException) {
                                    VwcLog.error(TAG, e)
                                    VwcLog.warn(TAG, TextHelper.normalize("Failed to parse RemainingTime in Response: $responseJson"))
                                }
                            }
                            val createdAt = responseObject["created"]
                            if (createdAt != null && !createdAt.isJsonNull) {
                                val dateString = createdAt.asString
                                feedbackResponse.timestamp = parseTimestamp(dateString)
                                // The entry is added before its temperature is set, but it is the
                                // same object, so a temperature parsed below still shows up in the
                                // list.
                                heaterStatusList.add(feedbackResponse)
                                try {
                                    val temperatureString = textParts[6]
                                    // The last character, the unit, is cut off. For example,
                                    // "21.5C" becomes "21.5", which gives 21.5.
                                    feedbackResponse.temperature = temperatureString.substring(0, temperatureString.length - 1).toDouble()
                                } catch (e: IndexOutOfBoundsException) {
                                    VwcLog.warn(TAG, "No Temperatur available")
                                } catch (e: NumberFormatException) {
                                    VwcLog.warn(TAG, "No Temperatur available")
                                }
                            }
                            }
                        }
                    } else {
                        val heaterStatus = parseHeaterStatus(responseObject)
                        if (heaterStatus != null) heaterStatusList.add(heaterStatus)
                    }
                }
                i = current
                x--
            } while (x != 0)
        }
        return StatusListHolder(heaterStatusList)
    }

    /**
     * Gson maps every matching field. The result is returned only when "created" is present and
     * not null, so callers drop entries without a creation time.
     */
    private fun parseHeaterStatus(jsonObject: JsonObject): HeaterStatus? {
        val HeaterStatus = Gson().fromJson<HeaterStatus>(jsonObject, HeaterStatus::class.java)
        val createdAt = jsonObject["created"]
        if (createdAt != null && !createdAt.isJsonNull) {
            val timeStamp = createdAt.asString
            HeaterStatus.setTimestamp(parseTimestamp(timeStamp))
            return HeaterStatus
        }
        return null
    }

    /**
     * Returns epoch milliseconds, or -1 when the text does not match "yyyy-MM-dd HH:mm:ss". For
     * example, "2020-1-5" fails and gives -1.
     */
    private fun parseTimestamp(timestamp: String): Long {
        return try {
            // SimpleDateFormat keeps mutable parse state, so calls are serialized on the shared
            // instance.
            synchronized(dateFormat) { dateFormat.parse(timestamp).time }
        } catch (e: ParseException) {
            VwcLog.error(TAG, e)
            -1L
        }

    }

    /**
     * The match is exact and case-sensitive. Any other word, including a differently cased one,
     * falls through to AUTO.
     */
    private fun parseMode(string: String): ClimateControl.HeaterMode {
        return when (string) {
            "Lüften" -> {
                ClimateControl.HeaterMode.COOL
            }
            "Aus" -> {
                ClimateControl.HeaterMode.OFF
            }
            "Heizen" -> {
                ClimateControl.HeaterMode.HEAT
            }
            else -> {
                ClimateControl.HeaterMode.AUTO
            }
        }
    }

    companion object {

        private val TAG = HeaterStatusDeserializer::class.java.simpleName
    }
}

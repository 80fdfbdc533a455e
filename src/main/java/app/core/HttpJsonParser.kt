/*
 * Two stateless JSON helpers for HTTP work. One turns an API response into its body text and falls
 * back to an empty string when the response is null, unsuccessful, has no body or cannot be read.
 * The other parses a JSON object into a map and writes it back without the entries whose value is
 * null or an empty string.
 */
package app.core

import android.text.TextUtils
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import java.io.IOException

class HttpJsonParser {

    companion object {

        private val TAG = HttpJsonParser::class.java.simpleName

        /**
         * Read response body and return it
         *
         * @param response API response.
         * @return response body .
         */
        fun readBody(response: ApiResponse<ResponseBody>?): String = response?.let {
            if (it.isSuccessful && it.body() != null) {
                try {
                    it.body()!!.string()
                } catch (e: IOException) {
                    VwcLogger.error(TAG, e.message, e)
                    ""
                }

            } else {
                ""
            }
        } ?: ""

        /**
         * Filter JSON values
         *
         * @param json    given JSON
         * @return filtered JSON
         */
        fun stripEmptyFields(json: String): String {

            // The raw HashMap class is the Gson target type, so the top-level JSON object is read
            // into a plain mutable map.
            val filterStr = (HashMap<Any, Any>() as MutableMap<Any, Any?>).javaClass
            val gson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()

            val map: MutableMap<Any, Any?> = gson.fromJson(json, filterStr)

            // Iterating over an array copy of the entries lets entries be removed from the map
            // during the loop without a ConcurrentModificationException. For example,
            // {"a":"","b":"x"} becomes {"b":"x"}. A string of spaces is kept, because isEmpty only
            // checks for zero length.
            map.entries.toTypedArray().forEach {
                val key = it.key
                val value: Any? = it.value
                if (value == null || value is CharSequence && TextUtils.isEmpty(value)) {
                    map.remove(key)
                }
            }

            return gson.toJson(map)
        }
    }
}

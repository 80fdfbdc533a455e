/*
 * Turns a free-text navigation destination into an Address, and merges service partners with place
 * predictions into one result list. geocodeAddress asks resolveUrlLocation for a point: it takes
 * the last http(s) link in the text, follows that link's redirects on a background thread for at
 * most three seconds, and reads the first two decimals of the final URL as latitude and longitude.
 * A point with both coordinates nonzero is reverse geocoded; otherwise the raw text is forward
 * geocoded. Any exception, or empty input, yields defaultAddress at (0, 0).
 */
package app.core

import android.location.Address
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import de.daldazo.avacar.AvaCarApp
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import app.core.VwcLogger as Logger

class PlaceLookup {

    /** A mutable box the redirect thread writes its result into. */
    private class ValueHolder<T> {
        var value: T? = null
    }

    companion object {
        val tag = PlaceLookup::class.java.simpleName


        // --- URL

        fun geocodeAddress(route: String?): Address {
            var address: Address?
            if ((route != null) && route.isNotEmpty()) {
                try {
                    val geoPoint = resolveUrlLocation(route)
                    // A zero in either coordinate counts as "no point found", so a link without
                    // coordinates, or a text without any link, falls through to forward geocoding
                    // of the whole string.
                    if (geoPoint.latitude != 0.0 && geoPoint.longitude != 0.0) {
                        address = PlacesService.INSTANCE.reverseGeocode(geoPoint)
                    } else {
                        address = PlacesService.INSTANCE.geocodeAddress(route)
                    }
                } catch (e: Exception) {
                    address = null
                    Logger.error(tag, e.message, e)
                }
            } else {
                address = null
            }

            // Both the catch branch and the empty-input branch leave address null, so callers
            // always get a non-null Address and must check for (0, 0) to detect failure.
            return address ?: defaultAddress()
        }

        fun resolveUrlLocation(navigationDestination: String?): LatLng {
            if (navigationDestination.isNullOrEmpty()) {
                return LatLng(0.0, 0.0)
            }

            // -----------------
            // --- get url (last match wins)
            // -----------------
            val urlPattern = "https?:\\/{2}([0-9a-zA-Z\\.\\/]*)"
            val pattern = Pattern.compile(urlPattern)
            val matcher = pattern.matcher(navigationDestination)

            var lastMatch = ""
            var currentMatch: String
            while (true) {
                // currentMatch takes the previous match before each find, so when find fails it
                // holds the last match; with no link at all it stays "", which later parses to (0,
                // 0).
                currentMatch = lastMatch

                val found = matcher.find()
                if (found) {
                    lastMatch = matcher.group()
                } else {
                    break
                }
            }

            var url = ValueHolder<String?>()
            url.value = currentMatch


            // -----------------
            // --- resolve shortened url
            // -----------------
            var latcher = ValueHolder<CountDownLatch?>()
            latcher.value = CountDownLatch(1)
            // The latch lets the caller wait at most three seconds; if that wait times out,
            // parsing proceeds with whatever url.value holds at that moment.
            val t = Thread(Runnable { resolveRedirect(url, latcher) })
            t.start()
            latcher.value?.await(3, TimeUnit.SECONDS)
            // -----------------
            // --- parse geo point (lat, lng)
            // -----------------
            val pt = parseLatLng(url.value!!)
            return pt

        }


        private fun resolveRedirect(urlString: ValueHolder<String?>, latcher: ValueHolder<CountDownLatch?>) {
            val instream: InputStream
            try {
                // An empty or malformed URL throws here and is caught, leaving url.value
                // unchanged.
                val conn = URL(urlString.value).openConnection()
                conn.connect()

                instream = conn.getInputStream()
                // conn.url is read after the stream is opened, so it reflects the address reached
                // after any redirects the connection followed.
                urlString.value = conn.url.toString()
                instream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // countDown runs on success and failure alike, so the waiting caller is released as
            // soon as this thread finishes.
            latcher.value!!.countDown()
        }

        private fun parseLatLng(input: String): LatLng {
            val pattern: String
            // Matches decimals with an optional leading minus sign.
            pattern = "(-?\\d+\\.\\d+)"
            val pt = Pattern.compile(pattern)

            val matcher = pt.matcher(input)
            var bIsLat = true

            var lat = 0.0
            var lng = 0.0

            var found = false
            while (true) {
                found = matcher.find()
                if (found) {
                    // The first decimal becomes the latitude and the second the longitude; later
                    // ones are ignored, e.g. "@52.42,10.78,15.5z" gives (52.42, 10.78).
                    if (bIsLat) lat = matcher.group().toDouble()
                    else { lng = matcher.group().toDouble(); break }

                    bIsLat = false

                } else {
                    break
                }
            }
            return LatLng(lat, lng)
        }



        // --- partners (add only unique place models)

        fun mergePredictions(servicePartnerList: List<ServicePartner>, predictionList: List<AutocompletePrediction>): List<SearchResult> {

            val placeList = ArrayList<SearchResult>()

            // All partners are added first and keep their order; predictions can only follow them.
            for (partner in servicePartnerList) {
                placeList.add(SearchResult(partner))
            }

            var aPlace: SearchResult
            var bIsEqual = false

            // ----- add
            // > google prediction list
            for (prediction in predictionList) {
                bIsEqual = false

                aPlace = SearchResult(prediction)
                for (partner in servicePartnerList) {
                    // A prediction is dropped when its primary text equals a partner's model, e.g.
                    // partner model "Main Garage" hides a prediction whose primary text is "Main
                    // Garage"; duplicates among predictions themselves are all kept.
                    if (partner.model == aPlace.primaryText) {
                        bIsEqual = true
                        break
                    }
                }

                if (!bIsEqual) placeList.add(SearchResult(prediction))
            }

            return placeList
        }


        fun defaultAddress(): Address {
            // The coordinates (0, 0) match the "no point" marker used by geocodeAddress, and the
            // locale follows the app's chosen language.
            val default = Address(Locale(AvaCarApp.getChosenLanguage().languageCode))
            default.latitude = 0.0
            default.longitude = 0.0
            return default
        }
    }
}

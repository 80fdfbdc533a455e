/*
 * Collects support-request details as strings and turns the device, vehicle and app fields into a
 * localized multi-line report. Every property setter passes its value through sanitizeValue, so an
 * empty value is stored as the app's not-available text and no property is ever left empty.
 * toString reads the stored properties plus Build.HARDWARE, then replaces each ampersand in the
 * whole text with the localized word for and.
 */
package app.core

import android.os.Build
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

internal class SupportRequest {

    /**
     * Read from the app instance when the object is constructed, so the app must already be
     * running. It is both the starting value of every property and the replacement for empty
     * input.
     */
    private val notAvailable: String = AvaCarApp.getInstance().getString(R.string.not_available)

    /**
     * All properties share this setter rule. For example, setting an empty string leaves the
     * not-available text, while a single space is kept as it is.
     */
    var reason: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var firstName: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var surname: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var servicePartnerId: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var detail5: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var detail6: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var detail7: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var detail8: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    /**
     * The properties from reason down to here are not part of the toString report.
     */
    var ticketText: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }

    /**
     * Every property from here on appears in the toString report.
     */
    var tenantCountry: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var tenantCode: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var appVersion: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var dataplugSerialNumber: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var dataplugFirmware: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var dataplugDatabaseVersion: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }

    var smartphoneModel: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }

    var osName: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var osVersion: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }

    var modelName: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var labelledValue: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }
    var vin: String = notAvailable
        set(value) {
            field = sanitizeValue(value)
        }

    // Methods

    private fun sanitizeValue(value: String?): String {
        // isNullOrEmpty treats only null and the zero-length string as missing, so text made of
        // spaces passes through unchanged.
        if (value.isNullOrEmpty()) {
            return notAvailable
        }
        return value
    }

    fun checkValue(value: String?) {
        sanitizeValue(value)
    }

    override fun toString(): String {
        val string = AvaCarApp.getInstance()
        val resultString = StringBuilder()
        // Each line is a localized label, a colon and the value, followed by a space and a
        // newline, and tenant country and code share one line.
        resultString.append(string.getString(R.string.support_request_country_tenant) + ": " + tenantCountry + " " + tenantCode + " \n")
        resultString.append(string.getString(R.string.model_name) + ": " + modelName + " \n")
        resultString.append(string.getString(R.string.support_request_vin) + ": " + vin + " \n")
        // This line takes its label from the companion constant instead of a string resource, and
        // it ends without the trailing space.
        resultString.append(labelledValueLabel + ": " + labelledValue + "\n")
        resultString.append(string.getString(R.string.support_request_smartphone_model) + ": " + smartphoneModel + " \n")
        // The hardware name comes straight from Build.HARDWARE at call time rather than from a
        // property, so it cannot be set or sanitized.
        resultString.append(string.getString(R.string.smartphone_codename) + ": " + Build.HARDWARE + " \n")
        resultString.append(string.getString(R.string.support_request_smartphone_system_version) + ": " + osName + " " + osVersion + " \n")
        resultString.append(string.getString(R.string.appVersionHeadline) + ": " + appVersion + " \n")
        resultString.append(string.getString(R.string.support_dataplug_seriennummer) + ": " + dataplugSerialNumber + " \n")
        resultString.append(string.getString(R.string.support_dataplug_firmware) + ": " + dataplugFirmware + " \n")
        resultString.append(string.getString(R.string.support_dataplug_database_version) + ": " + dataplugDatabaseVersion + " \n")

        // The replacement runs over labels and values alike. For example, a model name A & B comes
        // out with the localized and word between A and B.
        return Regex("&").replace(resultString.toString(), string.getString(R.string.and) )

    }

    companion object {
        private val labelledValueLabel = "PQ/MQB"
    }

}

/*
 * Provides static phone helpers: a dialog that confirms a number and then calls it, a check for
 * telephony hardware, a check that calling suits the chosen country, and lookups of the network
 * and SIM country codes. callSupport and call both go through showCallDialog. That method starts
 * the ACTION_CALL intent only after the user confirms and the CALL_PHONE permission is granted. A
 * null or empty number shows a toast instead.
 */
package app.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.widget.Toast

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Country
import de.daldazo.vwconnect.R

object PhoneUtils {

    @JvmStatic
    fun showCallDialog(
        context: Context,
        number: String?,
        title: String?,
        callback: Refreshable? = null
    ) {
        number?.let {
            if (it.isNotEmpty()) {
                val callIntent =
                    Intent(Intent.ACTION_CALL, Uri.parse("tel:" + it.replace(" ", "")))
                DialogBuilder(context)
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        // Nothing to do
                    }
                    .setPositiveButton(R.string.support_call) { _, _ ->
                        PermissionHelper.requestPermission(context as? Activity
                            ?: AvaCarApp.getInstance().runningActivity, PermissionHelper.Permission.CALL_PHONE, object: PermissionCallback {
                            @SuppressLint("MissingPermission")
                            override fun onGranted() {
                                context.startActivity(callIntent)
                                // The optional callback is refreshed only after the call intent
                                // has been started.
                                callback?.refresh()
                            }
                        })
                    }
                    .setMessage(number)
                    .setTitle(title)
                    .show()
                // Returning here skips the toast below, so the toast is reached only for a null or
                // empty number.
                return
            }
        }
        Toast.makeText(context, R.string.sos_please_call_service_partner, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun hasPhoneHardware(context: Context): Boolean {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // NONE counts as having no phone hardware. Every other phone type counts as
        // present.
        return telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE
    }

    @JvmStatic
    fun isCallAvailable(context: Context): Boolean {
        val telManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (hasPhoneHardware(context)) {
            val networkCountryIso = telManager.networkCountryIso
            val country = AvaCarApp.getChosenCountry()
            // The match ignores case. For example, a chosen country with iso code "de" matches
            // network code "DE". For United Kingdom, the network codes "gb" and "uk" also match.
            if (country.isoCode.equals(
                    networkCountryIso,
                    true
                ) || (country == Country.United_Kingdom && (networkCountryIso.equals(
                    "gb",
                    true
                ) || networkCountryIso.equals("uk", true)))
            ) {
                return true
            }
        }

        return false
    }

    @JvmStatic
    fun getNetworkCountryCode(context: Context): String {
        val telManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telManager.networkCountryIso
    }

    @JvmStatic
    fun getSimCountryCode(): String {
        val telManager =
            AvaCarApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telManager.simCountryIso
    }

    @JvmStatic
    fun callSupport(context: Context, title: String?) {
        val country = AvaCarApp.getChosenCountry()
        var number = country.customerCareTollFreeNumber
        // The toll-free number is kept unless the country has none and does have an alternative.
        // If it has neither, the toll-free value is still passed on, and showCallDialog shows the
        // toast when it is null or empty.
        if (!country.hasCustomerCareTollFreeNumber() && country.hasCustomerCareAlternativeNumber()) {
            number = country.customerCareAlternativeNumber
        }

        // A null or empty title is replaced by the default support call request text.
        showCallDialog(
            context, number, if (TextUtils.isEmpty(title)) context.getString(
                R.string.support_call_request
            ) else title
        )
    }

    @JvmStatic
    fun call(context: Context, number: String?, title: String?) {
        showCallDialog(context, number, title)
    }
}

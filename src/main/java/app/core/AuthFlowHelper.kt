/*
 * Static helpers for the profile and consent flows. They turn backend error JSON into localized
 * messages, keep the profile's dealer fields in line with the current vehicle's favourite service
 * partner, route consent requests, translate salutation keys and watch the profile for required
 * fields. Error text flows from parseErrorCode through a code-to-string-resource map that
 * getErrorMessage builds on first need and keeps in errorCodeMap. Consent routing either opens the
 * configured store URL in a Custom Tab or starts the token flow through the app's data store.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.language.Language
import de.daldazo.avacar.ui.profile.TokenActivity
import de.daldazo.vwconnect.R
import org.json.JSONException

object AuthFlowHelper {
    /**
     * Filled by loadErrorCodes and reused by every later getErrorMessage call; null means the map
     * has not been loaded yet.
     */
    private var errorCodeMap: Map<Int, Int>? = null
    /**
     * Passed to startConsent as the request code for the token flow.
     */
    private const val RC_ASWA_AUTHORIZATION_TOKEN = 795

    @JvmStatic
    fun parseErrorCode(errorMessage: String?): Int {
        // Reads the first entry of the top-level "errors" array, so
        // {"errors":[{"errorCode":1234}]} gives 1234. A missing field, an empty array, a
        // non-object element or malformed JSON raises one of the caught exceptions, and -1 is
        // returned.
        var errorCode = -1
        try {
            val errorArray = JsonParser().parse(errorMessage).asJsonObject.getAsJsonArray("errors")
            errorCode = errorArray[0].asJsonObject["errorCode"].asInt
        } catch (e: NullPointerException) {
            // Ignore error and use default error code
        } catch (exception: IllegalStateException) {
        } catch (exception: ClassCastException) {
        } catch (exception: JsonParseException) {
        } catch (exception: IndexOutOfBoundsException) {
        }
        return errorCode
    }

    @JvmStatic
    fun updateDealerIfNeeded(profile: UserProfile) {
        val currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val partnerId = currentVehicle.favouriteServicePartnerId
        // Returns without touching the profile when the favourite partner id has no cached service
        // partner.
        val place = AvaCarDatabase.getInstance().cacheDao.findServicePartner(partnerId) ?: return
        val newDealerId = place.code
        var needSaveProfile = false

        VwcLogger.debug("AV-4366", "Current Profile: $profile")

        // An empty initial dealer means none was set yet, so both fields take the new code.
        // Otherwise only a preferred dealer that differs ignoring case is replaced; preferred
        // "ab12" against code "AB12" counts as matching. A null initial dealer throws here.
        if (profile.getInitialDealer()!!.isEmpty()) {
            VwcLogger.debug("AV-4366", "no initialDealer -> setting both to $newDealerId")
            profile.setInitialDealer(newDealerId)
            profile.setPreferredDealer(newDealerId)
            needSaveProfile = true
        } else if (!profile.getPreferredDealer().equals(newDealerId, true)) {
            VwcLogger.debug("AV-4366", "no or non-matching preferredDealer -> setting it to $newDealerId")
            profile.setPreferredDealer(newDealerId)
            needSaveProfile = true
        }

        if (needSaveProfile) {
            VwcLogger.debug("AV-4366", "Updating profile... : $profile")
            // The profile is sent to the service manager only when a field changed and the app
            // isn't on the mock backend.
            if (!AvaCarApp.isMockBackend()) {
                AvaCarApp.getInstance().serviceManager.saveProfile(profile)
            }
        }
    }

    private fun getStringResourceId(context: Context, stringId: String): Int {
        val packageName: String = AvaCarApp.getInstance().packageName
        return context.resources.getIdentifier(stringId, "string", packageName)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getErrorMessage(context: Context?, json: String?): String? {
        if (context == null) {
            return null
        }
        // A null json skips parsing and uses -1, ending in a null result just like an unknown
        // code.
        val errorCode = json?.let { parseErrorCode(it) } ?: -1
        val defaultError = -1
        var stringResourceId: Int = defaultError
        if (errorCode != -1) {
            // The map is loaded by the first call that has a parsed code, using that call's
            // context.
            if (errorCodeMap == null) {
                loadErrorCodes(context)
            }
            val errorCodeMap: Map<Int, Int> = this.errorCodeMap!!
            if (errorCodeMap.containsKey(errorCode)) {
                stringResourceId = errorCodeMap.getOrDefault(errorCode, 400)
            }
        }
        // Only a code present in the map yields a string; every other path returns null.
        return if (stringResourceId != defaultError) context.getString(stringResourceId) else null
    }

    @JvmStatic
    fun openTokenConsent(activity: Activity?, consent: String?) {
        startTokenFlow(activity, consent, null)
    }

    @JvmStatic
    fun openConsent(activity: Activity?, consent: String?) {
        // With no stored consent for the id, the user is sent to the configured store URL; with an
        // existing consent, the token flow starts directly.
        if (isConsentRequired(consent)) {
            // open the configurator url
            openConfigUrl(activity)
        } else {
            // start the token consent flow
            openTokenConsent(activity, consent)
        }
    }

    @JvmStatic
    fun isConsentRequired(consentId: String?): Boolean {
        val apiDataStore = AvaCarApp.getInstance().dataStore
        // True when the data store reports no consent for the id; a null consentId throws.
        return !apiDataStore.hasConsent(consentId!!)
    }

    /*** This translates vw cars salutation e.g.: SALUTATION:MS to MRS on UI*/
    @JvmStatic
    fun translateSalutation(key: String): String {
        for (data in OptionLists.salutations()) {
            if (data.getValue() == key) {
                return data.getLabel()
            }
        }
        // With no matching option and a non-English language, SALUTATION:MS falls back to the MRS
        // label. The retry can't recurse again because MRS isn't MS, so an unmatched MRS comes
        // back as the raw key.
        return if (AvaCarApp.getChosenLanguage() !== Language.English && "SALUTATION:MS".equals(key, true)) translateSalutation("SALUTATION:MRS") else key
    }

    private fun loadErrorCodes(context: Context) {
        val errorMap: MutableMap<Int, Int> = HashMap()
        val errorCodes = context.resources.getStringArray(R.array.vwProfileErrorCode)
        for (code in errorCodes) {
            // Each array entry has the form "code,resourceName"; "1001,some_error" maps 1001 to
            // the id getIdentifier finds for that string name. A non-numeric code makes parseInt
            // throw out of this call.
            val pair = code.split(",".toRegex()).toTypedArray()
            val errorCode = Integer.parseInt(pair[0])
            val messageId = getStringResourceId(context, pair[1])
            errorMap[errorCode] = messageId
        }
        errorCodeMap = errorMap
    }

    fun openConfigUrl(activity: Activity?) {
        val url = ConfigurationHolder.getConfiguration().storeUrl
        val customTabs = CustomTabsIntent.Builder().build()
        customTabs.launchUrl(activity!!, Uri.parse(url))

        // After the tab is launched, a ToolbarActivity host is flagged with a pending challenge.
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity).setChallengePending(true)
        }
    }

    /*** Observer required fields in user profile*/
    fun observeRequiredFields(isRequiredFilled: (Boolean?) -> Unit) {
        val serviceManager = AvaCarApp.getInstance().serviceManager
        serviceManager.addProfileObserver { response: ApiResponse<UserProfile> ->
            response.data?.let {
                // Each profile response reports whether its data passes hasValidPhoneProfile; a
                // response without data reports null.
                isRequiredFilled(ProfileNavigation.hasValidPhoneProfile(it))
            } ?: isRequiredFilled(null)
        }
    }

    fun startTokenFlow(activity: Activity?, contentId: String?, callback: BooleanCallback?) {
        val apiDataStore = AvaCarApp.getInstance().dataStore
        // Both intents target TokenActivity with FLAG_ACTIVITY_CLEAR_TOP and differ only in their
        // boolean extra, so confirm and cancel arrive distinguishable.
        val successIntent = Intent(activity, TokenActivity::class.java)
        successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        successIntent.putExtra("AUTHORIZATION_CONSENT_CONFIRM", true)

        val cancelIntent = Intent(activity, TokenActivity::class.java)
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        cancelIntent.putExtra("AUTHORIZATION_CONSENT_CANCEL", true)

        // activity and contentId must be non-null here.
        apiDataStore.startConsent(activity!!, successIntent, cancelIntent, RC_ASWA_AUTHORIZATION_TOKEN, contentId!!, callback)
    }
}

/*
 * Decides when a marketing consent dialog should appear and caches marketing texts and agreement
 * state in PreferenceStore. incrementAppStartCounter and updateDayCounter maintain the counters
 * behind shouldShowDialog and the show-dialog flags. startTextDownload updates the day counter on
 * the calling thread, then fetches agreements and texts on a new thread. Email consent in a
 * fetched agreement marks the user as accepted, which makes shouldShowDialog false.
 */
package app.core

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.language.Language
import de.daldazo.dmplib.model.marketing.MarketingAgreement

class MarketingManager {
    companion object {
        private val TAG = MarketingManager::class.java.simpleName
        /**
         * Counter values on which the dialog flags are raised; the first entry is also the base of
         * the every-ten-days repeat.
         */
        private val REMINDER_DAYS: Array<Int> = arrayOf(0, 3, 5)

        private fun updateDayCounter() {
            if (!shouldShowDialog()) {
                return
            }

            val store = PreferenceStore
            var counter = store.getInt("MEV_DAY_COUNTER", -1)
            // The counter only advances while no dialog is pending, so days with an unanswered
            // dialog are not counted.
            if (!store.getBooleanWithDefault("MEV_SHOW_DIALOG_KEY", false)) {
                ++counter
                store.setInt("MEV_DAY_COUNTER", counter)
            }

            // Example: the first counted call moves -1 to 0, which is in REMINDER_DAYS; later hits
            // are 3, 5, 10, 20 and so on.
            if (counter in REMINDER_DAYS || (counter - REMINDER_DAYS.first()) % 10 == 0) {
                store.setBoolean("MEV_SHOW_DIALOG_KEY", true)
                store.setBoolean("MEV_UK_SHOW_DIALOG_KEY", true)
            }
        }

        /**
         * True only when the user neither opted out nor accepted, the MEV feature is on, and
         * either the reminder is enabled or this is the first app start in a marketing country.
         */
        private fun shouldShowDialog(): Boolean = PreferenceStore.run {
            Feature.MEV.checkConditions().let { marketingEnabled ->
                Triple(
                        getBooleanWithDefault("MEV_ACCEPTED", false),
                        getLongWithDefault("APP_START_DAY_COUNTER", 0) == 1L,
                        getBooleanWithDefault("MEV_REMINDER_ENABLED", false)
                ).let { (accepted, dayOnlyOneCount, dialogEnabledReminder) ->
                    !getBooleanWithDefault("MEV_DO_NOT_SHOW_AGAIN", false)
                            && !accepted
                            && marketingEnabled
                            && (dialogEnabledReminder || (dayOnlyOneCount && isMarketingCountry()))
                }
            }
        }

        /**
         * Runs its network calls one after another; startTextDownload starts it on its own thread.
         * Neither agreement check ever clears the accepted flag.
         */
        private fun syncAgreements() {
            getAgreement(null)
                    .takeIf { it?.channelEmail == true }
                    ?.let { PreferenceStore.setBoolean("MEV_ACCEPTED", true) }


            val importerAgreement = getAgreement(getImporterName())
            importerAgreement
                    .takeIf { it?.channelEmail == true }
                    ?.let { PreferenceStore.setBoolean("MEV_ACCEPTED", true) }


            downloadTexts(isUkTextDownload = false)

            // Importer texts are fetched only when the country is a marketing country and an
            // importer agreement came back.
            if (isMarketingCountry() && importerAgreement != null) {
                downloadTexts(isUkTextDownload = true)
            }
        }

        fun incrementAppStartCounter() {
            PreferenceStore.also {
                val dayCount = it.getLongWithDefault("APP_START_DAY_COUNTER", 0) + 1
                it.setLong("APP_START_DAY_COUNTER", dayCount)
                // From the third counted start onward the reminder is enabled, which
                // shouldShowDialog treats as enough on its own.
                if (dayCount >= 3) {
                    it.setBoolean("MEV_REMINDER_ENABLED", true)
                }
            }
        }

        fun startTextDownload() {
            updateDayCounter()
            Thread(Runnable {
                syncAgreements()
            }).start()
        }

        fun getSelectedLanguage(): Language {
            val chosenCountry: Country = AvaCarApp.getChosenCountry()
            return when (val chosenLanguage = AvaCarApp.getChosenLanguage()) {
                chosenCountry.primaryLanguage -> chosenLanguage
                else -> Language.English
            }
        }

        fun isMarketingCountry(): Boolean {
            return when (AvaCarApp.getChosenCountry().isoCode) {
                Country.United_Kingdom.isoCode,
                Country.Spain.isoCode,
                Country.Italy.isoCode,
                Country.Poland.isoCode,
                Country.France.isoCode -> true
                else -> false
            }
        }

        fun downloadTexts(isUkTextDownload: Boolean): Boolean {
            val lang = getSelectedLanguage().isoLanguageCode
            val chosenCountry: Country = AvaCarApp.getChosenCountry()
            val countryCode = chosenCountry.isoCode
            VwcLogger.debug(TAG, "starting processTextDownload: country - $countryCode, language - $lang")
            // The importer name is passed only for the importer variant, which also selects the UK
            // key prefixes below.
            val response = AvaCarApp.getInstance().serviceManager.getMarketingTexts(lang, countryCode, if (isUkTextDownload) getImporterName() else null)
            VwcLogger.debug(TAG, "response was successful: ${response.isSuccessful}")
            if (response.isSuccessful) {
                val body = response.body()
                val textStringKey = if (isUkTextDownload) "MEV_UK_TEXT_KEY_" else "MEV_TEXT_KEY_"
                val text = body?.text
                // Keys join the prefix, country code and language with underscores. A null text or
                // disclaimer leaves any previously stored value in place.
                if (text != null) {
                    PreferenceStore.setString("${textStringKey}_${countryCode}_$lang", text)
                }
                VwcLogger.debug(TAG, "Downloaded text: $text")
                val disclaimer = body?.disclaimer
                val disclaimerStringKey = if (isUkTextDownload) "MEV_UK_DISCLAIMER_KEY_" else "MEV_DISCLAIMER_KEY_"
                if (disclaimer != null) {
                    PreferenceStore.setString("${disclaimerStringKey}_${countryCode}_$lang", disclaimer)
                }
                VwcLogger.debug(TAG, "Downloaded disclaimer: $disclaimer")
            } else {
                val response2 = response.errorBody()?.string()
                VwcLogger.debug(TAG, "ErrorBody: $response2")
            }
            return response.isSuccessful
        }

        fun getAgreement(importerName: String?): MarketingAgreement? {
            val chosenCountry: Country = AvaCarApp.getChosenCountry()
            val countryCode = chosenCountry.isoCode
            // A null body gives null. Otherwise the returned agreement is stamped with the
            // currently chosen country and language.
            return AvaCarApp.getInstance().serviceManager.getMarketingAgreement(countryCode, importerName).body()?.apply {
                this.countryCode = AvaCarApp.getChosenCountry().isoCode
                this.language = AvaCarApp.getChosenLanguage().isoLanguageCode
            }
        }

        fun getImporterName(): String? {
            // The UK has its own importer name, the other marketing countries share one, and all
            // others get null.
            return when (AvaCarApp.getChosenCountry().isoCode) {
                Country.United_Kingdom.isoCode -> "VW-UK"
                Country.Spain.isoCode,
                Country.Italy.isoCode,
                Country.Poland.isoCode,
                Country.France.isoCode -> "VW-Profiling-Importer"
                else -> null
            }
        }
    }

}

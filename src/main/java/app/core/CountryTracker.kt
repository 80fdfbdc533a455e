/*
 * Tracks which foreign countries the user has visited, checking whenever the vehicle comes to a
 * standstill, and shows a notification when a new country has challenges. After register adds this
 * object as a zero-speed listener on VehicleDataHub, each onVehicleStanding runs setCountryCode
 * and then checkCountryChange. Each of the two asks LocationHelper for the current country
 * separately. Visited countries persist in PreferenceStore as one string of ISO codes, each
 * followed by a comma. The last country checked for a notification persists under a separate key.
 */
package app.core

import android.text.TextUtils
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.settings.PreferenceStore
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.ui.language.Country
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

object CountryTracker : CarUpdateListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    private val logTag = CountryTracker::class.java.simpleName
    /**
     * Holds the code last passed to setCountryCode, starting from the chosen country; only a code
     * that differs from it triggers visited-country work.
     */
    private var homeCountryCode: String = AvaCarApp.getChosenCountry().isoCode
    /**
     * Listeners told about newly visited countries; the synchronized wrapper serializes single
     * adds and removes from different threads.
     */
    private val listeners = Collections.synchronizedList(LinkedList<CountryListener>())

    fun register() {
        VehicleDataHub.instance.addZeroSpeedListener(this)
    }

    override fun onVehicleStanding(vehicle: Vehicle) {
        setCountryCode(LocationHelper.getCurrentCountry())
        checkCountryChange()
    }

    override fun onVehicleMoving(vehicle: Vehicle) {

    }

    /**
     * The comparison ignores case, so "FR" after "fr" does nothing. A differing known code is
     * stored and announced only when it is not yet in the visited list. An unknown code is still
     * kept as the new value, so the next call compares against it.
     */
    fun setCountryCode(countryCode: String) {
        if (!homeCountryCode.equals(countryCode, true)) {
            if (Country.containsIsoCode(countryCode)) {
                val country = Country.fromIsoCode(countryCode)!!
                if (!getVisitedCountries().contains(country)) {
                    addVisitedCountry(country)
                    for (listener in listeners) {
                        listener.onCountryVisited(country)
                    }
                }
            }
            this.homeCountryCode = countryCode
        }
    }

    fun addVisitedCountry(country: Country) {
        if (!getVisitedCountries().contains(country)) {
            with(PreferenceStore.INSTANCE) {
                // Appends the code and a comma, so "" becomes "fr," and then "fr,it,"; the check
                // above keeps each code in the string once.
                this.setString("VISITED_FOREIGN_COUNTRIES", getString("VISITED_FOREIGN_COUNTRIES", "") + country.isoCode + ",")
            }
        }
    }

    fun removeVisitedCountry(country: Country) {
        with(PreferenceStore.INSTANCE) {
            var allCountriesString: String = getString("VISITED_FOREIGN_COUNTRIES", "")
            // Drops every occurrence of the code with its comma; removing Italy from "fr,it,"
            // leaves "fr,".
            allCountriesString = allCountriesString.replace(country.isoCode + ",", "")
            setString("VISITED_FOREIGN_COUNTRIES", allCountriesString)
        }
    }

    /**
     * Builds a new list on each call, so changing the result does not touch the stored string;
     * pieces that containsIsoCode rejects are skipped.
     */
    fun getVisitedCountries(): MutableList<Country> {
        val allCountriesString: String = with(PreferenceStore.INSTANCE) {
            getString("VISITED_FOREIGN_COUNTRIES", "")
        }
        val isoCodes = Regex(",").split(allCountriesString)
        val countries = LinkedList<Country>()
        for (isoCode in isoCodes) {
            if (Country.containsIsoCode(isoCode)) {
                countries.add(Country.fromIsoCode(isoCode)!!)
            }
        }
        return countries
    }

    private fun checkCountryChange() {
        val currentCountry = LocationHelper.getCurrentCountry()
        var lastSeenCountry = with(PreferenceStore.INSTANCE) {
            getString("last_seen_country", AvaCarApp.getChosenCountry().isoCode)
        }
        if (TextUtils.isEmpty(currentCountry) || lastSeenCountry.equals(currentCountry, true)) {
            VwcLogger.debug(logTag, "No change in country; Discard" + currentCountry)
            return
        } else {
            // Save data about last seen country
            with(PreferenceStore.INSTANCE) {
                // The last-seen value is saved before the home, support and challenge checks, so a
                // notification is tried once per entry. With last seen "de" and current "AT", "at"
                // is stored; the next standstill in AT matches it ignoring case and returns early.
                this.setString("last_seen_country", currentCountry.lowercase(Locale.getDefault()))
            }
        }
        if (AvaCarApp.getChosenCountry().isoCode.equals(currentCountry, true)) {
            VwcLogger.debug(logTag, "User is in home country")
            // If user is in home country, no need to bother
            return
        }
        val country = Country.fromIsoCode(currentCountry)
        if (country == Country.Empty) {
            VwcLogger.debug(logTag, "Unsupported country: Discard" + currentCountry)
            return
        }
        // Only a country with at least one challenge from ChallengeRepository gets the
        // notification.
        val lockedCountryChallenges = ChallengeRepository.getChallengesForCountry(country)
        if (lockedCountryChallenges.isEmpty()) {
            VwcLogger.debug(logTag, "No locked challenges: Discard" + currentCountry)
            return
        }
        AppNotificationManager.showForeignCountryNotification(country)
    }

    /**
     * Callback fired from setCountryCode the first time a country enters the visited list.
     */
    interface CountryListener {
        fun onCountryVisited(country: Country)
    }
}

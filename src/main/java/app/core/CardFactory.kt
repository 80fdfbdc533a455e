/*
 * Builds and refreshes the drawer home's card pagers. createAdapter maps each HomeCardType to a
 * pager fed from the database and the current vehicle. updateAdapter later replaces the service
 * partner pager's list in place. Both take that pager's content from favouritePartners, which
 * returns either no partner or just the vehicle's favourite. Each card's companion implements
 * createConfig and createCard to turn a payload into a pager config or a card fragment.
 */
package app.core

import android.content.Context
import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.home.adapter.impl.ChallengeCardAdapter
import de.daldazo.avacar.ui.home.adapter.impl.MyVolkswagenPagerAdapter
import de.daldazo.avacar.ui.home.adapter.impl.ServicePartnerCardAdapter
import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment

/**
 * Implemented by each smartcard's companion: builds the card's pager config from its payload, and
 * the card fragment for a config's payload.
 */
interface CardFactory {
    fun createConfig(data: Any? = null): AdapterConfig

    fun createCard(data: Any? = null): SmartcardFragment

    /**
     * The drawer home's card pagers (HomeFragment2), built on its loader thread from the current
     * vehicle's data.
     */
    companion object {
        @JvmStatic
        fun createAdapter(type: HomeCardType, activity: FragmentActivity?, callback: NavigationCallback,
                          home: HomeFragment2): BaseViewPagerAdapter? {
            // The database and the current vehicle are resolved on every call, including for types
            // whose pagers do not use them, such as PARKING and REGISTRATION.
            val db = AvaCarDatabase.getInstance()
            val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
            return when (type) {
                HomeCardType.NEWS -> ServiceCardAdapter(db.preferenceDao.getActiveForVehicle(vehicle),
                        db.settingsDao.getWarnings(vehicle), callback, home)
                HomeCardType.MYVOLKSWAGEN -> MyVolkswagenPagerAdapter(db.settingsDao.getWarnings(vehicle), callback)
                HomeCardType.SERVICE_PARTNER -> ServicePartnerCardAdapter(favouritePartners(vehicle))
                HomeCardType.PARKING -> ParkingPagerAdapter(callback)
                HomeCardType.CHALLENGES -> ChallengeCardAdapter(activity, ChallengeRepository.getActiveChallenges(null), callback)
                HomeCardType.REGISTRATION -> RegistrationCardAdapter(activity)
                else -> null
            }
        }

        /** Refreshes the service partner pager's partner list in place. */
        @JvmStatic
        fun updateAdapter(adapter: BaseViewPagerAdapter?, type: HomeCardType, context: Context?): BaseViewPagerAdapter? {
            // For any other type or adapter class, the adapter comes back unchanged.
            if (type == HomeCardType.SERVICE_PARTNER && adapter is ServicePartnerCardAdapter) {
                val services = adapter.services
                val current = favouritePartners(ActiveVehicleManager.ensureCurrentVehicle())
                // This empties and refills the adapter's own list object. The caller therefore
                // gets back the same instance with replaced contents, not a new adapter.
                services.clear()
                services.addAll(current)
            }
            return adapter
        }

        private fun favouritePartners(vehicle: Vehicle): MutableList<Place> {
            val partners = ArrayList<Place>()
            val id = vehicle.favouriteServicePartnerId
            // A null or empty id, or an id the DAO does not find, gives an empty list, so the
            // result holds at most one partner.
            if (!id.isNullOrEmpty()) {
                ServicePartnerDao.getInstance().findInDatabase(id)?.let { partners.add(it) }
            }
            return partners
        }
    }
}

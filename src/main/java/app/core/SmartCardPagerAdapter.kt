/*
 * Feeds ViewPager2 with smartcard pages taken from the view model's adapterConfigs LiveData, where
 * each entry pairs a stable Long id with a card config. When a new list arrives, the observer
 * diffs it against the cached cards list by id, replaces the cache, and posts a height change of
 * the host view 400 ms later. It then dispatches the updates. Count, id and view type are read
 * from the LiveData value, not from the cache. createFragment turns each config's SmartcardType
 * into a concrete card fragment.
 */
package app.core

import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.car.Warning
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.smartcards.cards.AdblueSmartcardFragment
import de.daldazo.weconnect.ui.smartcards.cards.AutomaticServiceCard
import de.daldazo.weconnect.ui.smartcards.cards.BackupSmartcardFragment
import de.daldazo.weconnect.ui.smartcards.cards.CarManagementCard
import de.daldazo.weconnect.ui.smartcards.cards.GeneralInspectionSmartCard
import de.daldazo.weconnect.ui.smartcards.cards.IndividualTripTypeCard
import de.daldazo.weconnect.ui.smartcards.cards.InspectionServiceCard
import de.daldazo.weconnect.ui.smartcards.cards.NoDataPlugSmartCard
import de.daldazo.weconnect.ui.smartcards.cards.OilServiceCard
import de.daldazo.weconnect.ui.smartcards.cards.PduIdentificationCard
import de.daldazo.weconnect.ui.smartcards.cards.PduSoftReminderCard
import de.daldazo.weconnect.ui.smartcards.cards.RefuelReminderCard
import de.daldazo.weconnect.ui.smartcards.cards.RefuelingDetectedCard
import de.daldazo.weconnect.ui.smartcards.cards.RegistrationReminderFragment
import de.daldazo.weconnect.ui.smartcards.cards.LoginReminderFragment
import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment
import de.daldazo.weconnect.ui.smartcards.cards.TireAppointmentCard
import de.daldazo.weconnect.ui.smartcards.cards.WarningLightsSmartCard
import java.util.LinkedList

class SmartCardPagerAdapter(private val hostFragment: Fragment, smartcardContainerViewModel: SmartCardViewModel) :
        FragmentStateAdapter(hostFragment) {
    private val containerViewModel = smartcardContainerViewModel
    /**
     * Last list the observer accepted. It is used only as the "old" side of the next diff and for
     * the empty check in the delayed height change.
     */
    private var cards: List<Pair<Long, AdapterConfig>> = LinkedList()
    private val cardsObserver = object : SkipFirstObserver<List<Pair<Long, AdapterConfig>>>() {

        override fun onValueChanged(value: List<Pair<Long, AdapterConfig>>, pushNeeded: Boolean) {

            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = cards.size
                override fun getNewListSize(): Int = value.size

                // Both checks compare only the id. A config with the same id moves instead of
                // being rebound, even if its data changed.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return cards[oldItemPosition].first == value[newItemPosition].first
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return cards[oldItemPosition].first == value[newItemPosition].first
                }
            })

            // toList copies the list, so later changes to value cannot alter the baseline for the
            // next diff.
            cards = value.toList()

            // Change the height of the containing fragment from outside.
            val handler = Handler()
            // Reads cards when the delay ends, so if another update arrives within 400 ms, the
            // height follows the newest list. The view is null-checked because the host may have
            // lost its view by then.
            handler.postDelayed({
                val viewGroup = hostFragment.view
                val isPushNeeded = pushNeeded
                if (viewGroup != null && isPushNeeded) {
                    // An empty list collapses the section to 0. Any non-empty list gets the fixed
                    // smartcard_section_height, whatever the card count.
                    if (cards.isEmpty()) {
                        viewGroup.setHeight(0F)
                    } else {
                        viewGroup.setHeight(
                                viewGroup.context.resources.getDimension(
                                        R.dimen.smartcard_section_height
                                ),
                                false
                        )
                    }
                }
            }, 400)

            // LiveData has already set the new value before calling observers. The counts the
            // adapter reads while handling these updates therefore match value.
            diff.dispatchUpdatesTo(this@SmartCardPagerAdapter)
        }
    }

    init {
        // Uses the host's view lifecycle, so the adapter must be created only after the host view
        // exists. Observation then ends automatically with that view.
        containerViewModel.adapterConfigs.observe(hostFragment.viewLifecycleOwner, cardsObserver)
    }

    /**
     * FragmentStateAdapter uses this with getItemId to decide which kept fragments are still
     * valid. For example, with ids [5, 9], itemId 9 gives index 1 and returns true, while itemId 7
     * gives -1 and returns false. A null list returns false.
     */
    override fun containsItem(itemId: Long): Boolean {
        val items = containerViewModel.adapterConfigs.value as List<Pair<Long, AdapterConfig>>?
        return (items?.indexOfFirst { it.first == itemId } ?: -1) != -1
    }

    /**
     * Only empties the cache and stops observing. getItemCount still reads the LiveData value.
     */
    fun clearCards() {
        cards = LinkedList()
        containerViewModel.adapterConfigs.removeObserver(cardsObserver)
    }

    /**
     * Matches configs with ==, so equals decides the result. Returns -1 when nothing matches or no
     * list is set.
     */
    fun indexOfConfig(config: AdapterConfig): Int {
        val items = containerViewModel.adapterConfigs.value as List<Pair<Long, AdapterConfig>>?
        return items?.indexOfFirst { it.second == config } ?: -1
    }

    override fun getItemCount(): Int {
        val items = containerViewModel.adapterConfigs.value as List<Pair<Long, AdapterConfig>>?
        return items?.size ?: 0
    }

    /**
     * Returns -1 for negative positions and 0 when no list is set.
     */
    override fun getItemId(position: Int): Long {
        if (position < 0) {
            return -1
        }
        val items = containerViewModel.adapterConfigs.value as List<Pair<Long, AdapterConfig>>?
        return items?.get(position)?.first ?: 0
    }

    /**
     * The view type is the SmartcardType ordinal, so reordering the enum changes these numbers.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0) {
            return -1
        }
        val items = containerViewModel.adapterConfigs.value as List<Pair<Long, AdapterConfig>>?
        return items?.get(position)?.second?.type?.ordinal ?: 0
    }

    /**
     * Requires the LiveData to hold a list. The current vehicle is resolved for every type, even
     * for cards that do not use it. Types that carry data cast pair.second.data to the class
     * expected for that type, such as Tire for TireAppointment.
     */
    override fun createFragment(position: Int): Fragment {
        val pair = containerViewModel.adapterConfigs.value!![position]
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val card = when (pair.second.type) {
            SmartcardFragment.SmartcardType.Adblue -> return AdblueSmartcardFragment.createCard(vehicle)
            SmartcardFragment.SmartcardType.AutomaticService -> return AutomaticServiceCard.createCard(pair.second.data as AutomaticServiceLead)
            SmartcardFragment.SmartcardType.CarManagement -> return CarManagementCard.createCard(pair.second.data as Vehicle)
            SmartcardFragment.SmartcardType.InspectionService -> return InspectionServiceCard.createCard(vehicle)
            SmartcardFragment.SmartcardType.GeneralInspection -> return GeneralInspectionSmartCard.createCard(vehicle)
            // Branches without return yield a companion. That companion's parameterless createCard
            // is called below.
            SmartcardFragment.SmartcardType.NoDataplug -> NoDataPlugSmartCard.Companion
            SmartcardFragment.SmartcardType.OilService -> return OilServiceCard.createCard(vehicle)
            SmartcardFragment.SmartcardType.PduIdentification -> PduIdentificationCard.Companion
            SmartcardFragment.SmartcardType.PduSoftReminder -> PduSoftReminderCard.Companion
            SmartcardFragment.SmartcardType.RefuelingDetected -> return RefuelingDetectedCard.createCard(pair.second.data as RefuellingStop)
            SmartcardFragment.SmartcardType.RefuelingReminder -> return RefuelReminderCard.createCard(vehicle)
            SmartcardFragment.SmartcardType.TireAppointment -> return TireAppointmentCard.createCard(pair.second.data as Tire)
            SmartcardFragment.SmartcardType.WarningLights -> return WarningLightsSmartCard.createCard(pair.second.data as Warning)
            SmartcardFragment.SmartcardType.RegistrationReminder -> LoginReminderFragment.Companion
            SmartcardFragment.SmartcardType.RemoveTripPhotoFunction -> BackupSmartcardFragment.Companion
            SmartcardFragment.SmartcardType.WCG_Recommendation -> RegistrationReminderFragment.Companion
            SmartcardFragment.SmartcardType.IndividualTypeTrip -> IndividualTripTypeCard.Companion
        }
        // Reached only by NoDataplug, PduIdentification, PduSoftReminder, RegistrationReminder,
        // RemoveTripPhotoFunction, WCG_Recommendation and IndividualTypeTrip.
        return card.createCard()
    }
}

package app.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import de.daldazo.avacar.ui.trips.provalues.TripProValue

/**
 * Pages of the trophy showreel: one unlock dialog page (ProValueInvestDialog) per pro value, all
 * sharing the showreel's close and invest listeners.
 */
class ShowreelPagerAdapter(
    fragmentManager: FragmentManager,
    private val onCloseListener: ProValueInvestDialog.OnCloseListener,
    private val onInvestListener: ProValueInvestDialog.OnInvestListener
) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var proValues: List<TripProValue> = emptyList()

    fun setProValues(values: List<TripProValue>) {
        proValues = values
        notifyDataSetChanged()
    }

    override fun getCount(): Int = proValues.size

    override fun getItem(position: Int): Fragment =
        ProValueInvestDialog.newInstance(proValues[position], onCloseListener, onInvestListener)
}

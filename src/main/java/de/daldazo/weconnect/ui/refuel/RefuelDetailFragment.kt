package de.daldazo.weconnect.ui.refuel

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.core.RefuelDetailFragmentArgs
import app.core.RefuelViewModel
import de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity
import de.daldazo.vwconnect.R

/**
 * The refuel detail destination of the navigation graph (services_refuel_detail). The detail
 * screen itself is RefuelDetailActivity: this destination hands its arguments on to it under the
 * activity's extras and leaves the back stack again.
 */
class RefuelDetailFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = RefuelDetailFragmentArgs.fromBundle(requireArguments())
        val intent = Intent(requireContext(), RefuelDetailActivity::class.java)
        intent.putExtra("REFUEL_STOP_ID", args.refuelStopId)
        intent.putExtra("IS_REFUELINGSTOP_DETECTED", args.isRefuelStopDetected)
        intent.putExtra("REFUEL_CREATE_MANUALLY", args.isRefuelStopManual)
        intent.putExtra("REFUEL_STOP_NEWLY_CREATED", args.isRefuelStopNew)
        intent.putExtra("REFUEL_STATION_IS_EDIT_MODE", args.isEditMode)
        // a stop entered by hand is new to the list: the overview reloads all as it shows again (the
        // activity's EXTRA_LIST_REFRESH result has no receiver on this route)
        ViewModelProviders.of(requireActivity()).get(RefuelViewModel::class.java).stateLiveData.value = args.isRefuelStopManual
        startActivity(intent)
        NavHostFragment.findNavController(this).popBackStack()
    }

    companion object {
        @JvmStatic
        fun openDetailWithArgs(view: View?, isEditMode: Boolean, isRefuelStopDetected: Boolean, isRefuelStopManual: Boolean,
                               isRefuelStopNew: Boolean, refuelStopId: Long) {
            val args = Bundle()
            args.putBoolean("isEditMode", isEditMode)
            args.putBoolean("isRefuelStopDetected", isRefuelStopDetected)
            args.putBoolean("isRefuelStopManual", isRefuelStopManual)
            args.putBoolean("isRefuelStopNew", isRefuelStopNew)
            args.putLong("refuelStopId", refuelStopId)
            Navigation.findNavController(view!!).navigate(R.id.action_global_services_refuel_detail, args)
        }

        /** A new stop entered by hand (manual = true) or an empty detail. */
        @JvmStatic
        fun openDetail(view: View?, manual: Boolean) {
            openDetailWithArgs(view, false, false, manual, manual, -1L)
        }
    }
}

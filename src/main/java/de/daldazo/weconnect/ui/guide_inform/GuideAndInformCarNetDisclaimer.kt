/*
 * Shows the car-net disclaimer layout. Its continue button closes the screen by sending a back
 * press to the host activity, which returns to wherever the disclaimer was opened from, such as
 * the description link in GuideAndInformActivatedFragment.
 */
package de.daldazo.weconnect.ui.guide_inform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.HomeFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.vwconnect.R

class GuideAndInformCarNetDisclaimer : HomeFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_guide_inform_car_net_disclaimer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<VWTypeFaceButton>(ResourceIds.guide_inform_instruction_continue)
            .setOnClickListener {
                // When the fragment is detached, activity is null and the ?. turns the click into
                // a no-op.
                activity?.onBackPressed()
            }
    }
}

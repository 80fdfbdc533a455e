/*
 * Inflates the service-and-date overview layout and clips its root view to the view's outline; the
 * fragment has no other behavior.
 */
package de.daldazo.weconnect.ui.service_appointment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.HomeFragment
import de.daldazo.vwconnect.R

class ServiceAndDateOverviewFragment : HomeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sad_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.clipToOutline = true
    }
}

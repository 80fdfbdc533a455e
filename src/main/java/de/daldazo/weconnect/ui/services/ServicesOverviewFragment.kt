/*
 * A screen that binds a fixed set of service rows to their NavigationItems and refreshes them when
 * the view is created, on resume, and whenever the data store reports completion through
 * onComplete. The status listener is registered in onResume and removed in onPause, so completion
 * refreshes only arrive while the fragment is resumed. Each refresh can also perform a one-time
 * jump to the partner services entry when the activity's intent handler has its layout view model
 * enabled.
 */
package de.daldazo.weconnect.ui.services

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import app.core.ActionCallback
import app.core.HomeFragment
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity

class ServicesOverviewFragment : HomeFragment(R.layout.fragment_services_overview),
    ActionCallback {

    override fun onPause() {
        super.onPause()
        // The listener is removed here so onComplete cannot call refreshMenuEntries, which
        // dereferences view with !!, while the fragment is paused.
        AvaCarApp.getInstance().getDataStore().removeStatusListener(this)
    }

    override fun onResume() {
        super.onResume()
        AvaCarApp.getInstance().getDataStore().addStatusListener(this)
        // Rebinding on resume re-evaluates each row's freemium lock, for example after a purchase
        // made on another screen.
        refreshMenuEntries()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // clipToOutline makes the scroll view's contents stay inside its outline, such as a
        // rounded background.
        this.view!!.findViewById<ScrollView>(R.id.fragment_services_overview_scrollview)
            .clipToOutline = true

        refreshMenuEntries()
    }

    override fun onComplete() {
        refreshMenuEntries()
    }

    /**
     * Refresh the service entries.
     */
    fun refreshMenuEntries() {
        // Each setMenuEntry call resets the row's title, icon, availability and click listener.
        // Calling this without a created view throws.
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_digital_key)
            .setMenuEntry(NavigationItem.MYVOLKSWAGEN)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_trips)
            .setMenuEntry(NavigationItem.TRIPS)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_partner_services)
            .setMenuEntry(NavigationItem.SERVICE_PARTNER)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_challenges)
            .setMenuEntry(NavigationItem.CHALLENGES)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_statistics)
            .setMenuEntry(NavigationItem.STATISTICS)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_refuel)
            .setMenuEntry(NavigationItem.REFUEL)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_someone_else_drives)
            .setMenuEntry(NavigationItem.SOS)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_test)
            .setMenuEntry(NavigationItem.TEST)
        view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_test_data)
            .setMenuEntry(NavigationItem.TESTDATA)
        // Unlike the rows above, the protection row is optional: if its id is absent, the safe
        // call skips it.
        view?.findViewById<LayoutViewServicesItem>(R.id.service_entry_protection)?.setMenuEntry(
            NavigationItem.PROTECTION
        )

        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException.
        val intentHandler = (activity as MainActivity).intentHandler
        val viewModel = intentHandler?.layoutViewModel

        if(intentHandler != null && viewModel?.enabled == true){
            // The flag is cleared before navigating, so later refreshes from onResume or
            // onComplete do not trigger the jump again.
            intentHandler.layoutViewModel.enabled = false
            view!!.findViewById<LayoutViewServicesItem>(R.id.service_entry_partner_services).navigateToEntry(NavigationItem.SERVICE_PARTNER)
        }
    }
}

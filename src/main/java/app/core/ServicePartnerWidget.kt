package app.core

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import de.daldazo.vwconnect.R

/**
 * Home widget of the chosen service partner: leads to the services tab, where the partner is
 * shown and contacted.
 */
class ServicePartnerWidget : WidgetFragment(WidgetType.SERVICE_PARTNER) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.service_partner_header)
        setSubtitleRes(R.string.more_details)
    }

    override fun onActionClicked(view: View) {
        NavHostFragment.findNavController(this).navigate(R.id.services_overview)
    }
}

/*
 * Settings screen with a car-measurements consent row, a privacy row and an icon that shows
 * whether PduManager has a pending state for the current vehicle.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import app.core.ActiveVehicleManager
import app.core.AuthFlowHelper
import app.core.HomeFragment
import app.core.NavActions
import app.core.PduManager
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRowItem
import de.daldazo.vwconnect.R

class EgolfSettingsFragment : HomeFragment(R.layout.fragment_egolf_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LayoutViewSettingsRowItem>(R.id.car_measurements_row_item)
            .setOnRowClickListener { onCarMeasurementsClick(this, it) }
        requireView().findViewById<LayoutViewSettingsRowItem>(R.id.privacy_row_item)
            .setOnRowClickListener { onPrivacyClick(this, it) }

        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        // The VIN of the vehicle returned by ensureCurrentVehicle is asserted non-null, and its
        // pending state picks one of the two icons.
        val active = PduManager.hasPendingState(vehicle.vin!!)
        requireView().findViewById<ImageView>(R.id.pdu_identification_status).setImageResource(
            if (active) R.drawable.electro_pdu_settings_identification_yes
            else R.drawable.electro_pdu_settings_identification_no
        )
    }

    private fun onCarMeasurementsClick(fragment: EgolfSettingsFragment, view: View) {
        // Opens the consent flow under the key "carMeasurements" in the fragment's activity.
        AuthFlowHelper.openConsent(fragment.activity, "carMeasurements")
    }

    private fun onPrivacyClick(fragment: EgolfSettingsFragment, view: View) {
        val legalText = LegalText.PRIVACY
        // Builds the legal-text destination from the PRIVACY entry's URL parameter, its title
        // resolved to a localized string, and the entry itself.
        val action = NavActions.moreLegal(
            legalText.getUrlParameter(),
            fragment.getString(legalText.getTitleResId()),
            legalText
        )
        fragment.findNavController().navigate(action)
    }

}

/*
 * Shows settings for the active vehicle. One row opens the consent flow keyed "carMeasurements",
 * another opens the privacy legal text, and an icon shows whether PduManager reports a pending
 * state for the vehicle's VIN. Everything is wired once in onCreate, so the icon is not refreshed
 * while the activity stays alive, for example after returning from the consent flow.
 */
package de.daldazo.avacar.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.core.ActiveVehicleManager
import app.core.AuthFlowHelper
import app.core.PduManager
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.avacar.ui.lawfull.LawfulActivity
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRowItem
import de.daldazo.vwconnect.R

/** The activity managing these Settings */
class EgolfSettingsActivity : BaseHomeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_egolf_settings)
        setupToolbar(true)

        findViewById<LayoutViewSettingsRowItem>(R.id.setting_item_my_car_measurements)
                .setOnRowClickListener { sv -> openCarMeasurements(sv) }

        findViewById<LayoutViewSettingsRowItem>(R.id.setting_item_egolf_privacy)
                .setOnRowClickListener{ sv -> openPrivacyPolicy(sv)}

        val activeVehicle = ActiveVehicleManager.ensureCurrentVehicle()
        // The !! throws if the current vehicle has no VIN, which happens before the icon is set.
        val hasPdu = PduManager.hasPendingState(activeVehicle.vin!!)

        findViewById<ImageView>(R.id.pdu_state_icon).setImageResource(if (hasPdu)
            R.drawable.electro_pdu_settings_identification_yes else R.drawable.electro_pdu_settings_identification_no)
    }

    private fun openPrivacyPolicy(sv: View) {
        LawfulActivity.start(this, LegalText.PRIVACY)
    }

    private fun openCarMeasurements(sv: View) {
        AuthFlowHelper.openConsent(this, "carMeasurements")
    }
}

/*
 * Shows a card for one warning light: the warning comes from the constructor or, after recreation,
 * is loaded from the database by the name and action id that onSaveInstanceState wrote. onCreate
 * fills the text and icon from the warning's indicator and colours the card red for RED and yellow
 * otherwise. The details action passes the indicator to WarningDashboard.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import androidx.annotation.ColorRes
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.WarningDashboard

class WarningLightsSmartCard(warning: Warning? = null) : SmartcardFragment() {

    /**
     * Set by init when a warning is passed, or in onCreate from saved state; reading it before
     * either has happened throws.
     */
    lateinit var warning: Warning

    private var highlighted = false

    init {
        if (warning != null) {
            this.warning = warning
        }
    }

    override fun getCardType() = SmartcardType.WarningLights

    override fun getCardConfig() = AdapterConfig(getCardType(), warning)

    @ColorRes
    private fun getColor(severity: Warning.Level): Int {
        // Every level other than RED maps to the yellow colour.
        var textId = R.color.smartcard_warning_yellow
        when (severity) {
            Warning.Level.RED -> textId = R.color.smartcard_warning_red
            else -> {
            }
        }
        return textId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on recreation: a recreated fragment gets no constructor argument, so the warning is
        // looked up again with the keys written in onSaveInstanceState.
        savedInstanceState?.let { bundle ->
            warning = AvaCarDatabase.getInstance().settingsDao.findWarning(
                bundle.getLong("WarningLightsVehicle"),
                bundle.getString("WarningLightsName")
            )
        }

        with(viewModel) {
            // Holds the fallback for the catch block: yellow unless getColor has already returned
            // a colour.
            var color = R.color.smartcard_warning_yellow
            try {
                setOverlayRes(R.drawable.ring)

                warning.indicator?.let {
                    val title = getString(it.titleId)

                    val description =
                        getString(R.string.smartcard_warning_lights_text, title.trim())

                    setDescription(description)
                    iconRes = it.imageId
                }

                // Icon tint and background always get the same colour, taken from the indicator's
                // type, or yellow when there is no indicator.
                iconTint = if (warning.indicator != null) {
                    color = getColor(warning.indicator!!.type)
                    backgroundColor = color
                    color
                } else {
                    val color = R.color.smartcard_warning_yellow
                    backgroundColor = color
                    color
                }

            } catch (e: IllegalStateException) {
                backgroundColor = color
                iconTint = color
                e.printStackTrace()
            }

            setPositiveText(getString(R.string.smartcard_details))
            setPositiveAction {
                if (activity != null) {
                    warning.indicator?.let {
                        WarningDashboard.INSTANCE.showImportantNote(it, activity!!)
                    }
                }
            }
        }
    }

    override fun isCircleVisible(): Boolean = highlighted

    override fun getIconCornerRadius(): Float = 60.0f

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("WarningLightsName", warning.name)
        warning.action?.let {
            // The vehicle id is written only when the warning has an action; without it, the
            // restore in onCreate reads the Bundle default of 0.
            outState.putLong("WarningLightsVehicle", it.id)
        }
        super.onSaveInstanceState(outState)
    }


    companion object : CardFactory {
        override fun createCard(data: Any?): WarningLightsSmartCard =
            WarningLightsSmartCard(data as Warning)

        override fun createConfig(data: Any?): AdapterConfig {
            return AdapterConfig(SmartcardType.WarningLights, data as Warning)
        }
    }
}

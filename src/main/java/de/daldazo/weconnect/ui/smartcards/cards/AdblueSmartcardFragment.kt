/*
 * Builds the AdBlue smartcard for one vehicle, in either a red "empty" or a yellow "low" variant
 * chosen by the vehicle's second AdBlue warning flag. The vehicle comes from the constructor,
 * normally through the companion factory. It is written to the saved state under "VEHICLE_KEY" and
 * read back in onCreate, so a recreated fragment still knows its vehicle. In both variants "yes"
 * shows a warning through ClickHandler, and "no" stores a shown-flag and moves to the next card.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ClickHandler
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.WarningFactory
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

class AdblueSmartcardFragment(var vehicle: Vehicle? = null) : SmartcardFragment() {

  override fun getCardType(): SmartcardType {
    return SmartcardType.Adblue
  }

  override fun getCardConfig(): AdapterConfig {
    return AdapterConfig(getCardType(), vehicle)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // After recreation the constructor argument is absent, so the saved vehicle, when present,
    // replaces the default null.
    if (savedInstanceState != null && savedInstanceState.containsKey("VEHICLE_KEY")) {
      this.vehicle = savedInstanceState.getSerializable("VEHICLE_KEY") as Vehicle
    }

    with(viewModel) {
      // The local copy lets the smart cast work on the mutable property; with no vehicle the view
      // model is left unconfigured.
      val vehicleLocal = vehicle

      if (vehicleLocal != null) {
        title = getString(R.string.make_appointment)
        icon = R.drawable.date_adblue

        // True selects the empty/red variant; false, including any lower warning state, falls
        // through to the low/yellow variant.
        if (vehicleLocal.isAdBlueWarnTwo) {
          description = getString(R.string.smartcard_adblue_empty_desc)
          backgroundColor = R.color.smartcard_warning_red
          textColor = R.color.white
          title = getString(R.string.yes)
          setPrimaryInfoAction {
            val warning = WarningFactory.adBlueRefillWarning(true)
            // view and context must be non-null when the card is tapped, otherwise this throws.
            val clickHandler = ClickHandler(view!!, context!!, warning)
            clickHandler.onClick(view?.findViewById(ResourceIds.smartcardActionView))

          }
          secondaryTitle = getString(R.string.no)
          setSecondaryInfoAction {
            // Answering "no" stores the empty card's flag (the low card has its own), then moves on
            // to the next card.
            PreferenceStore.setBoolean("adblue_empty_smartcard_shown", true)
            runCardTransition()
          }
        } else {
          description = getString(R.string.smartcard_adblue_low_desc)
          backgroundColor = R.color.smartcard_warning_yellow
          textColor = R.color.black
          title = getString(R.string.yes)
          setPrimaryInfoAction {
            val warning = WarningFactory.adBlueLowWarning(true)
            val clickHandler = ClickHandler(view!!, context!!, warning)
            clickHandler.onClick(view?.findViewById(ResourceIds.smartcardActionView))

          }
          secondaryTitle = getString(R.string.no)
          setSecondaryInfoAction {
            PreferenceStore.setBoolean("adblue_low_smartcard_shown", true)
            runCardTransition()
          }
        }
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // The vehicle must be Serializable for this to succeed; a null vehicle is stored as null.
    outState.putSerializable("VEHICLE_KEY", this.vehicle)

    super.onSaveInstanceState(outState)
  }

  companion object : CardFactory {
    override fun createConfig(arg: Any?): AdapterConfig {
      // A null or non-Vehicle argument makes this cast throw.
      return AdapterConfig(SmartcardType.Adblue, arg as Vehicle)
    }

    override fun createCard(arg: Any?): AdblueSmartcardFragment {
      return AdblueSmartcardFragment(arg as Vehicle)
    }
  }
}

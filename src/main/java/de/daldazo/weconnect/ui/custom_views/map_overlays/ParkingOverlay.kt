/*
 * Shows a parked car's remaining parking time, its address and a navigate button in a swipeable
 * overlay. The overlay observes car data and display state from a remaining-time view model that
 * it owns. Each car-data emission rewrites the time text, starts a background address load on the
 * app executor, and rebinds the navigate button to that parking. Visibility follows the display
 * state.
 */
package de.daldazo.weconnect.ui.custom_views.map_overlays

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.core.AnimatedSwipeWidget
import app.core.LocaleConfigs
import app.core.ParkingAddressLoader
import app.core.RemainingTimeViewModel
import app.core.RemainingTimeViewModel.DisplayState
import app.core.TripRouteMapper
import app.core.observe
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class ParkingOverlay @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0
)
    : AnimatedSwipeWidget<Parking>(R.layout.widget_parking, context, attrs, defStyleAttr) {

    private val viewModel = RemainingTimeViewModel()

    init {
        viewModel.getCarData().observe { onParkingUpdated(this, context, it) }
        viewModel.getDisplayState().observe { onVisibilityChanged(this, it) }
    }

    companion object {
        /**
         * Any state other than SHOWN, null included, hides the overlay with GONE.
         */
        private fun onVisibilityChanged(overlay: ParkingOverlay, show: DisplayState?) {
            overlay.visibility = if (show == DisplayState.SHOWN) View.VISIBLE else View.GONE
        }

        /**
         * The parking may be null and is passed on as it is. The time and address strings come
         * from the view model rather than from this parking.
         */
        private fun onParkingUpdated(overlay: ParkingOverlay, context: Context, rt: Parking?) {
            with(overlay.findViewById(R.id.parking_remain_time) as VWTypeFaceTextView) {
                this.text = overlay.viewModel.formatRemainingTime(context)
            }

            LocaleConfigs.wrapContext(context, AvaCarApp.getChosenLanguage())
            // The address text is set only in the callback after the loader finishes. Each
            // emission starts a new loader, so when loads overlap, whichever finishes last sets
            // the text.
            ParkingAddressLoader(rt, context = context, onDone = {
                with(overlay.findViewById(R.id.parking_address) as VWTypeFaceTextView) {
                    this.text = overlay.viewModel.getAddressText(context)
                }
            }).executeOnExecutor(AvaCarApp.getInstance().executor)
            with(overlay.findViewById(R.id.parking_navigate) as VWTypeFaceButton) {
                // Each update replaces the previous listener, so navigation always uses the
                // parking from the latest emission.
                setOnClickListener{TripRouteMapper.openNavigation(rt, context)}
            }
        }
    }

    override val presenter get() = viewModel
}

/*
 * Shows a smart card that asks whether a detected refuelling stop is real. The stop comes from the
 * constructor or, after recreation, from the saved state under "REFUELLING_KEY", which
 * onSaveInstanceState writes. Answering No deletes the stop from the database, cancels its
 * notification and tells RefuelDetector. Answering Yes opens the refuel detail screen for the
 * stop. Either answer then runs the card transition.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import app.core.ActiveVehicleManager
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.DateUtils
import app.core.RefuelDetector
import app.core.RefuellingStop
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.refuel.RefuelDetailFragment

class RefuelingDetectedCard(private var refuelingStop: RefuellingStop? = null) : SmartcardFragment() {

    override fun getCardType() = SmartcardType.RefuelingDetected

    override fun getCardConfig(): AdapterConfig = AdapterConfig(getCardType(), refuelingStop)

    // No-op: the creation time is not kept by this card.
    fun setTimestamp(timestamp: Long) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated by the system gets no constructor argument, so the stop is read
        // back from the saved state before the view model is filled.
        savedInstanceState?.takeIf { it.containsKey("REFUELLING_KEY") }?.let { bundleArgs ->
            refuelingStop = bundleArgs.getSerializable("REFUELLING_KEY") as RefuellingStop
        }
        this.viewModel.run {
            // The stop must be non-null by this point, because the !! throws otherwise. The id is
            // read once here and reused by the No action to cancel the notification.
            val refuelingStopId = refuelingStop!!.id
            val formattedDateTime: String = refuelingStop!!.run {
                DateUtils.formatDayMonthLocalized(timestamp)
            }
            // Both branches set the same yes/no texts. Only the icon and the message resource
            // differ, and the localized day-month date fills the message's placeholder.
            val refuel_detected_message: String? = if (ActiveVehicleManager.isCurrentVehicleReady()) {
                setIconRes(R.drawable.electro_myvw_fuellevel)
                setNegativeText(getString(R.string.no))
                setPositiveText(getString(R.string.yes))
                getString(R.string.smartcard_electric_refueling_detected_desc, formattedDateTime)
            } else {
                setIconRes(R.drawable.myvw_fuellevel)
                setNegativeText(getString(R.string.no))
                setPositiveText(getString(R.string.yes))
                getString(R.string.smartcard_refueling_detected_desc, formattedDateTime)
            }
            setDescription(refuel_detected_message)
            setNegativeAction {

                // The steps run in this order: remove the stored stop, cancel its notification,
                // tell the detector, then leave the card. For stop id 7, the id cancelled below is
                // 1007.
                AvaCarDatabase.getInstance().preferenceDao.delete(refuelingStop)
                val notificationManager =
                    AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Refuel notification ids are the stop id offset by 1000.
                notificationManager.cancel((1000 + refuelingStopId).toInt())
                RefuelDetector.instance.notifyRefuelDeleted(refuelingStop)
                runCardTransition()
            }
            setPositiveAction {
                // With a null stop only the transition runs. The right button is passed as the
                // anchor view, and view!! throws if the fragment has no view at that moment.
                refuelingStop?.run {
                    RefuelDetailFragment.openDetailWithArgs(
                        view!!.findViewById<View>(R.id.smartcard_right_button),
                        false,
                        true,
                        true,
                        false,
                        id
                    )

                }
                runCardTransition()
            }
            setTextColor(R.color.white)
            setBackgroundColor(R.color.purple_100)
        }
    }

    /**
     * The stop is stored before super so that onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("REFUELLING_KEY", refuelingStop)
        super.onSaveInstanceState(outState)
    }

    companion object : CardFactory {
        override fun createConfig(arg: Any?): AdapterConfig = AdapterConfig(
            SmartcardType.RefuelingDetected,
            arg as RefuellingStop
        )

        /**
         * The argument must be a non-null RefuellingStop or the cast fails.
         */
        override fun createCard(arg: Any?) =
            RefuelingDetectedCard(arg as RefuellingStop).apply { setTimestamp(System.currentTimeMillis()) }
    }
}

/*
 * Lets the user enter the price paid at one refueling stop, saves it and returns to the home
 * screen. onCreate reads the stop id from the navigation arguments, leaves at once if the id is
 * -1, cancels that stop's notification, and leaves again if the stop already has a nonzero
 * payment; otherwise it builds and shows a custom Dialog. The dialog's save button reloads the
 * stop by the stored id, rounds the price to two decimals, and writes it back through
 * preferenceDao. Saving, a failed save and canceling all end in navigateToHome.
 */
package de.daldazo.weconnect.ui.refuel

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import app.core.EnterFuelArgs
import app.core.KeyboardUtils
import app.core.VwcLogger as Logger

class EnterFuelFragment : DialogFragment() {

    /**
     * Set in onCreate and read again by saveFuelPrice to reload the stop, so it must be assigned
     * before the dialog appears.
     */
    private var refuelStopId: Long = 0

    companion object {
        private val TAG = EnterFuelFragment::class.java.simpleName
    }

    /**
     * Navigation arguments of this destination; the navArgs delegate reads them on first access in
     * onCreate.
     */
    private val viewModel: EnterFuelArgs by navArgs()

    /**
     * Cancel leaves the screen the same way a save does, so the payment stays 0.0 and the dialog
     * can be shown again for this stop.
     */
    private fun onCancelDialog(di: DialogInterface) {
        Logger.debug(TAG, "Dialog canceled")
        navigateToHome()
    }

    private fun showRefuelDialog() {
        val context = this.context!!
        val refuelDialog = Dialog(context, R.style.WeConnectDialog_WhiteSixtyFivePercentBackground)
        refuelDialog.setCancelable(false)
        refuelDialog.setContentView(R.layout.layout_enter_refuel_dialog)
        val editText: EditText = refuelDialog.findViewById(R.id.refuel_edittext)
        // Posting delays the keyboard request until the focus change has finished; any focus
        // change, gained or lost, triggers it.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            editText.post {
                showSoftKeyboard(editText)
            }
        }
        val saveFuelPriceButton: View = refuelDialog.findViewById(R.id.sp_ok_button)
        saveFuelPriceButton.setOnClickListener { view ->
            saveFuelPrice(editText, refuelDialog, view)
        }
        refuelDialog.setCanceledOnTouchOutside(false)
        // The back key cancels the dialog and runs onCancelDialog, but touches outside it do
        // nothing.
        refuelDialog.setCancelable(true)
        refuelDialog.setOnCancelListener { di ->
            onCancelDialog(di)
        }
        refuelDialog.show()
        // Focus is requested after show, so the focus listener raises the keyboard for the visible
        // dialog.
        editText.requestFocus()
    }

    /**
     * Inside apply, this is the Context; if the fragment has no context, nothing is saved and the
     * dialog stays open.
     */
    private fun saveFuelPrice(editText: EditText, enterRefuelDialog: Dialog, view: View) {
        context?.apply {
            try {
                // Accepts either decimal mark, e.g. "1,459" becomes 1.459; empty or non-numeric
                // text throws and ends in the catch.
                val fuelPrice = editText.text.toString().replace(",", ".").toDouble()
                val decimalFormat = DecimalFormat("0.00")
                val decimalFormatSymbols = DecimalFormatSymbols.getInstance()
                decimalFormatSymbols.decimalSeparator = '.'
                decimalFormat.decimalFormatSymbols = decimalFormatSymbols
                val prunedPrice = decimalFormat.format(fuelPrice).toDouble()
                val refuelingStop = AvaCarDatabase.getInstance().preferenceDao.getById(refuelStopId)
                refuelingStop.payment = prunedPrice
                refuelingStop.setHasStopBeenShown(true)
                refuelingStop.isActive = false
                AvaCarDatabase.getInstance().preferenceDao.update(refuelingStop)
                Toast.makeText(this, getString(R.string.notification_refuel_input_accepted), Toast.LENGTH_SHORT).show()
                KeyboardUtils.hideKeyboard(activity)
            } catch (ex: Exception) {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                Logger.debug(TAG, "Error inserting price into RefuelingStopDAO.")
            }
            enterRefuelDialog.dismiss()
            val inputMethodService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodService.hideSoftInputFromWindow(editText.windowToken, 0)
            navigateToHome()
        }
    }

    /**
     * Pops the back stack up to and including main_homescreen; with no activity attached it does
     * nothing.
     */
    private fun navigateToHome() {
        activity?.let {
            val controller = Navigation.findNavController(it, R.id.main_bottom_nav_host_fragment)
            controller.popBackStack(R.id.main_homescreen, true)
        }
    }

    private fun showSoftKeyboard(editText: EditText) {
        context?.let {
            val imm: InputMethodManager? =
                it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value of -1 means no stop was passed, so there is nothing to edit.
        refuelStopId = viewModel.getRefuelStopId()
        if (refuelStopId == -1L) {
            navigateToHome()
            return
        }
        // Dismiss the notification of this refueling stop (its id is the stop id offset by 1000)
        val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // For example, stop 5 cancels notification 1005.
        notificationManager.cancel((refuelStopId + 1000).toInt())

        val refuelingStop = AvaCarDatabase.getInstance().preferenceDao.getById(refuelStopId)
        // Only a payment of exactly 0.0 counts as not yet entered; any other value skips the
        // dialog.
        if (refuelingStop.payment != 0.0) {
            navigateToHome()
            return
        }
        showRefuelDialog()
    }
}

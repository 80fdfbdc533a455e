/*
 * Shows the active vehicle's voltage in a header and opens details for a warning read from the
 * activity-wide partner-selection view model. When a request is cancelled, it shows a dialog that
 * cannot be dismissed by cancelling, and its confirm button logs the user out.
 */
package de.daldazo.weconnect.ui.voltage

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.core.ActiveVehicleManager
import app.core.ApiResponse
import app.core.ClickHandler
import app.core.DialogBuilder
import app.core.PartnerSelectionViewModel
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.ServicePartnerFragment
import app.core.UnitFormatter
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.vwconnect.R

class VoltageInfoFragment : ServicePartnerFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voltage_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so the warning is whatever was stored there
        // for that activity. activity!! throws if the fragment is not attached.
        val viewModel = ViewModelProviders.of(activity!!)
            .get(PartnerSelectionViewModel::class.java)
        val warning = viewModel.warning

        val car = ActiveVehicleManager.ensureCurrentVehicle()

        // The section title goes into the subheadline slot and the formatted voltage into the
        // headline, following bindHeader's parameter order.
        bindHeader(
            view.findViewById(R.id.voltage_layout),
            R.drawable.myvw_voltage,
            getString(R.string.title_section_voltage),
            UnitFormatter.voltageText(car.voltage))

        (this.view?.findViewById<View>(ResourceIds.buttonWarningDetails) as VWTypeFaceButton)
            .setOnClickListener { openWarningDetails(warning, it) }
    }

    /**
     * The dialog is posted to the UI thread because views may only be touched there. If no
     * activity is attached, nothing is shown.
     */
    override fun onCancel(response: ApiResponse<*>) {
        activity?.runOnUiThread { showLoadingFailedDialog() }
    }

    private fun showLoadingFailedDialog() {
        val builder = DialogBuilder(requireContext())
        // Not cancelable, so the dialog closes only through its buttons: Cancel just closes it,
        // and OK logs out.
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.profile_loading_failed_title))
        builder.setMessage(getString(R.string.token_expired_text_401))
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(resources.getString(R.string.OK)) { dialog, which ->
            onDialogConfirmed(dialog, which)
        }
        builder.show()
    }

    /**
     * The dialog and button index are ignored, and confirming always logs out through the app's
     * service manager.
     */
    private fun onDialogConfirmed(dialog: DialogInterface, which: Int) {
        AvaCarApp.getInstance()
            .serviceManager
            .logout()
    }

    private fun bindHeader(
        headerView: View,
        headerImageRes: Int,
        headerSubheadline: String?,
        headerHeadline: String?
    ) {
        headerView.findViewById<ImageView>(R.id.iv_header_logo).setImageResource(headerImageRes)
        // A null subheadline is shown as an empty string, while the headline is set as given.
        headerView.findViewById<TextView>(R.id.tv_header_subheadline).text = headerSubheadline ?: ""
        headerView.findViewById<TextView>(R.id.tv_header_headline).text = headerHeadline
    }

    /**
     * Hands the stored warning and the clicked view to ClickHandler, passing null as its third
     * argument.
     */
    private fun openWarningDetails(warning: Warning, view: View) {
        ClickHandler(context, warning, null).onClick(view)
    }
}

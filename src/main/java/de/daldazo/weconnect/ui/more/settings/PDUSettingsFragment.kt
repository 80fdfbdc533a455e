/*
 * Shows the PDU settings panel for the current vehicle and keeps it in step with PduManager and
 * TingelTourManager. onResume registers the fragment as a PduManager listener, may show the
 * warning prompt once, and calls refreshView; onPause unregisters it. refreshView reads the
 * current vehicle's pending and tour state to pick the identification icon and the fingerprint
 * button label, and rebinds every click handler. State changes reported through onStateChanged are
 * posted to the UI thread and lead to another refreshView. Clicks start, restart or cancel the
 * tour, open the privacy text, list stored trips or open the warning lights consent.
 */
package de.daldazo.weconnect.ui.more.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.Navigation
import app.core.ActiveVehicleManager
import app.core.AuthFlowHelper
import app.core.DataObjectConverter
import app.core.HomeFragment
import app.core.NavActions
import app.core.PduListener
import app.core.PduManager
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.TingelTourManager
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRowItem
import de.daldazo.pdu.persistence.PduDatabase
import de.daldazo.vwconnect.R

/**
 * Settings screen for the PDU feature.
 *
 * Combines the fingerprint identification, the privacy notice, the stored
 * records and the warning lights entry into a single settings panel.
 */
class PDUSettingsFragment : HomeFragment(), PduListener {

    /**
     * Set after the warning prompt is shown, so later onResume calls on the same instance skip it.
     * It is not written to a Bundle, so a recreated fragment starts with false again.
     */
    private var warningPromptShown = false

    // ── Fingerprint control ─────────────────────────

    private fun onFingerprintButtonClick(currentVehicle: Vehicle, fragment: PDUSettingsFragment, v: View) {
        val tingelTourManager = TingelTourManager.instance
        // The state is read once before branching. The vin!! calls throw if the vehicle has no
        // VIN.
        val state = tingelTourManager.getState(currentVehicle.vin!!)

        // NOT_STARTED restarts the tour. ONBOARDING_FINISHED shows the automatic tour dialog and
        // checks the vehicle is standing. Any other state counts as a running tour and is
        // cancelled after the standing check.
        when (state) {
            TingelTourManager.TingelTourState.NOT_STARTED -> {
                // In the NOT_STARTED case the tour dialog shows only while warning lights consent is
                // still required.
                if (AuthFlowHelper.isConsentRequired("warning_lights")) {
                    DataObjectConverter.showTingeltourDialog(fragment.context, false)
                }
                tingelTourManager.restartTingelTour(currentVehicle.vin!!)
            }
            TingelTourManager.TingelTourState.ONBOARDING_FINISHED -> {
                DataObjectConverter.showTingeltourDialog(fragment.context, false)
                PduManager.instance.checkVehicleStanding(currentVehicle.vin!!)
            }
            else -> {
                PduManager.instance.checkVehicleStanding(currentVehicle.vin!!)
                tingelTourManager.cancelTingelTour(currentVehicle.vin!!)
            }
        }

        // Runs after the calls above so that the icon and label show the tour state those calls
        // may have changed.
        refreshView()
    }

    // ── Event handlers ──────────────────────────────

    private fun onPrivacyClick(fragment: PDUSettingsFragment, view: View) {
        val target = LegalText.PRIVACY
        // moreLegal receives the privacy text's URL parameter, its resolved title string and the
        // LegalText value itself.
        val directions = NavActions.moreLegal(
            target.urlParameter,
            fragment.getString(target.titleResId),
            target
        )
        Navigation.findNavController(view).navigate(directions)
    }

    /**
     * Called inside runOnUiThread from onStateChanged, because refreshView touches views.
     */
    private fun refreshFromUiThread(fragment: PDUSettingsFragment) {
        fragment.refreshView()
    }

    // ── UI binding ──────────────────────────────────

    private fun refreshView() {
        val currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()

        // Update identification icon
        val isPending = PduManager.instance.hasPendingState(currentVehicle.vin!!)
        (view?.findViewById<View>(ResourceIds.identificationIcon) as ImageView).setImageResource(
            if (isPending) R.drawable.pdu_settings_identification_yes
            else R.drawable.pdu_settings_identification_no
        )

        // Update fingerprint button label
        val onboarded = TingelTourManager.instance.isOnboardingFinished(currentVehicle.vin!!)
        (view?.findViewById<View>(ResourceIds.fingerprintButton) as VWTypeFaceButton)
            .setOnClickListener { view -> onFingerprintButtonClick(currentVehicle, this, view) }

        // If onboarded, the label is always refresh. If not onboarded and the state is
        // NOT_STARTED, it is refresh. If not onboarded and the state is any other value, it is
        // cancel.
        val labelRes = when {
            !onboarded -> {
                val isActive = TingelTourManager.instance.getState(currentVehicle.vin!!) !=
                    TingelTourManager.TingelTourState.NOT_STARTED
                if (isActive) R.string.pdu_cancel_fingerprint else R.string.pdu_refresh_fingerprint
            }
            else -> R.string.pdu_refresh_fingerprint
        }
        (view?.findViewById<View>(ResourceIds.fingerprintButton) as VWTypeFaceButton).setText(labelRes)

        // Wire list entries
        (view?.findViewById<View>(ResourceIds.privacyRow) as LayoutViewSettingsRowItem)
            .setOnRowClickListener { view -> onPrivacyClick(this, view) }

        (view?.findViewById<View>(ResourceIds.recordsRow) as LayoutViewSettingsRowItem)
            .setOnRowClickListener { view -> showDatabaseList(this, view) }

        // Stored records are only available once onboarding has finished
        (view?.findViewById<View>(ResourceIds.recordsRow) as LayoutViewSettingsRowItem)
            .setEnabled(onboarded)

        // Warning lights consent entry
        (view?.findViewById<View>(ResourceIds.warningLightsRow) as LayoutViewSettingsRowItem)
            .setOnRowClickListener { view -> openWarningLights(this, view) }
    }

    private fun openWarningLights(fragment: PDUSettingsFragment, view: View) {
        // Uses the same "warning_lights" key that onResume and the NOT_STARTED branch check with
        // isConsentRequired.
        AuthFlowHelper.openConsent(fragment.activity, "warning_lights")
    }

    private fun showDatabaseList(fragment: PDUSettingsFragment, view: View) {
        // The trips query runs inside the click handler before the dialog opens.
        val records = PduDatabase.INSTANCE.measurementDao.trips
        DataObjectConverter.showEntryListDialog(fragment.activity, records)
    }

    // ── Listener callbacks ──────────────────────────

    override fun onStateChanged(state: TingelTourManager.TingelTourState?) {
        // The state argument is ignored because refreshView reads the state again. With
        // activity?., a callback that arrives while the fragment is detached does nothing.
        activity?.runOnUiThread { refreshFromUiThread(this) }
    }

    // ── Lifecycle ───────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching, and passes container only for layout parameters.
        val layout: View = inflater.inflate(R.layout.fragment_pdu_settings, container, false)
        layout.setClipToOutline(true)
        return layout
    }

    override fun onPause() {
        super.onPause()
        // Pairs with addListener in onResume, so no callbacks reach the fragment while it is
        // paused.
        PduManager.instance.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The listener is added before refreshView, so a state change that happens right after the
        // refresh still triggers another one.
        PduManager.instance.addListener(this)
        if (!AuthFlowHelper.isConsentRequired("warning_lights") && !warningPromptShown) {
            DataObjectConverter.showWarningPrompt(activity)
            warningPromptShown = true
        }
        refreshView()
    }
}

/*
 * Screen where the user sends a contact request to a service partner for the active vehicle,
 * optionally tied to a warning held in an activity-scoped PartnerSelectionViewModel. onViewCreated
 * fills in the vehicle name, photo and warning header and wires up the buttons. When a
 * partner-list update is due and the device is online, it also sets up a callback that shows a
 * blocking progress dialog during the update. The partner comes from the chooser result, from the
 * live-data observer, or from the vehicle's favourite in onResume. Accept loads the user profile,
 * and handleLoadResult then either sends the user to complete the profile or sends the request.
 */
package de.daldazo.weconnect.ui.service_partners

import app.core.ServicePartner
import app.core.AlertHelper
import androidx.navigation.Navigation
import app.core.AccessibilityHelper
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.SendExplicitWarningLogTask
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService
import de.daldazo.avacar.model.backend.Dealer
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.MainActivity
import de.daldazo.avacar.ui.profile.VWProfileActivity
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import java.util.regex.Pattern

import app.core.ApiResponse
import app.core.ConsentListener
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.NavActions
import app.core.NetworkUtils
import app.core.PartnerLimits
import app.core.PartnerSelectionViewModel
import app.core.ServiceType
import app.core.ServicePartnerDao
import app.core.ServicePartnerUpdateCallback
import app.core.UserProfile
import app.core.ActiveVehicleManager
import app.core.ProfileNavigation
/**
 * The click listener serves accept, cancel and edit. The ConsentListener role is active only
 * between onResume and onPause, when the fragment is registered with the service manager.
 */
open class ServiceLeadFragment : HomeFragment(R.layout.fragment_contact_default_sp), View.OnClickListener, ConsentListener {


    /**
     * Assigned in onViewCreated, so any member touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PartnerSelectionViewModel
    /**
     * Stays null until onResume, a chooser result or the observer fills it; sendContactRequest
     * then falls back to the favourite partner.
     */
    private var selectedPartner: ServicePartner? = null
    /**
     * Set true whenever a partner is picked and false when accept is pressed; handleLoadResult
     * only sends the request while it is false.
     */
    private var submitted: Boolean = false
    /**
     * Non-null while an update callback exists; it blocks a second one and is cleared in
     * onUpdateFinished and onDestroyView.
     */
    private var loadCallback: ServicePartnerUpdateCallback? = null
    /**
     * Created on the first update start and reused for later ones.
     */
    private var progressDialog: ProgressDialog? = null


    /**
     * Read once when the fragment is constructed; several methods look up the current vehicle
     * again instead of using this value.
     */
    private val vehicle = ActiveVehicleManager.ensureCurrentVehicle()

    /**
     * Key of the string extra carrying the chosen partner id in the chooser's result intent.
     */
    private val chosenPartnerKey = "CHOSEN_SERVICE_PARTNER"
    /**
     * Passed to the partner chooser and matched in onActivityResult; the profile screen is started
     * with 789, which that check does not match.
     */
    private val requestCode = 4

    // Reloads the chosen partner whenever the view model reports a change
    private val partnerObserver = Observer<Boolean> { onWarningChanged(this, it) }


    /**
     * Looks up viewModel.partnerId in Dealer first and in the cache only if Dealer lacks it, then
     * writes the partner's model back to the view model. One source must hold the id, or the !!
     * throws.
     */
    private fun loadSelectedPartner() {
        selectedPartner = if (!Dealer.existsByKvpsid(viewModel.partnerId)) {
            AvaCarDatabase.getInstance().cacheDao.findServicePartner(viewModel.partnerId)
        } else {
            Dealer.findByKvpsid(viewModel.partnerId)
        }
        viewModel.setPartnerId(selectedPartner!!.model)

        showPartnerName(selectedPartner!!)

        submitted = true
    }



    /**
     * Uses the selected partner, or else the favourite from ServicePartnerDao. partnerViewModel is
     * the same activity-scoped instance as viewModel, so loading and partnerName are visible to
     * other screens sharing it.
     */
    private fun sendContactRequest() {

        val sp = selectedPartner ?: ServicePartnerDao.getInstance().findServicePartner(vehicle.favouriteServicePartnerId)
        MainActivity.awaitingSpReminder = false
        val partnerViewModel = ViewModelProviders.of(requireActivity()).get(PartnerSelectionViewModel::class.java)
        partnerViewModel.loading = true
        partnerViewModel.partnerName = sp?.model
        // Only a warning with a non-empty name starts the log task; otherwise only the view-model
        // fields above change.
        if (partnerViewModel.warning?.name != null && partnerViewModel.warning?.name?.isNotEmpty() == true) {
            SendExplicitWarningLogTask(
                    ActiveVehicleManager.ensureCurrentVehicle(), partnerViewModel.warning?.name, viewModel.warning?.info, activity, sp?.code
            ).executeOnExecutor(AvaCarApp.getInstance().executor)

        }
    }

    /**
     * Does nothing once the view is gone, because view is null after onDestroyView.
     */
    private fun showPartnerName(sp: ServicePartner) {
        view?.findViewById<TextView?>(R.id.tv_service_partner_name)?.text = sp.model
    }



    /**
     * A non-cancellable indeterminate dialog; window!! assumes the new dialog already has a
     * window.
     */
    private fun createProgressDialog() {
        progressDialog = ProgressDialog(context)
        progressDialog?.run {
            setCancelable(false)
            isIndeterminate = true
            setIndeterminateDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.load_animation))
            setMessage(getString(R.string.load_servicepartner_progress_message))
            window!!.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.progress_background))

        }
    }

    /**
     * May arrive off the main thread, so it is posted to the UI thread; with no activity attached
     * nothing is shown.
     */
    override fun onCancel(response: ApiResponse<*>) {
        activity?.runOnUiThread {
            showLoadFailedDialog(this@ServiceLeadFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity so the chooser and this screen share the warning and partner id.
        viewModel = ViewModelProviders.of(requireActivity()).get(PartnerSelectionViewModel::class.java)

        // Restores the warning stored under "warning" by onSaveInstanceState.
        savedInstanceState?.run {
            if (containsKey("warning")) {
                viewModel.warning = getSerializable("warning") as Warning?
            }
        }

        // Each match of the pattern in the intro text becomes a link whose URL is the given scheme
        // prefixed to the matched text.
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.tvServicepartnerDefaultIntro),
                Pattern.compile("info"), ":info")

        if (vehicle.getDisplayName().isNotEmpty()) {
            requireView().findViewById<VWTypeFaceTextView>(R.id.tvCarName).text = vehicle.getDisplayName()
        }

        // Hidden in every case; the warning block below makes llServicehistory visible for tire
        // warnings instead.
        requireView().findViewById<FrameLayout>(R.id.rlServiceHistory).visibility = View.GONE

        if (vehicle.carPhotoBitmap != null) {
            requireView().findViewById<VWRoundedImageView>(R.id.ivCarPhoto).setImageBitmap(vehicle.carPhotoBitmap)
            requireView().findViewById<VWRoundedImageView>(R.id.ivCarPhoto).setBorder(false)
        } else {
            requireView().findViewById<VWRoundedImageView>(R.id.ivCarPhoto).setImageResource(R.drawable.myvolkswagen_placeholder)
            requireView().findViewById<VWRoundedImageView>(R.id.ivCarPhoto).setBorder(true)
        }

        requireView().findViewById<ImageView>(R.id.ivTextHeader).setImageResource(R.drawable.date_date)

        // With no warning, the header text keeps its layout default. Example: an oil-service
        // warning gets its own short text as header, while any other warning gets the generic
        // contact text.
        viewModel.warning?.let {
            if (it.isTireWarning()) {
                // An iconRes of 0 or less leaves the layout's icon in place.
                if (it.iconRes > 0) {
                    requireView().findViewById<ImageView>(R.id.ivWarningIcon).setImageResource(it.iconRes)
                }
                requireView().findViewById<LinearLayout>(R.id.llServicehistory).visibility = View.VISIBLE
                requireView().findViewById<VWTypeFaceTextView>(R.id.tvWarningText).setText(it.shortText)
            }
            if (it.name == ServiceType.OIL_SERVICE.key || it.name == ServiceType.INSPECTION_SERVICE.key) {
                requireView().findViewById<VWTypeFaceTextView>(R.id.tvTextHeader).text = getString(it.shortText)
            } else {
                requireView().findViewById<VWTypeFaceTextView>(R.id.tvTextHeader).text = getString(R.string.contact_service_partner)
            }
        }

        requireView().findViewById<VWTypeFaceButton>(R.id.btn_accept_default_sp).setOnClickListener(this)
        requireView().findViewById<VWTypeFaceButton>(R.id.btn_cancel_default_sp).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivInfo).setOnClickListener { v ->
            showInfoDialog(this, v)

        }

        requireView().findViewById<ImageView>(R.id.ivEdit).setImageResource(R.drawable.miniicons_edit)
        requireView().findViewById<ImageView>(R.id.ivEdit).setOnClickListener(this)


        val updateService = ServicePartnerUpdateService
        // Both conditions must hold. Offline, or when no update is due, no callback or dialog is
        // created.
        if (updateService.isUpdateDue() && NetworkUtils.isOnline(context)) {
            if (loadCallback == null) {
                // The last update timestamp is handed to the callback at construction.
                val updateStartedTimestamp = updateService.getLastUpdateTimestamp()
                // Shows a progress dialog while the service partner list is being updated
                loadCallback = object : ServicePartnerUpdateCallback(updateStartedTimestamp) {
                    override fun onUpdateStarted() {
                        // A screen already left (no context) shows no dialog.
                        if (!isAdded) return
                        if (progressDialog == null) {
                            createProgressDialog()
                        }
                        progressDialog?.show()
                    }

                    override fun onUpdateFinished() {
                        // No dialog where the screen was left before the update started. Clearing
                        // loadCallback lets a later onViewCreated register a new callback.
                        progressDialog?.dismiss()
                        loadCallback = null
                    }
                }
            }
        }
    }


    /**
     * Runs before super so the callback is gone before the view is torn down.
     */
    override fun onDestroyView() {
        // The update callback is kept in a static list; it goes with the view, and the next
        // onViewCreated registers a new one.
        loadCallback?.unregister()
        loadCallback = null
        super.onDestroyView()
    }


    /**
     * Called at the end of handleLoadResult whatever the outcome, undoing disableButtons.
     */
    private fun enableButtons() {
        requireView().findViewById<VWTypeFaceButton>(R.id.btn_accept_default_sp).isClickable = true
        requireView().findViewById<VWTypeFaceButton>(R.id.btn_cancel_default_sp).isClickable = true
    }

    /**
     * Read by the companion's handleLoadResult, which cannot reach the private field through its
     * own logic otherwise.
     */
    val isSubmitted: Boolean
        get() = submitted


    /**
     * Handles only a successful chooser result. Null data falls back to the vehicle's favourite
     * id. A partner found in neither source passes null to setPartnerId, leaves the shown name
     * unchanged, and still sets submitted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            val sp_id = if (data != null) {
                data.getStringExtra(chosenPartnerKey)
            } else {
                ActiveVehicleManager.ensureCurrentVehicle().favouriteServicePartnerId
            }
            selectedPartner = if (!Dealer.existsByKvpsid(sp_id)) {
                AvaCarDatabase.getInstance().cacheDao.findServicePartner(sp_id)
            } else {
                Dealer.findByKvpsid(sp_id)
            }
            viewModel.setPartnerId(selectedPartner?.model)
            selectedPartner?.let { showPartnerName(it) }
            submitted = true
        }
    }

    /**
     * Edit opens the chooser and observes partner changes with the view's lifecycle. LiveData
     * ignores observing the same observer with the same owner again, so repeated taps do not stack
     * callbacks.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivEdit -> {
                PartnerLimits.openPartnerChooser(activity, this, viewModel.warning, requestCode, true)
                val partnerViewModel = ViewModelProviders.of(requireActivity()).get(PartnerSelectionViewModel::class.java)
                partnerViewModel.partnerLiveData.observe(viewLifecycleOwner, partnerObserver)
            }

            // Checks run in order: login, then connectivity, then the buttons are disabled and
            // submitted is cleared before the profile is loaded.
            R.id.btn_accept_default_sp -> if (!AvaCarApp.getInstance().dataStore.isLoggedIn()) {
                AlertHelper.showMessage(context, getString(R.string.sp_contact_login_required), getString(R.string.login_required_title))
            } else if (!NetworkUtils.isOnline(AvaCarApp.getInstance())) {
                AlertHelper.showMessage(context, getString(R.string.sp_conntact_failure_due_to_no_internet), getString(R.string.no_internet_connection))
            } else {
                disableButtons()
                submitted = false
                submitContactRequest()
            }
            R.id.btn_cancel_default_sp -> {
                // Resets the shared selection index to 0 before leaving the screen.
                ViewModelProviders.of(requireActivity())[PartnerSelectionViewModel::class.java].setSelectedIndex(0)
                Navigation.findNavController(requireView()).popBackStack()
            }
        }
    }

    /**
     * Blocks repeat taps while the profile request runs; only enableButtons in handleLoadResult
     * makes them clickable again.
     */
    private fun disableButtons() {
        requireView().findViewById<VWTypeFaceButton>(R.id.btn_accept_default_sp).isClickable = false
        requireView().findViewById<VWTypeFaceButton>(R.id.btn_cancel_default_sp).isClickable = false
    }

    private fun submitContactRequest() {

        // The result is posted to the UI thread. If the fragment is detached, activity is null,
        // the result is dropped, and the buttons stay unclickable.
        AvaCarApp.getInstance().serviceManager.loadUserProfile { response: ApiResponse<UserProfile> ->
            activity?.runOnUiThread { handleLoadResult(response, this@ServiceLeadFragment) }

        }

    }

    /**
     * Opens the profile screen flagged to require the service-partner fields, carrying the current
     * warning so it can come back to it.
     */
    private fun openProfile() {
        val intent = Intent(AvaCarApp.getInstance(), VWProfileActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("FIRST_START", false)
        intent.putExtra("FORCE_PROFILE", false)
        intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true)
        intent.putExtra("warningSpReminder", viewModel.warning)
        startActivityForResult(intent, 789)
    }


    override fun onPause() {
        super.onPause()
        // Pairs with addListener in onResume, so onCancel is only delivered while the screen is in
        // the foreground.
        AvaCarApp.getInstance().serviceManager.removeListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Falls back to the favourite from the cache only; unlike loadSelectedPartner, it does not
        // consult Dealer.
        if (selectedPartner == null) {
            val id = ActiveVehicleManager.ensureCurrentVehicle().favouriteServicePartnerId
            selectedPartner = AvaCarDatabase.getInstance().cacheDao.findServicePartner(id)
        }
        selectedPartner?.let { showPartnerName(it) }

        AvaCarApp.getInstance().serviceManager.addListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so onViewCreated can restore the warning into the view model after recreation.
        outState.putSerializable("warning", viewModel.warning)

    }

    companion object {

        /**
         * Builds the info dialog whose message has a clickable part that opens the privacy policy
         * and closes the dialog.
         */
        private fun showInfoDialog(fragment: ServiceLeadFragment, view: View) {

            val dlb = DialogBuilder(fragment.requireActivity())
            dlb.setMessage(AccessibilityHelper.applyClickableText(fragment.getString(R.string.default_sp_message_long), AccessibilityHelper.ClickAction {
                openPrivacyPolicy(fragment, dlb)

            }))
            dlb.setTitle(R.string.information)
            dlb.setIconRes(R.string.OK)
            dlb.show()
        }

        /**
         * Navigates through the bottom navigation host to the legal screen using the privacy
         * text's URL parameter and title, then dismisses the info dialog.
         */
        private fun openPrivacyPolicy(fragment: ServiceLeadFragment, builder: DialogBuilder) {

            val activity: Activity? = fragment.requireActivity()
            val privacy = LegalText.PRIVACY
            val navHost = Navigation.findNavController(activity!!, R.id.main_bottom_nav_host_fragment)
            val title = activity.getString(privacy.titleResId)
            val action = NavActions.moreLegal(privacy.urlParameter, title, LegalText.PRIVACY)
            navHost.navigate(action)

            builder.dismiss()
        }

        /**
         * A non-cancellable dialog: OK asks the service manager to reload the profile, and cancel
         * only closes it.
         */
        private fun showLoadFailedDialog(fragment: ServiceLeadFragment) {
            val db_ = DialogBuilder(fragment.requireContext())
            db_.setCancelable(false)
            db_.setTitle(fragment.getString(R.string.profile_loading_failed_title))
            db_.setMessage(fragment.getString(R.string.token_expired_text_401))
            db_.setNegativeButton(fragment.getString(R.string.cancel), null)
            db_.setPositiveButton(fragment.resources.getString(R.string.OK)) { dialog, which -> AvaCarApp.getInstance().serviceManager.reloadProfile() }
            db_.show()
        }

        /**
         * With a profile whose phone data is incomplete, a blocking dialog leads to openProfile. A
         * complete profile sends the request only if no partner was picked since accept. No
         * profile shows the token error when online, or the no-internet message otherwise.
         */
        private fun handleLoadResult(response: ApiResponse<UserProfile>, fragment: ServiceLeadFragment) {
            val profile = response.data

            profile?.let { prof ->

                if (!ProfileNavigation.hasValidPhoneProfile(prof)) {
                    val db_ = DialogBuilder(fragment.requireActivity())
                    db_.setMessage(R.string.not_all_fields_filled_for_sp_contact)
                    db_.setTitle(R.string.not_all_fields_filled_for_sp_contact_title)
                    db_.setPositiveButton(R.string.OK) { dialog, which -> fragment.openProfile() }
                    db_.setCancelable(false)
                    db_.show()
                } else if (!fragment.isSubmitted) {
                    fragment.sendContactRequest()
                }

            } ?: run {
                if (NetworkUtils.isOnline(AvaCarApp.getInstance())) {
                    AlertHelper.showMessage(fragment.activity, fragment.getString(ProfileNavigation.getTokenErrorMessageRes(response)), fragment.getString(R.string.sp_data_sent_problem_sorry_title))

                } else {
                    AlertHelper.showMessage(fragment.activity, fragment.getString(R.string.sp_data_sent_internet_problem), fragment.getString(R.string.no_internet_connection))
                }

            }
            fragment.enableButtons()

        }

        /**
         * The emitted value is ignored; any change reloads the partner from viewModel.partnerId.
         */
        private fun onWarningChanged(fragment: ServiceLeadFragment, changed: Boolean) {
            fragment.loadSelectedPartner()
        }
    }
}

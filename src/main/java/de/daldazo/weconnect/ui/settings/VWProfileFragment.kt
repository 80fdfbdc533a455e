/*
 * Shows the profile screen and feeds the loaded profile into a child overlay fragment held in
 * R.id.vwProfileWhiteOverlay. If the user is logged in, onViewCreated puts a
 * ProfileSettingsFragment there; otherwise it starts TokenActivity. While resumed, the fragment is
 * registered with the app's service manager and observes the activity-scoped ProfileViewModel.
 * onResponse stores the response and posts its profile, and the observer then calls
 * handlePendingResponse. That method either refreshes the overlay or shows a failure dialog.
 * firstStart decides whether the toolbar and navigation are hidden.
 */
package de.daldazo.weconnect.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import de.daldazo.avacar.ui.MainActivity
import de.daldazo.avacar.ui.profile.TokenActivity
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity as WeConnectMainActivity
import de.daldazo.weconnect.ui.utils.DialogManager
import de.daldazo.weconnect.ui.utils.MainMenuManager
import app.core.ActiveVehicleManager
import app.core.ApiResponse
import app.core.AuthFlowHelper
import app.core.BackendSettingsScheduler
import app.core.ConsentListener
import app.core.DialogBuilder
import app.core.FreemiumManager
import app.core.HomeFragment
import app.core.ProfileLoadListener
import app.core.KeyboardUtils
import androidx.navigation.NavArgsLazy as LazyArgs
import app.core.VwcLogger
import androidx.navigation.Navigation
import androidx.navigation.NavController as NavController2
import app.core.NavActions

import app.core.ProfileSettingsFragment
import app.core.ProfileStatus
import app.core.ProfileViewModel
import kotlinx.coroutines.CoroutineScope
import app.core.CachedRecord
import kotlinx.coroutines.Dispatchers
import app.core.UserProfile
import app.core.VWProfileFragmentArgs
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * A simple [app.core.HomeFragment] subclass.
 */
class VWProfileFragment : HomeFragment(), ConsentListener {

    private val logTag = VWProfileFragment::class.java.simpleName

    /**
     * Text form of the last response's data, or an empty string when the data was null;
     * refreshOverlay passes it to the overlay with the profile and it stays null until the first
     * response.
     */
    private var json: String? = null

    /**
     * Assigned in onViewCreated; every dialog button handler uses it to leave the screen.
     */
    private lateinit var navCtrller: NavController2

    /**
     * Read lazily from the fragment arguments, first in onCreateView; throws IllegalStateException
     * if the fragment has no arguments.
     */
    val args: VWProfileFragmentArgs by LazyArgs(VWProfileFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    /**
     * Set by onResponse and cleared by handlePendingResponse; it is only read when the view model
     * holds no profile, to build the failure dialog.
     */
    private var pendingResponse: ApiResponse<UserProfile>? = null

    /**
     * Obtained from the activity in onViewCreated, so the profile outlives this fragment and later
     * visits take the refreshOverlay path in onResume.
     */
    private lateinit var viewModel: ProfileViewModel

    /**
     * Copied from args in onCreateView and again after the overlay is replaced in onResume;
     * setupUpButton branches on it.
     */
    var firstStart: Boolean = false

    /**
     * Null before any profile is loaded or when a response carried no data.
     */
    val profileData: UserProfile?
        get() = viewModel.profile.value

    /**
     * Ignores the delivered value and re-runs handlePendingResponse on every change, including the
     * current value delivered when observation starts.
     */
    private val profileObserver = Observer<UserProfile?> { _ ->
        handlePendingResponse()
    }


    override fun isEnergyCheckEnabled(): Boolean {
        return false
    }

    override fun onCancel(response: ApiResponse<*>) {
        // NOP
    }

    /**
     * The response is stored before posting, so handlePendingResponse, which the observer calls
     * later, can find it. Example: a response with null data posts null, so the observer leads to
     * postLoadResult and the failure dialog.
     */
    override fun onResponse(jsonResponse: ApiResponse<UserProfile>) {
        val profile = jsonResponse.data
        pendingResponse = jsonResponse
        json = jsonResponse.data?.toString() ?: ""
        VwcLogger.debug(logTag, "VWProfile: $profile")
        VwcLogger.debug(logTag, "JSON: $json")
        // postValue hands the value to the main thread, so the observer runs after this method
        // returns, not inside it.
        viewModel.profile.postValue(profile)
    }

    override fun onFailure(response: ApiResponse<ResponseBody>) {
        // NOP
    }

    /**
     * Forwards the start of a request only when the overlay is a ProfileSettingsFragment;
     * otherwise it is dropped.
     */
    override fun onRequestStarted(response: ApiResponse<ResponseBody>) {
        val overlay = childFragmentManager.findFragmentById(R.id.vwProfileWhiteOverlay)
        if (overlay is ProfileSettingsFragment) {
            overlay.onRequestStarted(response)
        }
    }

    override fun onFinish(response: ApiResponse<ResponseBody>) {
        // NOP
    }

    override fun isActive(): Boolean {
        val overlay = childFragmentManager.findFragmentById(R.id.vwProfileWhiteOverlay)
        KeyboardUtils.hideKeyboard(requireActivity())
        // Hides the keyboard on every call. Returns true whenever an ProfileSettingsFragment is in the
        // container.
        return overlay is ProfileSettingsFragment || super.isActive()

    }

    /**
     * On first start the menu actions, toolbar and navigation are cleared without calling super;
     * otherwise navigation is shown and the base class sets up the up button. In another activity
     * the casts yield null and those steps are skipped.
     */
    override fun setupUpButton() {
        if (firstStart) {
            MainMenuManager.hideAllActions()
            (activity as? WeConnectMainActivity)?.resetToolbar()
            (activity as? WeConnectMainActivity)?.hideNavigation()
        } else {
            (activity as? WeConnectMainActivity)?.showNavigation()
            super.setupUpButton()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Read here so the value is set before onViewCreated and onResume run.
        firstStart = args.firstStart
        DialogManager.clearAll()
        return inflater.inflate(R.layout.fragment_vwprofile_authentification, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Called only for its keyboard-hiding side effect; the result is ignored and the event
            // is always consumed.
            isActive()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes both registrations made in onResume, so this fragment gets no callbacks or
        // profile updates while paused.
        AvaCarApp.getInstance().serviceManager.unregisterListener(this)
        viewModel.profile.removeObserver(profileObserver)

    }

    override fun onResume() {
        super.onResume()
        AvaCarApp.getInstance().serviceManager.registerListener(this)
        onTitleChanged("VWProfileAuthenticationScreen")

        // Uses the activity as lifecycle owner; onPause removes the observer again.
        viewModel.profile.observe(requireActivity(), profileObserver)
        if(firstStart) {
            (activity as? WeConnectMainActivity)?.hideNavigation()
        }

        // No profile yet: start a load through whenOverlayReady. Otherwise the profile cached in
        // the view model, e.g. from an earlier visit, is pushed straight to the overlay.
        if(viewModel.profile.value == null) {
            // The response given to the callback is unused; the callback only swaps in a fresh
            // overlay when freemium is off and the fragment is still attached.
            whenOverlayReady { _ ->
                if (FreemiumManager.getInstance().isFreemiumEnabled.not() && isAdded) {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.replace(R.id.vwProfileWhiteOverlay, ProfileSettingsFragment.newInstance(args.firstStart, false))
                    transaction.commit()
                    // Set so that setupUpButton shows or hides the menu actions and the navigation.
                    firstStart = args.firstStart
                    // runOnUiThread runs setupUpButton at once on the main thread, or posts it
                    // there from any other thread.
                    activity?.runOnUiThread { setupUpButton() }
                }
            }
        } else {
            refreshOverlay()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(requireActivity()).get(ProfileViewModel::class.java)
        navCtrller = Navigation.findNavController(view)

        if (AvaCarApp.getInstance().dataStore.isLoggedIn) {
            // ProfileSettingsFragment is used on first start, or when freemium is off and the backend is
            // not mocked. Otherwise ProfileSettingsFragment is used.
            val overlay: HomeFragment = if (args.firstStart || (FreemiumManager.getInstance().isFreemiumEnabled.not() && !AvaCarApp.isMockBackend())) {
                ProfileSettingsFragment.newInstance(args.firstStart, false)
            } else {
                ProfileSettingsFragment.newInstance(args.firstStart, false)
            }

            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.vwProfileWhiteOverlay, overlay)
            transaction.commit()

        } else {
            // Not logged in: TokenActivity is opened with FIRST_START set to true. The overlay
            // stays empty, and whenOverlayReady then returns early because the user is not logged
            // in.
            val intent = Intent(AvaCarApp.getInstance(), TokenActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("FIRST_START", true)
            startActivity(intent)
        }
    }

    /**
     * Returns when detached. A null profile means the last response had no data, so the stored
     * response drives the failure dialog; with no stored response nothing happens. Clearing it
     * afterwards keeps a later observer call from repeating the dialog.
     */
    private fun handlePendingResponse() {
        if (activity == null)
            return
        if (viewModel.profile.value == null) {
            pendingResponse?.let { postLoadResult(it) }
        } else {
            refreshOverlay()
        }
        pendingResponse = null
    }

    private fun refreshOverlay() {
        // Throws if the overlay container is empty or holds a fragment that is not an
        // ProfileLoadListener. An overlay put in by a load's callback is taken in first, so
        // the profile goes to it and not to the one it replaces.
        childFragmentManager.executePendingTransactions()
        val overlay: ProfileLoadListener = childFragmentManager.findFragmentById(R.id.vwProfileWhiteOverlay) as ProfileLoadListener
        requireActivity().runOnUiThread {
            overlay.onLoadingFinished()
            overlay.onProfileLoaded(viewModel.profile.value, json)
            // hasAnyFlaggedCar is checked first, and the profile is then assumed non-null. The
            // dialog appears only when some car is flagged and no preferred dealer is set.
            if (hasAnyFlaggedCar() && viewModel.profile.value!!.preferredDealer.isNullOrEmpty()) {
                showInfoDialog()
            }
        }
    }

    /**
     * ORs the flag over all records and is false for an empty list; e.g. flags false, true, false
     * give true.
     */
    private fun hasAnyFlaggedCar(): Boolean {
        var flagged = false
        AvaCarDatabase.getInstance().notificationDao.findAll().forEach { car ->
            flagged = flagged or car.isAutomaticServiceLeadLoose
        }
        return flagged
    }

    /**
     * The data changes below run before the dialog is shown, so both buttons act on cars whose
     * automatic service lead is already off and whose backend entries are already scheduled for
     * deletion.
     */
    private fun showInfoDialog() {
        val dialog = DialogBuilder(requireActivity())
        dialog.setTitle(R.string.settings_automatic_service_lead_title)
        dialog.setMessage(R.string.automatic_service_lead_delete_activation_criteria)
        dialog.setPositiveButton(R.string.settings_title, this::onInfoDialogConfirmed)
        dialog.setNegativeButton(R.string.no_thanks, this::onDeleteDeclined)
        for (car in AvaCarDatabase.getInstance().notificationDao.findAll()) {
            car.setAutomaticServiceLead(false)
            AutomaticServiceLeadManager.resetDataRemovedTimeout(car)
            AvaCarDatabase.getInstance().notificationDao.update(car)
            ActiveVehicleManager.refreshCurrentVehicle()

            // Each lookup may return null when the car has no lead of that type; the null checks
            // below skip it.
            val leadRingel = AvaCarDatabase.getInstance().languageDao.findLeadByType(car, "Service")
            val leadOil = AvaCarDatabase.getInstance().languageDao.findLeadByType(car, "OilService")

            leadRingel?.let {
                it.setActivated(false)
                AvaCarDatabase.getInstance().languageDao.update(it)
            }
            leadOil?.let {
                it.setActivated(false)
                AvaCarDatabase.getInstance().languageDao.update(it)
            }

            // Every remaining lead becomes a CachedRecord with its name as title, "true" or
            // "false" as subtitle and the car id in createdAt. The Service and OilService leads,
            // deactivated above, give "false".
            AvaCarDatabase.getInstance().languageDao.findLeads(car).forEach {
                val name = it.name
                val isActive = if (it.isActivated) "true" else "false"
                val setting = CachedRecord()
                setting.title = name
                setting.subtitle = isActive
                setting.createdAt = car.id
                BackendSettingsScheduler.getInstance().deleteEntry(setting)
            }
        }
        dialog.show()
    }

    /**
     * Shows a dialog on the UI thread telling the user that loading the profile failed.
     */
    private fun postLoadResult(response: ApiResponse<UserProfile>) {
        activity?.runOnUiThread {
            val overlay = childFragmentManager.findFragmentById(R.id.vwProfileWhiteOverlay) as ProfileLoadListener
            overlay.onLoadingFinished()

            val dialog = DialogBuilder(requireActivity())
            // Not cancelable, so the only way out is the button, which leaves the screen.
            dialog.setCancelable(false)
            dialog.setTitle(getString(R.string.profile_loading_failed_title))

            val title: String
            val clickListener: DialogInterface.OnClickListener

            // Only the token-not-accepted status code gets the expiry message and
            // onTokenExpiredOk; every other code gets the generic message. Both buttons are
            // labelled OK.
            if (response.code() == ProfileStatus.VWProfileTokenNotAccepted.code) {
                dialog.setMessage(getString(R.string.token_expired_text_401))
                title = resources.getString(R.string.OK)
                clickListener = DialogInterface.OnClickListener { _, _ -> onTokenExpiredOk() }
            } else {
                dialog.setMessage(getString(R.string.profile_loading_failed_text))
                title = resources.getString(R.string.OK)
                clickListener = DialogInterface.OnClickListener { _, _ -> onLoadFailedOk() }
            }

            dialog.setPositiveButton(title, clickListener)
            dialog.show()
        }
    }

    /**
     * Returns silently when logged out. Otherwise the given function is registered as a callback
     * with the service manager, and only then is the overlay told that loading started.
     */
    private fun whenOverlayReady(function: (ApiResponse<UserProfile>) -> Unit) {
        if (!AvaCarApp.getInstance().dataStore.isLoggedIn) {
            return
        }

        val fragment = childFragmentManager.findFragmentById(R.id.vwProfileWhiteOverlay)
        var overlay: ProfileLoadListener? = null
        if (fragment is ProfileLoadListener) {
            overlay = fragment
        }
        // Throws if the container holds no ProfileLoadListener. The load callback is
        // registered only for an editable overlay.
        if (overlay?.isEditable!!) {
            AvaCarApp.getInstance().serviceManager.addCallback(function)
            overlay?.onLoadingStarted()
        }
    }

    /**
     * Sets the flag on the avacar MainActivity before leaving the screen.
     */
    private fun onTokenExpiredOk() {
        MainActivity.backgroundLocationPending = true
        navCtrller.popBackStack()
    }

    private fun onLoadFailedOk() {
        navCtrller.popBackStack()
    }

    /**
     * Waits for AuthFlowHelper and ignores a null result. True dismisses the dialog and leaves the
     * screen on the main dispatcher; false only dismisses it.
     */
    private fun onDeleteDeclined(dialog: DialogInterface, which: Int) {
        AuthFlowHelper.observeRequiredFields { authenticated ->
            if (authenticated != null) {
                if (authenticated) {
                    CoroutineScope(Dispatchers.Main).launch {
                        dialog.dismiss()
                        navCtrller.popBackStack()
                    }
                } else {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Any non-null result, true or false, pops this screen first and then opens the automatic
     * service lead settings with a null argument, so back from there skips the profile screen.
     */
    private fun onInfoDialogConfirmed(dialog: DialogInterface, which: Int) {
        AuthFlowHelper.observeRequiredFields { authenticated ->
            if (authenticated != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    navCtrller.popBackStack()
                    val directions = NavActions.autoServiceLeadSettings(null)
                    navCtrller.navigate(directions)
                }
            }
        }
    }
}

/*
 * Shows three switches (all, inspection, oil service) for the automatic service lead settings of
 * the car loaded in a view model that the whole activity shares, plus a vehicle chooser pager when
 * more than one vehicle exists. Checking a switch first asks for consent, then onSwitchToggled
 * either saves the switch states and broadcasts the VIN, or unchecks the switch and sends the user
 * to a setup screen. Before leaving, the switch id is stored in the view model and is read back
 * into pendingSwitchId. On return, onResume re-observes the service-visible LiveData, and
 * applyServiceLeadResult turns the remembered switch on. viewModel must be set in onViewCreated
 * before onResume and onPause use it.
 */
package de.daldazo.weconnect.ui.more.settings

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.RecyclerView
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import de.daldazo.avacar.ui.views.ProgressBar
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.smartcards.pager.SmartcardPagerIndicatorLayout
import app.core.ActiveVehicleManager
import app.core.BitmapUtils
import app.core.CarServiceViewModel
import app.core.CarouselPageTransformer
import app.core.UserProfile
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.ListenerRegistry
import app.core.VwcLogger
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.AccessibilityHelper
import app.core.ScreenStateManager
import app.core.ServiceLeadActions
import app.core.VehicleSelectionListener
import androidx.navigation.Navigation

/**
 * The fragment is both the switch listener and a vehicle-selection listener. Every programmatic
 * switch change detaches it first, so onCheckedChanged runs only for user touches and the consent
 * dialog does not reappear.
 */
class AutomaticServiceLeadSettingsFragment : HomeFragment(), CompoundButton.OnCheckedChangeListener, VehicleSelectionListener {

    /**
     * Scoped to the activity, so other fragments of the same activity get the same instance.
     * onResume and onPause rely on onViewCreated having set it.
     */
    private lateinit var viewModel: CarServiceViewModel
    /**
     * True only while observeViewModel is inside observe(). serviceLeadObserver ignores any
     * delivery made during that call and acts only on deliveries after observe() returns.
     */
    private var observingViewModel = false
    /**
     * Internal id (1001–1003) of a switch the user tried to turn on before being sent to a setup
     * screen, or -1 when none is pending. applyServiceLeadResult turns that switch on and then
     * resets the field to -1.
     */
    private var pendingSwitchId: Int = -1
    /**
     * Internal ids handed to setCarCount while the user is away. getCurrentSwitch maps them back
     * to views.
     */
    private val allSwitchId = 1001
    private val inspectionSwitchId = 1002
    private val oilServiceSwitchId = 1003
    private var loadingDialog: Dialog? = null
    private var tempStateApplied = false

    /**
     * Registered in navigateToWeIdSettings. On any emission it reloads pendingSwitchId from
     * getCarCount, the view model whose setCarCount was given the switch id.
     */
    private val pendingSwitchObserver: Observer<Boolean> = Observer {
        pendingSwitchId = viewModel.getCarCount()
    }

    /**
     * Same role for navigateToActivation. onPendingSwitchChanged ignores the emitted value.
     */
    private val oilVisibleObserver: Observer<Boolean?> = Observer { onPendingSwitchChanged(it) }

    /**
     * Uses the LiveData's current value rather than the parameter and passes it to
     * handleServiceLeadState, which posts to the UI thread.
     */
    private val serviceLeadObserver: Observer<UserProfile?> = Observer {
        if (observingViewModel) {
            return@Observer
        }
        handleServiceLeadState(viewModel.getServiceVisibleLiveData().value)
    }

    private val logTag = "AUTOMATIC_SERVICE_LEAD_SETTINGS_FRAGMENT"

    /**
     * Maps the three switch view ids to internal ids. The confirm handlers use !!, so only these
     * three switches may reach them.
     */
    val switchIdMap: Map<Int, Int> = object : HashMap<Int, Int>() {
        init {
            put(R.id.allSwitch, allSwitchId)
            put(R.id.inspectionSwitch, inspectionSwitchId)
            put(R.id.oilServiceSwitch, oilServiceSwitchId)
        }
    }

    companion object {
        /**
         * Argument key for the VIN to load. The pager callback rewrites it so a recreated view
         * loads the car chosen last.
         */
        private const val EXTRA_VIN = "intent_extra_vin"
        fun getVinExtraKeyName(): String = EXTRA_VIN

        /**
         * Callers put ENTRY_MODE_VALUE under ARG_ENTRY_MODE to open in entry mode; any other value
         * means normal mode.
         */
        private const val ARG_ENTRY_MODE = "entryMode"
        private const val ENTRY_MODE_DEFAULT = 0
        private const val ENTRY_MODE_VALUE = 1
        fun getEntryModeConstant(): Int = ENTRY_MODE_VALUE

    }

    private fun isFromEntryMode(): Boolean {
        // Bundle.getInt gives 0 for a missing key, and the elvis default covers absent arguments,
        // so both cases count as ENTRY_MODE_DEFAULT.
        return (arguments?.getInt(ARG_ENTRY_MODE) ?: ENTRY_MODE_DEFAULT) == ENTRY_MODE_VALUE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_automatic_service_lead_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener at the end of onViewCreated.
        ListenerRegistry.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Removed here and re-added by observeViewModel in onResume, so a result is handled only
        // while resumed.
        viewModel.getServiceVisibleLiveData().removeObserver(serviceLeadObserver)
        val host = activity as? MainActivity
        if (host != null && isFromEntryMode()) {
            host.setBottomNavEnabled(true)
            // isActive writes the same value 2 and sets tempStateApplied in entry mode, so onPause
            // writes it only when isActive did not.
            if (!tempStateApplied) {
                PreferenceStore.setInt("asl_temp_enabled_state", 2)
            }
        }
        // Runs on every pause, whether in entry mode or not.
        ScreenStateManager.getInstance().setState(2)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the VIN already loaded (null if no car) before updateSwitches reads the car's
        // flags.
        viewModel.loadCar(viewModel.getCar()?.vin)
        updateSwitches()
        // observeViewModel re-registers the observer removed in onPause.
        observeViewModel()
        val host = activity as? MainActivity
        if (host != null && isFromEntryMode()) {
            // In entry mode the bottom navigation stays disabled while resumed and is re-enabled
            // in onPause.
            host.setBottomNavEnabled(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(requireActivity()).get(CarServiceViewModel::class.java)
        viewModel.showTimeoutOnce()

        val vinFromArgs = arguments?.getString(EXTRA_VIN)
        // Null when no VIN argument was given.
        viewModel.loadCar(vinFromArgs)

        // With one vehicle or none, the chooser and indicator are hidden and no adapter or page
        // callback exists.
        if (viewModel.countVehicles() <= 1) {
            requireView().findViewById<ViewPager2>(ResourceIds.vehicleChooser).visibility = View.GONE
            requireView().findViewById<SmartcardPagerIndicatorLayout>(ResourceIds.pagerIndicator).visibility = View.GONE
        } else {
            // Pages follow the adapter's list: position 0 is the active vehicle, later positions
            // are the database rows.
            val adapter = VehicleChooserAdapter(requireActivity())
            val pager = requireView().findViewById<ViewPager2>(ResourceIds.vehicleChooser)

            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // saveServiceSettings stores the switch states still shown for the car still
                    // loaded, then loads the car at the new position before updateSwitches.
                    viewModel.saveServiceSettings(
                        requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).isChecked,
                        requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).isChecked,
                        adapter.getVehicle(position).vin
                    )
                    // Storing the newly loaded VIN in the arguments makes onViewCreated load that
                    // car again if the view is recreated.
                    arguments?.let { bundle ->
                        bundle.putString(getVinExtraKeyName(), viewModel.getCar()?.vin)
                    }
                    // setChooserVisibility and updateSwitches use the car at the new position, so
                    // the oil rows and switch states match it.
                    val current = adapter.getVehicle(position)
                    setChooserVisibility(current)
                    updateSwitches()
                }
            })

            pager.setPageTransformer(
                CarouselPageTransformer(
                    requireActivity(),
                    R.dimen.vehicle_chooser_margin_end,
                    R.dimen.vehicle_chooser_margin_start,
                    R.dimen.vehicle_chooser_width
                )
            )
            pager.adapter = adapter
            // Keeps up to three pages on each side of the current one created, so neighbouring
            // cards stay drawn for the carousel.
            pager.setOffscreenPageLimit(3)

            val margin = resources.getDimension(R.dimen.vehicle_chooser_margin_end)
            val peek = resources.getDimension(R.dimen.smartcard_page_left_peek)
            val fullWidth = resources.displayMetrics.widthPixels
            val cardWidth = resources.getDimension(R.dimen.vehicle_chooser_width)
            // Screen-based first estimate: with fullWidth 1080, card 300, margin 16 and peek 40
            // pixels, the end padding is 1080 − 300 − 16 − 40 = 724. The content area is then one
            // card plus margin and peek.
            val endPad = (fullWidth - cardWidth - margin - peek).toInt()
            pager.setPadding(0, 0, endPad, 0)
            // With clipping off, neighbouring pages are drawn inside the padding area.
            pager.clipToPadding = false

            // Recompute the end padding from the real pager width once it is laid out
            pager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs on each layout pass until the pager's width is above zero, then removes
                // itself after that pass. The lookup goes through the fragment's view, so nothing
                // happens once the view is gone.
                override fun onGlobalLayout() {
                    val v = this@AutomaticServiceLeadSettingsFragment.view?.findViewById<ViewPager2>(ResourceIds.vehicleChooser)
                    if (v != null) {
                        if (v.width > 0) {
                            v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                        // Same formula as the estimate, but with the pager's own width instead of
                        // the screen width.
                        val padEnd = v.width - margin - cardWidth - peek
                        v.setPadding(0, 0, padEnd.toInt(), 0)
                        v.requestLayout()
                    }
                }
            })

            // The indicator gets the pager and a fixed page count taken now; the callback lambda
            // does nothing.
            view.findViewById<SmartcardPagerIndicatorLayout>(ResourceIds.pagerIndicator)
                .attachPager(view.findViewById<ViewPager2>(ResourceIds.vehicleChooser), adapter.itemCount) { }

            // Touches on the container are shifted by one card width and handed to the pager
            val chooserContainer = view.findViewById<LinearLayout>(ResourceIds.chooserContainer)
            // A touch at x = 500 with a 300-pixel card reaches the pager's inner RecyclerView at x
            // = 200. The event is changed in place, and returning true consumes it.
            chooserContainer.setOnTouchListener { _, event ->
                val offset = resources.getDimensionPixelSize(R.dimen.vehicle_chooser_width)
                event.setLocation(event.x - offset, event.y)
                val viewPager2 = requireView().findViewById<ViewPager2>(ResourceIds.vehicleChooser)
                (viewPager2.getChildAt(0) as RecyclerView).onTouchEvent(event)
                true
            }
        }

        // The long message carries a clickable part that calls openImporterPage. onSwitchToggled
        // builds the same text again for the missing-setup dialog.
        val infoMsg = AccessibilityHelper.applyClickableText(getString(R.string.default_sp_message_long), AccessibilityHelper.ClickAction {
            openImporterPage()
        })
        view.findViewById<VWTypeFaceTextView>(ResourceIds.infoButton).setOnClickListener {
            showInfo(infoMsg)
        }
        // Initial oil-row visibility follows the active vehicle, which is also page 0 of the
        // chooser.
        setChooserVisibility(ActiveVehicleManager.ensureCurrentVehicle())
        
        // Registered last, so onVehicleSelected only runs once the view and view model are set up.
        ListenerRegistry.addListener(this)
    }

    private fun observeViewModel() {
        viewModel.updateHasCar()
        observingViewModel = true
        viewModel.getServiceVisibleLiveData().observe(this, serviceLeadObserver)
        observingViewModel = false

        if (viewModel.hasActiveCar()) {
            // The progress bar and blocking dialog stay until applyServiceLeadResult calls
            // hideProgress.
            showProgress()
        }
    }

    private fun handleServiceLeadState(profile: UserProfile?) {
        // If the fragment is detached, activity is null and the result is dropped.
        activity?.runOnUiThread {
            applyServiceLeadResult(profile)
        }
    }

    /**
     * Reached only from the consent dialog's accept button, so isChecked is true here.
     */
    private fun onDataTransmissionAccepted(buttonView: CompoundButton, isChecked: Boolean) {
        this.onSwitchToggled(buttonView, isChecked)
    }

    /**
     * Positive button of the missing-setup dialog when the service is not enabled. The switch id
     * comes from switchIdMap.
     */
    private fun onActivationConfirmed(buttonView: CompoundButton) {
        navigateToActivation(switchIdMap[buttonView.id]!!)
    }

    /**
     * Positive button of the missing-setup dialog when only the car is missing.
     */
    private fun onMissingPhoneConfirmed(buttonView: CompoundButton) {
        navigateToWeIdSettings(switchIdMap[buttonView.id]!!)
    }

    /**
     * Only the OK button of the profile-loading error dialog calls this. It leaves the screen by
     * popping the back stack if the view still exists.
     */
    private fun onErrorDialogDismissed(dialog: DialogInterface, which: Int) {
        val root = view
        if (root != null) {
            Navigation.findNavController(root).popBackStack()
        }
    }

    private fun onPendingSwitchChanged(hasOil: Boolean?) {
        pendingSwitchId = viewModel.getCarCount()
    }

    /**
     * Unchecks without running onCheckedChanged, because the listener is detached around
     * setChecked. Used when consent or activation is cancelled.
     */
    private fun cancelSwitchChange(buttonView: CompoundButton) {
        buttonView.setOnCheckedChangeListener(null)
        buttonView.setChecked(false)
        buttonView.setOnCheckedChangeListener(this)
    }

    private fun revertSwitch(buttonView: CompoundButton) {
        cancelSwitchChange(buttonView)
    }

    fun showProgress() {
        activity?.runOnUiThread {
            showProgressDialog()
        }
    }

    /**
     * A full-screen Theme_Panel dialog that can't be cancelled. One instance is reused until
     * hideProgressDialog dismisses it and clears the field.
     */
    private fun showProgressDialog() {
        requireView().findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
        if (loadingDialog == null) {
            loadingDialog = Dialog(requireActivity(), android.R.style.Theme_Panel)
            loadingDialog?.setCancelable(false)
        }
        loadingDialog?.show()
    }

    fun hideProgress() {
        activity?.runOnUiThread {
            hideProgressDialog()
        }
    }

    /**
     * INVISIBLE keeps the progress bar's layout space.
     */
    private fun hideProgressDialog() {
        requireView().findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.INVISIBLE
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * With a profile, the remembered switch is checked silently and then processed as if toggled
     * on, so onSwitchToggled saves or shows the next dialog. With null, a non-cancelable error
     * dialog leaves the screen when confirmed. The progress UI is hidden in both cases.
     */
    private fun applyServiceLeadResult(profile: UserProfile?) {
        if (profile != null) {
            if (pendingSwitchId != -1) {
                val current = getCurrentSwitch()
                current.setOnCheckedChangeListener(null)
                current.isChecked = true
                current.setOnCheckedChangeListener(this)
                onSwitchToggled(current, true)
            }
            // Reset even when no switch was pending, so one result turns a switch on at most once.
            pendingSwitchId = -1
        } else {
            val builder = DialogBuilder(requireActivity())
            builder.setCancelable(false)
            val title = getString(R.string.profile_loading_failed_title)
            builder.setTitle(title)
            builder.setMessage(getString(R.string.profile_loading_failed_text))
            val ok = requireActivity().resources.getString(R.string.OK)
            builder.setPositiveButton(ok) { dlg, which -> onErrorDialogDismissed(dlg, which) }
            builder.show()
        }
        this.hideProgress()
    }

    private fun getCurrentSwitch(): SwitchCompat {
        // Example: 1002 gives the inspection switch, 1003 the oil switch, and 1001 or any other
        // value the all switch.
        val id = when (pendingSwitchId) {
            inspectionSwitchId -> ResourceIds.inspectionSwitch
            oilServiceSwitchId -> ResourceIds.oilServiceSwitch
            else -> ResourceIds.allSwitch
        }
        return requireView().findViewById(id)
    }

    /**
     * Checking asks for consent first; unchecking goes straight to onSwitchToggled with no dialog.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val builder = DialogBuilder(requireActivity())
            builder.setTitle(R.string.data_transmission)
            builder.setMessage(R.string.data_transmission_infotext)
            // Checking a switch does nothing until the user accepts here. Cancel calls
            // setChecked(false) with the listener detached, so onSwitchToggled is not reached.
            builder.setPositiveButton(R.string.accept) { dlg, which -> onDataTransmissionAccepted(buttonView, isChecked) }
            builder.setNegativeButton(R.string.cancel) { dlg, which -> cancelSwitchChange(buttonView) }
            builder.setCancelable(false)
            builder.show()
        } else {
            onSwitchToggled(buttonView, false)
        }
    }

    private fun onSwitchToggled(buttonView: CompoundButton, isChecked: Boolean) {
        // Read after the toggled switch already has its new state. With inspection on and oil just
        // accepted, bothChecked is true and the all switch is turned on below.
        val bothChecked = isBothSwitchesChecked()
        val carPresent = viewModel.isCarPresent
        val spEnabled = viewModel.isServiceEnabled

        // Turning a switch off never leads to the missing-setup dialog; turning one on needs both
        // a present car and an enabled service.
        if ((carPresent && spEnabled) || !isChecked) {
            val vehicle = viewModel.getCar()
            val hasVehicle = vehicle != null && vehicle.isServicesActivated
            // Turning on for a car without activated services, or with no car, opens the
            // inactive-vehicle dialog instead of saving.
            if (!hasVehicle && isChecked) {
                val builder = DialogBuilder(requireActivity())
                builder.setTitle(R.string.inactive_vehicle_title)
                builder.setMessage(R.string.inactive_vehicle_msg)
                builder.setPositiveButton(R.string.activate_vehicle) { dlg, which -> onInactiveVehicleActivate(buttonView) }
                builder.setNegativeButton(R.string.cancel) { dlg, which -> revertSwitch(buttonView) }
                builder.show()
            } else {
                // The all switch copies its state to both single switches. A single switch sets
                // the all switch to whether both are now on.
                if (buttonView.id == R.id.allSwitch) {
                    requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).setOnCheckedChangeListener(null)
                    requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).setOnCheckedChangeListener(null)
                    requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).isChecked = isChecked
                    requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).isChecked = isChecked
                    requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).setOnCheckedChangeListener(this)
                    requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).setOnCheckedChangeListener(this)
                } else if (buttonView.id == R.id.inspectionSwitch || buttonView.id == R.id.oilServiceSwitch) {
                    requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).setOnCheckedChangeListener(null)
                    requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).isChecked = bothChecked
                    requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).setOnCheckedChangeListener(this)
                    // Only turning on a single switch reaches these calls, not turning on the all
                    // switch.
                    if (isChecked) {
                        AutomaticServiceLeadManager.clearDataRemovedState(viewModel.getCar())
                        AutomaticServiceLeadManager.stopShowing()
                    }
                }
                // Saved values are read from the views after syncing, so toggling the all switch
                // saves both.
                val inspvisible = requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).isChecked
                val oilvisible = requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).isChecked
                viewModel.applyServiceSettings(inspvisible, oilvisible)
                // The fragment is not registered while the broadcast is made, so its own
                // onVehicleSelected is left out. It re-registers right after.
                ListenerRegistry.removeListener(this)
                ListenerRegistry.notifyListeners(viewModel.getCar()?.vin)
                ListenerRegistry.addListener(this)
            }
        } else {
            // Reached only when turning on while something is missing. Car absent with service
            // enabled selects missing phone; service disabled with car present selects missing
            // service partner; both missing selects both.
            val identifier = when {
                !viewModel.isCarPresent && viewModel.isServiceEnabled -> R.string.settings_automatic_service_lead_missing_phone_title
                !viewModel.isServiceEnabled && viewModel.isCarPresent -> R.string.settings_automatic_service_lead_missing_sp_title
                else -> R.string.settings_automatic_service_lead_missing_both_title
            }
            // Only the missing-phone case leads to navigateToWeIdSettings; the other two lead to
            // navigateToActivation.
            val positiveListener = when {
                !viewModel.isCarPresent && viewModel.isServiceEnabled -> {
                    DialogInterface.OnClickListener { dialog, which -> onMissingPhoneConfirmed(buttonView) }
                }
                !viewModel.isServiceEnabled -> {
                    DialogInterface.OnClickListener { dialog, which -> onActivationConfirmed(buttonView) }
                }
                else -> {
                    DialogInterface.OnClickListener { dialog, which -> onActivationConfirmed(buttonView) }
                }
            }

            // The switch goes off before the dialog. If setup later succeeds,
            // applyServiceLeadResult turns it on through pendingSwitchId.
            buttonView.setOnCheckedChangeListener(null)
            buttonView.setChecked(false)
            buttonView.setOnCheckedChangeListener(this)

            val infomessage = AccessibilityHelper.applyClickableText(getString(R.string.default_sp_message_long), AccessibilityHelper.ClickAction {
                openImporterPage()
            })
            showDialog(identifier, infomessage, true, positiveListener)
        }
    }

    private fun navigateToActivation(switchId: Int) {
        // vehicleId becomes -1 when no car is loaded.
        val action = ServiceLeadActions.toServicepartnerSettings(null, null)
        action.isFromServiceLead = true
        val vehicle = viewModel.getCar()
        action.vehicleId = vehicle?.id ?: -1L
        
        val nav = Navigation.findNavController(requireView())
        nav.navigate(action)
        // The switch id is handed to setCarCount after navigate returns. oilVisibleObserver later
        // copies getCarCount into pendingSwitchId.
        viewModel.setCarCount(switchId)
        // The fragment is the lifecycle owner, so this observer stays registered after this
        // fragment's view is destroyed, until the fragment itself is destroyed.
        viewModel.getOilVisibleLiveData().observe(this, oilVisibleObserver)
    }

    private fun openImporterPage() {
        // Opened with ACTION_VIEW, so the device needs an app that handles the URL.
        val intent = Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/importer/#load/layer/importer"))
        startActivity(intent)
    }

    private fun navigateToWeIdSettings(switchId: Int) {
        val action = ServiceLeadActions.getRepository()
        // Unlike navigateToActivation, the switch id is stored and observed before navigating.
        action.firstStart(false)
        action.setForceProfileKeyForServicePartner(true)
        viewModel.setCarCount(switchId)
        viewModel.getOilVisible().observe(this, pendingSwitchObserver)
        Navigation.findNavController(requireView()).navigate(action)
    }

    private fun showInfo(infomessage: CharSequence) {
        showDialog(R.string.information, infomessage, false, null)
    }

    private fun showDialog(titleResId: Int, messageText: CharSequence, showInfoDialog: Boolean, positiveListener: DialogInterface.OnClickListener?) {
        // Returns without a dialog when detached. showInfoDialog decides cancelability, and the OK
        // button gets positiveListener only when one is given.
        val context = context ?: return
        val dialogBuilder = DialogBuilder(context)
        dialogBuilder.setTitle(titleResId)
        dialogBuilder.setMessage(messageText)
        dialogBuilder.setCancelable(showInfoDialog)
        if (showInfoDialog) {
            dialogBuilder.setThemeRes(R.string.cancel)
        }
        if (positiveListener != null) {
            dialogBuilder.setPositiveButton(R.string.OK, positiveListener)
        } else {
            dialogBuilder.setIconRes(R.string.OK)
        }
        dialogBuilder.show()
    }

    private fun onInactiveVehicleActivate(buttonView: CompoundButton) {
        // The listener is still attached, so this runs onCheckedChanged(false) and then
        // onSwitchToggled, saving the switch as off before navigating.
        buttonView.setChecked(false)
        val vehicle = viewModel.getCar()
        // navigated is Unit after navigating and null when there is no car or no action; only null
        // is logged.
        val navigated = if (vehicle != null) {
            val action = ServiceLeadActions.toVehicleSettings(vehicle.id)
            if (action != null) {
                Navigation.findNavController(requireView()).navigate(action)
                Unit
            } else {
                null
            }
        } else {
            null
        }
        if (navigated == null) {
            VwcLogger.debug(logTag, "ChosenVehicle is null in Vehicle inactive dialog")
        }
    }

    /**
     * Reads the views rather than the car, so it reflects switch changes not yet saved.
     */
    private fun isBothSwitchesChecked(): Boolean {
        val inspchecked = requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).isChecked
        val oilchecked = requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).isChecked
        return inspchecked && oilchecked
    }

    /**
     * A switch shows on only if the loaded car has services activated and its own flag set; with
     * no car all three are off. The all switch is on only when both others are.
     */
    private fun updateSwitches() {
        val inspVisible = (viewModel.getCar()?.isServicesActivated == true && (viewModel.getCar()?.isAutomaticServiceLeadInspection ?: false))
        requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).isChecked = inspVisible
        requireView().findViewById<SwitchCompat>(ResourceIds.inspectionSwitch).setOnCheckedChangeListener(this)

        val oilVisible = (viewModel.getCar()?.isServicesActivated == true && (viewModel.getCar()?.isAutomaticServiceLeadOil ?: false))
        requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).isChecked = oilVisible
        requireView().findViewById<SwitchCompat>(ResourceIds.oilServiceSwitch).setOnCheckedChangeListener(this)

        val allVisible = oilVisible && inspVisible
        requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).isChecked = allVisible
        requireView().findViewById<SwitchCompat>(ResourceIds.allSwitch).setOnCheckedChangeListener(this)
    }

    /**
     * Only a broadcast for the car already loaded causes a reload; null and other VINs are
     * ignored.
     */
    override fun onVehicleSelected(vin: String?) {
        if (vin == null) {
            return
        }
        if (vin == viewModel.getCar()?.vin) {
            viewModel.loadCar(vin)
            updateSwitches()
        }
    }

    /**
     * Builds its list once: the active vehicle first, then every row returned by
     * notificationDao.findAll.
     */
    class VehicleChooserAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        private val vehicles = ArrayList<Vehicle>()

        init {
            val current = ActiveVehicleManager.ensureCurrentVehicle()
            val others = AvaCarDatabase.getInstance().notificationDao.findAll()
            vehicles.add(current)
            vehicles.addAll(others)
        }

        fun getVehicle(position: Int): Vehicle {
            return vehicles[position]
        }

        override fun getItemCount(): Int = vehicles.size

        /**
         * Each page is a new VehicleImageFragment that carries only the row id.
         */
        override fun createFragment(position: Int): Fragment {
            val car = vehicles[position]
            return VehicleImageFragment(car)
        }
    }

    class VehicleImageFragment() : Fragment() {

        // The vehicle's row id goes into the arguments, so the fragment manager can create the page
        // again after the activity is recreated.
        constructor(currentVehicle: Vehicle) : this() {
            arguments = Bundle().apply { putLong("vehicleId", currentVehicle.id) }
        }

        /**
         * Looked up on first use by the id in the arguments; a missing key reads as 0.
         */
        private val currentVehicle: Vehicle? by lazy { AvaCarDatabase.getInstance().notificationDao.findById(requireArguments().getLong("vehicleId")) }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.car_image_rectangle_view, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val imageView: ImageView = view.findViewById(R.id.my_volkswagen_photo)
            loadVehicleImage(imageView)
        }

        private fun loadVehicleImage(imageView: ImageView) {
            // Shows the vehicle photo when present; otherwise the placeholder drawable is decoded
            // from resources.
            if (currentVehicle?.carPhotoBitmap != null) {
                imageView.setImageBitmap(BitmapUtils.wrap(currentVehicle?.carPhotoBitmap))
                imageView.visibility = View.VISIBLE
            } else {
                val placeholderBmp = BitmapFactory.decodeResource(requireContext().resources, R.drawable.myvolkswagen_placeholder)
                imageView.setImageBitmap(BitmapUtils.wrap(placeholderBmp))
            }
        }
    }


    /**
     * In entry mode, marks the temp state before answering, so onPause does not write it again.
     */
    override fun isActive(): Boolean {
        if (isFromEntryMode()) {
            PreferenceStore.setInt("asl_temp_enabled_state", 2)
            tempStateApplied = true
        }
        return super.isActive()
    }


    // Hides the oil service rows for electric vehicles without oil change data
    fun setChooserVisibility(currentVehicle: Vehicle) {
        // Both rows hide only when the car is electric and both oil values equal -2147483648.0
        // exactly; any other value shows them. Called with the initial vehicle and on each page
        // change.
        val hide = currentVehicle.isElectric
                && currentVehicle.oilChangeKilometer == -2147483648.0
                && currentVehicle.oilChangeDays == -2147483648.0
        if (hide) {
            requireView().findViewById<RelativeLayout>(ResourceIds.oilServiceContainer).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ResourceIds.allServicesContainer).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(ResourceIds.oilServiceContainer).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ResourceIds.allServicesContainer).visibility = View.VISIBLE
        }
    }
}

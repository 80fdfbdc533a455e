/*
 * Builds the settings screen, keeps its rows in step with stored preferences, login state and
 * feature flags, and sends each row click to a destination. onCreateView inflates the layout and
 * makes layout-only changes. onResume then runs, in this order, the enabled-state update, switch
 * restoration, click-listener binding, visibility rules and info texts, and afterwards hides
 * trailing separators and handles pending scroll or language requests. Three switches are kept as
 * fields and write back through PreferenceStore, the account DAO and ServiceController when
 * toggled. onStart and onStop bind and unbind a custom-tabs connection whose session
 * openMevConsent uses, while a background task warms up the consent URL.
 */
package de.daldazo.avacar.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.backend.ServiceEntry
import de.daldazo.avacar.model.car.Trip.TripType
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.MainActivity
import de.daldazo.avacar.ui.backup_restore.BackupSettingsActivity
import de.daldazo.avacar.ui.connect.settings.DongleOverviewActivity
import de.daldazo.avacar.ui.dfreeeze.onboarding.DFOnboardingActivity
import de.daldazo.avacar.ui.language.LanguageActivity
import de.daldazo.avacar.ui.language.LanguageSwitcher
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem
import de.daldazo.avacar.ui.profile.VWProfileActivity
import de.daldazo.avacar.ui.trips.ConfigureTripsCompleteActivity
import de.daldazo.avacar.ui.trips.ConfigureTripsTypeActivity
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileDetailActivity
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileOverviewActivity
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.AppVersionUtil
import app.core.BackgroundTask
import androidx.browser.customtabs.CustomTabsIntent as BrowserTabIntent
import app.core.CarportHelper
import app.core.ConnectLauncher
import app.core.CredentialStore
import app.core.CustomTabsConnector
import app.core.DFreezeEntryRouter
import app.core.DialogBuilder
import androidx.navigation.fragment.NavHostFragment as FragmentNavigation
import app.core.FreemiumManager
import app.core.HomeFragment
import app.core.LocationHelper
import app.core.VwcLogger
import app.core.PduManager
import app.core.PermissionHelper
import app.core.PreferenceStore
import app.core.SeparatorHost
import app.core.SettingsNavigation
import app.core.StatusViewModel
import app.core.VehicleDao2
import app.core.ServiceController
import androidx.navigation.Navigation as ViewNavigation
import app.core.navigate
import app.core.setMargins
import app.core.ToolbarActivity

/**
 * Settings screen. Most rows open a destination in two ways, chosen by Feature.REDESIGN and the host: through
 * the navigation graph in the bottom-bar host, and as a separate activity otherwise.
 */
class SettingsFragment : HomeFragment() {

    /**
     * These switch fields are looked up again from the current view on every resume, so they
     * always point at the live switch. They stay null until the first onResume.
     */
    private var gpsDuringTripSwitch: SwitchCompat? = null
    private var explorationGpsSwitch: SwitchCompat? = null
    private var carportConsentSwitch: SwitchCompat? = null

    /**
     * Set on each onCreateView. onResume walks every layout from its last child backward to find
     * the last visible row.
     */
    private var categoryLayouts: List<VWLinearLayout>? = null
    /**
     * Created anew in every onStart and unbound in onStop. openMevConsent and the warm-up task
     * read it, so reading it before the first onStart throws UninitializedPropertyAccessException.
     */
    private lateinit var chromeCustomTabsHelper: CustomTabsConnector

    /** The graph's routes hold only in the bottom-bar host; the drawer host opens the activities. */
    private val inBottomBarHost get() = Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity

    /**
     * Each switch row holds its switch under the shared id settings_item_switch, so the row view
     * must be passed in, not the root. setOnCheckedChangeListener replaces any earlier listener,
     * so rebinding on every resume does not stack handlers.
     */
    private fun bindGpsDuringTripSwitch(view: View) {
        gpsDuringTripSwitch = view.findViewById(R.id.settings_item_switch)
        gpsDuringTripSwitch?.setOnCheckedChangeListener { _, _ -> onGpsDuringTripToggled() }
    }

    /**
     * A null row leaves the field null, and the safe calls then skip the listener.
     */
    private fun bindExplorationGpsSwitch(view: View?) {
        explorationGpsSwitch = view?.findViewById(R.id.settings_item_switch)
        explorationGpsSwitch?.setOnCheckedChangeListener { _, _ ->
            saveExplorationGpsSetting()
        }
    }

    /**
     * Same lookup as the other switches. The row may be absent, so a null view leaves the field
     * null.
     */
    private fun bindCarportConsentSwitch(view: View?) {
        carportConsentSwitch = view?.findViewById(R.id.settings_item_switch)
        carportConsentSwitch?.setOnCheckedChangeListener { _, _ -> saveCarportConsent() }
    }

    /**
     * Persists the trip-GPS choice first, then applies it. Switching off stops tracking and forces
     * exploration GPS off. Switching on re-enables the exploration switch, offers the system
     * location screen when GPS is off, asks for fine location permission and starts tracking.
     */
    private fun onGpsDuringTripToggled() {
        gpsDuringTripSwitch?.let {
            PreferenceStore.setBoolean(
                "settings_record_gps_during_trip", it.isChecked
            )

            // Exploration GPS is kept off and disabled whenever trip recording is off.
            // restoreSwitchStates enforces the same rule on resume.
            if (!it.isChecked) {
                ServiceController.stopTrackingOnPreferenceChanged()
                disableExplorationGps()
            } else {
                // Only enables the switch. Its checked state and stored preference stay off until
                // the user turns it on.
                explorationGpsSwitch?.isEnabled = true
                // Comparing with false means a detached fragment (activity null) skips the dialog
                // instead of showing it.
                if (activity?.let { LocationHelper.isGpsEnabled(it) } == false) {
                    val dialog = activity?.let { it1 ->
                        DialogBuilder(it1)
                            .setTitle(R.string.gps_dialog_title)
                            .setMessage(R.string.gps_dialog_message)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                openLocationSettings()
                            }
                    }
                    dialog?.show()
                }

                // The permission request runs whether or not the GPS dialog was shown.
                activity?.let {
                    PermissionHelper.showPermissionDialog(
                        it,
                        PermissionHelper.Permission.LOCATION_FINE,
                        getString(R.string.permission_location_background_request_dialog_title),
                        getString(R.string.permission_location_background_request_dialog_text),
                        true
                    )
                }

                // Tracking starts right away, without waiting for the outcome of either dialog.
                ServiceController.startTrackingOnPreferenceChanged()
            }
        }
    }

    /**
     * Carport consent is stored per vehicle as a ServiceEntry looked up by VIN and the CARPORT
     * type name, and the preference mirrors it. Example: an existing entry with the switch on gets
     * isProcessed=true and the preference becomes true. With no entry and the switch on, a new
     * entry is inserted but the preference is written false.
     */
    private fun saveCarportConsent() {
        carportConsentSwitch?.let {
            val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
            val serviceEntry =
                AvaCarDatabase.getInstance().accountDao.findByKeyAndLocale(
                    vehicle.vin, ServiceEntry.ServiceType.CARPORT.name
                )
            val isChecked = it.isChecked
            if (serviceEntry != null) {
                serviceEntry.isProcessed = isChecked
                AvaCarDatabase.getInstance().accountDao.update(serviceEntry)
                PreferenceStore.setBoolean(
                    "settings_carport_consent", serviceEntry.isProcessed
                )
                // Read back only for the log line.
                val isConsented = PreferenceStore.getBooleanValue("settings_carport_consent", false)
                VwcLogger.debug(
                    LOG_TAG,
                    "Vehicle Change: Set Consent-Preference to vehicle's consent: $isConsented"
                )
            } else {
                // Turning the switch off with no stored entry writes nothing to the DAO. Either
                // way this path sets the preference to false.
                if (isChecked) {
                    val newServiceEntry =
                        ServiceEntry(ServiceEntry.ServiceType.CARPORT, vehicle.vin)
                    AvaCarDatabase.getInstance().accountDao.insert(newServiceEntry)
                }
                PreferenceStore.setBoolean("settings_carport_consent", false)
                VwcLogger.debug(
                    LOG_TAG,
                    "Vehicle Change: No consent given yet, set Consent-Preference to false!"
                )
            }
        }
    }

    /**
     * The preference is written before the switch changes. Unchecking a bound switch then fires
     * saveExplorationGpsSetting, which writes false again and sets is_gps_popup_shown.
     */
    private fun disableExplorationGps() {
        PreferenceStore.setBoolean("settings_settings_is_exploration_gps_allowed", false)
        explorationGpsSwitch?.isChecked = false
        explorationGpsSwitch?.isEnabled = false
    }

    /**
     * Every toggle also marks is_gps_popup_shown true, whichever way the switch moved.
     */
    private fun saveExplorationGpsSetting() {
        explorationGpsSwitch?.let {
            PreferenceStore.setBoolean(
                "settings_settings_is_exploration_gps_allowed", it.isChecked
            )
            PreferenceStore.setBoolean("is_gps_popup_shown", true)
        }
    }

    /**
     * Called through post from onResume, so it scrolls after the pending layout pass.
     */
    private fun scrollToTop() {
        requireView().findViewById<ScrollView>(R.id.settings_fragment_scroll_container)
            .smoothScrollTo(0, 0)
    }

    /**
     * Called on every resume. setOnClickListener replaces the previous handler each time. Rows
     * looked up with a safe call are skipped when missing from the layout. The rows and button
     * looked up with requireView must exist, or findViewById returns null and the call throws.
     */
    private fun bindClickListeners() {
        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_new_data_plug)
            ?.setOnClickListener {
                openSettingsHelp()
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_dongle_overview)
            ?.setOnClickListener {
                openDongleOverview()
            }

        // The data plug software and hands-free rows use fixed graph actions in the bottom-bar
        // host and separate activities otherwise.
        if (inBottomBarHost) {
            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_data_plug_software)
                ?.setOnClickListener {
                    openDataPlugUpdate(it)
                }

            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_handsfree)
                ?.setOnClickListener {
                    openHandsFreeSettings(it)
                }
        } else {
            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_data_plug_software)
                ?.setOnClickListener {
                    openDongleUpdate()
                }

            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_handsfree)
                ?.setOnClickListener {
                    openHandsFreeActivity()
                }
        }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_partner_device)
            ?.setOnClickListener {
                openPartnerDevice()
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_language)?.setOnClickListener {
            openLanguageSettings(it)
        }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_sli_service)
            ?.setOnClickListener {
                openAutomaticServiceLead(it)
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_notification)
            ?.setOnClickListener {
                openNotificationSettings(it)
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_cloud_backup)
            ?.setOnClickListener {
                openBackupSettings(it)
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_dfreeeze)?.setOnClickListener {
            onDFreeezeClicked()
        }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_pdu)?.setOnClickListener {
            openPduSettings(it)
        }

        // Both GPS switches are bound only when the view exists. On the first resume
        // restoreSwitchStates has already set their state, so restoring does not trigger a save.
        view?.let { v ->
            bindGpsDuringTripSwitch(v.findViewById<LayoutViewSettingsRow>(R.id.setting_gps_during_trip))
            bindExplorationGpsSwitch(v.findViewById(R.id.setting_gps_for_challenges))
        }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_analytics)
            ?.setOnClickListener {
                openAnalyticsSettings(it)
            }

        // A missing row passes null, which leaves the carport switch field null.
        bindCarportConsentSwitch(view?.findViewById<LayoutViewSettingsRow>(R.id.setting_carport_consent))

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_mev_consent)
            ?.setOnClickListener {
                openMevConsent()
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_trips_complete)
            ?.setOnClickListener {
                openTripsCompleteSettings(it)
            }

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_trips_type)
            ?.setOnClickListener {
                openDefaultTripType(it)
            }

        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_vw_profile)
            .setOnClickListener {
                onVwProfileClicked()
            }

        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_manage_cars)
            .setOnClickListener {
                openVehicleOverview(it)
            }

        // The cast requires the host to be MainActivity. Any other host throws ClassCastException
        // on click.
        requireView().findViewById<VWTypeFaceButton>(R.id.settings_logout_button).setOnClickListener {
            (activity as MainActivity).logoutWithBackupCheck()
        }
    }

    /**
     * Applies visibility and enabled rules that depend on stored data, feature flags and login
     * state. Feature-gated rows are only ever hidden here, never shown again, so a flag that turns
     * on later takes effect only after the view is recreated.
     */
    private fun updateRowVisibility() {
        val dataStore = AvaCarApp.getInstance().dataStore
        val isClickable = dataStore.isLoggedIn()

        // Any stored event shows both dongle rows. An empty event table hides both.
        if (AvaCarDatabase.getInstance().eventDao.getAll().isEmpty()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_dongle_overview).visibility = View.GONE
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_new_data_plug).visibility = View.GONE
        } else {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_dongle_overview).visibility = View.VISIBLE
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_new_data_plug).visibility = View.VISIBLE
        }

        // This row is hidden unconditionally on every resume.
        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_sdn_activation).visibility = View.GONE

        if (!Feature.DFREEEZE.checkConditions()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_dfreeeze).visibility = View.GONE
        }

        if (!Feature.SLI.checkConditions()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_sli_service).visibility = View.GONE
        }

        if (!Feature.MEV.checkConditions()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_mev_consent).visibility = View.GONE
        }

        // The enabled state follows login even when the MEV row is hidden.
        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_mev_consent).isEnabled = isClickable
        // The guide row is hidden when either REDESIGN or GUIDE_INFORM is off. Its enabled state
        // is still set here.
        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_guide_information).isEnabled = isClickable

        if (!Feature.REDESIGN.checkConditions()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_guide_information).visibility = View.GONE
        }

        // Backup is enabled only when BackUpManager.hasVin() is true. A missing row is skipped.
        val backupRow = view?.findViewById<LayoutViewSettingsRow>(R.id.setting_cloud_backup)
        backupRow?.isEnabled = BackUpManager.hasVin()

        ActiveVehicleManager.isCurrentVehicleReady()
        // The e-Golf listener is bound here, not in bindClickListeners. It is attached even when
        // onCreateView has already hidden the row.
        val eGolfRow = view?.findViewById<LayoutViewSettingsRow>(R.id.setting_egolf)
        if (eGolfRow != null) {
            eGolfRow.isEnabled = isClickable
            eGolfRow.setOnClickListener { openEgolfSettings(it) }
        }

        if (!Feature.GUIDE_INFORM.checkConditions()) {
            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_guide_information)?.visibility = View.GONE
        }

        // The PDU row needs both PDU mode and a vehicle for which isMqbA0OrMqbAb is true. Example:
        // PDU mode active with a vehicle where the flag is false gives GONE.
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val isPduVisible = PduManager.isPduModeActive() && vehicle.isMqbA0OrMqbAb

        val pduVisibility = if (isPduVisible) View.VISIBLE else View.GONE

        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_pdu)?.visibility = pduVisibility
        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_pdu)?.isEnabled = isClickable
    }

    /**
     * Re-reads the three switches from the current view and sets them from stored state. The trip
     * switch shows on only when the preference is true and fine location is granted. Example:
     * preference true with the permission revoked shows it off, and exploration GPS is then
     * disabled and stored false.
     */
    private fun restoreSwitchStates() {
        gpsDuringTripSwitch = requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_gps_during_trip)
            .findViewById(R.id.settings_item_switch)
        gpsDuringTripSwitch?.isChecked =
            PreferenceStore.getBooleanWithDefault(
                "settings_record_gps_during_trip", false
            ) && PermissionHelper.isGranted(
                PermissionHelper.Permission.LOCATION_FINE
            )

        explorationGpsSwitch = requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_gps_for_challenges)
            .findViewById(R.id.settings_item_switch)
        explorationGpsSwitch?.isChecked =
            PreferenceStore.getBooleanWithDefault(
                "settings_settings_is_exploration_gps_allowed", false
            )

        val vin = ActiveVehicleManager.ensureCurrentVehicle().vin
        carportConsentSwitch = requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_carport_consent)
            .findViewById(R.id.settings_item_switch)
        // Carport consent comes from CarportHelper for the active vehicle's VIN, not from the
        // settings_carport_consent preference.
        carportConsentSwitch?.isChecked = CarportHelper.INSTANCE.isCarportConsented(vin)

        // Throws IllegalArgumentException if the trip row has no switch.
        val isGpsRecordEnabled = requireNotNull(gpsDuringTripSwitch?.isChecked)
        if (!isGpsRecordEnabled) {
            disableExplorationGps()
        }
    }

    /**
     * Public, and also run first in onResume. The profile, SLI and carport rows are enabled only
     * while logged in. Without REDESIGN, the logout button is shown only while logged in. With
     * REDESIGN, onCreateView has already hidden it.
     */
    fun updateEnabledStates() {
        val dataStore = AvaCarApp.getInstance().dataStore
        val isClickable = dataStore.isLoggedIn()

        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_vw_profile).isEnabled = isClickable
        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_sli_service).isEnabled = isClickable
        requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_carport_consent).isEnabled = isClickable

        if (!Feature.REDESIGN.checkConditions()) {
            if (isClickable) {
                requireView().findViewById<VWTypeFaceButton>(R.id.settings_logout_button).visibility = View.VISIBLE
            } else {
                requireView().findViewById<VWTypeFaceButton>(R.id.settings_logout_button).visibility = View.GONE
            }
        }
    }

    /**
     * Request code 42 is the one openLanguageSettings passes to launchActivityForResult. The
     * language change is applied only when that activity returns RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            LanguageSwitcher.applyLanguageChange(requireActivity(), isAdded)
        }
    }

    /**
     * Always returns true, so the click handlers that return it report success.
     * Fragment.startActivity starts the intent from the host activity, and FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing instance of the target in the task, clearing the activities above it.
     */
    private fun <T : Activity> launchActivity(destinationActivity: Class<T>): Boolean {
        VwcLogger.debug(LOG_TAG, "Starting " + destinationActivity.simpleName)
        val intent = Intent(AvaCarApp.getInstance(), destinationActivity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        return true
    }

    /**
     * Same as launchActivity, but the result comes back to this fragment's onActivityResult with
     * the given code.
     */
    private fun <T : Activity> launchActivityForResult(
        destinationActivity: Class<T>, requestCode: Int
    ): Boolean {
        VwcLogger.debug(LOG_TAG, "Starting " + destinationActivity.simpleName)
        val intent = Intent(AvaCarApp.getInstance(), destinationActivity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivityForResult(intent, requestCode)
        return true
    }

    /**
     * Only layout-level changes happen here. Everything that depends on preferences, login or data
     * is reapplied in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // The root is clipped to its outline.
        view.clipToOutline = true

        // Lists the category containers. In onResume, each one's last visible child must implement
        // SeparatorHost.
        categoryLayouts = listOf(
            view.findViewById<VWLinearLayout>(R.id.settings_category_dataplug),
            view.findViewById<VWLinearLayout>(R.id.settings_category_language),
            view.findViewById<VWLinearLayout>(R.id.settings_category_services),
            view.findViewById<VWLinearLayout>(R.id.settings_category_dataprivacy),
            view.findViewById<VWLinearLayout>(R.id.settings_category_trip_management),
            view.findViewById<VWLinearLayout>(R.id.settings_category_we_id),
            view.findViewById<VWLinearLayout>(R.id.settings_category_vehicle_management),
            view.findViewById<VWLinearLayout>(R.id.settings_category_app_information)
        )

        // REDESIGN adds a bottom card margin to the vehicle-management category and hides the
        // add-data-plug text, the app-information category and the logout button.
        if (Feature.REDESIGN.checkConditions()) {
            val margin = resources.getDimension(R.dimen.card_margin_bottom).toInt()
            view.findViewById<VWLinearLayout>(R.id.settings_category_vehicle_management)
                .setMargins(bottom = margin)
            view.findViewById<VWTypeFaceTextView>(R.id.settings_add_new_data_plug).visibility = View.GONE
            view.findViewById<VWLinearLayout>(R.id.settings_category_app_information).visibility = View.GONE
            view.findViewById<VWTypeFaceButton>(R.id.settings_logout_button).visibility = View.GONE
        }

        // The safe call allows layouts without an e-Golf row.
        if (!ActiveVehicleManager.isCurrentVehicleReady()) {
            view.findViewById<View>(R.id.setting_egolf)?.visibility = View.GONE
        }

        return view
    }

    /**
     * The call order matters. Switches are restored before listeners are bound, and visibility is
     * final before the separator pass below reads it. Example: if the PDU row is the last child
     * and GONE, the loop passes over it and hides the separator of the row above.
     */
    override fun onResume() {
        super.onResume()
        updateEnabledStates()
        restoreSwitchStates()
        bindClickListeners()
        updateRowVisibility()
        showDongleInfo()
        // hide the separator of the last visible row in each category
        categoryLayouts?.forEach { layout ->
            for (i in layout.childCount - 1 downTo 0) {
                val child = layout.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    (child as SeparatorHost).setSeparatorVisibility(View.GONE)
                    break
                }
            }
        }
        // The trip-type description is replaced only when a default key is stored. A null key or a
        // detached context keeps the layout's text.
        val defaultTripTypeKeyFromPreferences =
            PreferenceStore.getStringWithDefault("default_trip_type", null)
        val defaultTripTypeKey = defaultTripTypeKeyFromPreferences
        val context = context
        if (defaultTripTypeKey != null && context != null) {
            view?.findViewById<LayoutViewSettingsRow>(R.id.setting_trips_type)
                ?.setDescriptionText(
                    resources.getString(
                        R.string.settings_trips_type_custom_desc,
                        TripType.fromKey(defaultTripTypeKey).getLabel(context)
                    )
                )
        }
        // The trip-type label icon shows until default_trip_type_new_label_icon_shown is stored
        // true.
        view?.findViewById<LayoutViewSettingsRow>(R.id.setting_trips_type)
            ?.setLabelIconVisibility(
                PreferenceStore.getBooleanValue(
                    "default_trip_type_new_label_icon_shown", false
                ).not()
            )

        // StatusViewModel is scoped to the activity, so its active flag is shared with other
        // screens. It is consumed here: reset to false, then one scroll-to-top is posted.
        val activity = activity
        if (null != activity) {
            if (ViewModelProviders.of(activity).get(StatusViewModel::class.java)
                    .isActive()
            ) {
                ViewModelProviders.of(activity).get(StatusViewModel::class.java)
                    .setActive(false)
                requireView().findViewById<ScrollView>(R.id.settings_fragment_scroll_container)
                    .post(Runnable { this.scrollToTop() })
            }

            // The flag is cleared before the language is applied, so the change runs once per set.
            if (PreferenceStore.getBooleanWithDefault(
                    "settings_change_language",
                    false
                )
            ) {
                PreferenceStore.setBoolean(
                    "settings_change_language", false
                )
                LanguageSwitcher.applyLanguageChange(activity, isAdded)
            }
        }
    }

    /**
     * Info texts are filled only without REDESIGN, from strings stored in PreferenceStore under
     * the listed keys.
     */
    private fun showDongleInfo() {
        if (!Feature.REDESIGN.checkConditions()) {
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_app_version)
                .setInfoText(AppVersionUtil.getVersionName(context))
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_data_plug_number)
                .setInfoText(
                    PreferenceStore.getString(
                        "settings_dongle_serial"
                    )
                )
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_data_plug_sw_version)
                .setInfoText(
                    PreferenceStore.getString(
                        "settings_dongle_sw_version"
                    )
                )
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_data_plug_db_version)
                .setInfoText(
                    PreferenceStore.getString(
                        "settings_dongle_db"
                    )
                )
            requireView().findViewById<LayoutViewSettingsRow>(R.id.setting_country)
                .setInfoText(
                    PreferenceStore.getString(
                        "chosen_country"
                    )
                )
        }
    }

    /**
     * A new connector is bound on every start. The task then tries to warm up the MEV consent URL
     * at most five times, sleeping 500 ms before each try. Example: warmUp returns true on the
     * third try after about 1.5 s, and the loop ends with count 3.
     */
    override fun onStart() {
        super.onStart()
        chromeCustomTabsHelper = CustomTabsConnector()
        chromeCustomTabsHelper.bindCustomTabs(activity)

        // warm up the custom tab for the consent page, retrying up to five times
        object : BackgroundTask<Void?, Void?, Void?>("SettingsFragment - onStart") {
            override fun doInBackground(vararg params: Void?): Void? {
                var count = 0
                var warmedUp = false
                while (!warmedUp && count < 5) {
                    // After an interrupt the flag is set again. Each later sleep then throws at
                    // once, so the remaining tries run without delay.
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        VwcLogger.logThrowable(e)
                        Thread.currentThread().interrupt()
                    }
                    // The field is read on each try, so this uses whatever connector the field
                    // holds at that moment.
                    warmedUp = chromeCustomTabsHelper.warmUp(
                        Uri.parse(
                            ConfigurationHolder.getConfiguration().getMevConsentUrl()
                        )
                    )
                    count++
                }
                return null
            }

            override fun onPreExecute() {
            }

            override fun onPostExecute(result: Void?) {
            }
        }.executeOnExecutor(AvaCarApp.getInstance().executor)
    }

    /**
     * Unbinds the connector from the same activity it was bound to in onStart.
     */
    override fun onStop() {
        super.onStop()
        chromeCustomTabsHelper.unbindCustomTabs(activity)
    }

    /**
     * Same two-way pattern as the other open methods. In the bottom-bar host the NavController is
     * found by walking up from the clicked row, otherwise an activity opens.
     */
    private fun openNotificationSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toNotificationSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(NotificationSettingsActivity::class.java)
        }
    }

    private fun openAnalyticsSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toAnalyticsSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(AnalyticsSettingActivity::class.java)
        }
    }

    private fun openEgolfSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toEgolfSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(EgolfSettingsActivity::class.java)
        }
    }

    /**
     * Opens the same flow in both hosts. It does nothing when detached, but still returns true.
     */
    private fun openSettingsHelp(): Boolean {
        context?.let { ConnectLauncher.launch(it) }
        return true
    }

    /**
     * Bound only in the drawer host.
     */
    private fun openDongleUpdate(): Boolean {
        return launchActivity(DongleUpdateActivity::class.java)
    }

    /**
     * More than one vehicle opens the vehicle list, otherwise the current vehicle's detail.
     * Example: a count of 1 (or 0) opens the detail for ensureCurrentVehicle(). The graph branch
     * looks up the NavController from this fragment, not from the clicked row.
     */
    private fun openVehicleOverview(view: View): Boolean {
        if (inBottomBarHost) {
            val action = if (VehicleDao2.getInstance().count() > 1) {
                SettingsNavigation.toVehicleOverviewSettings()
            } else {
                SettingsNavigation.toVehicleDetail(
                    ActiveVehicleManager.ensureCurrentVehicle().id
                )
            }
            FragmentNavigation.findNavController(this).navigate(action)
        } else {
            val vehicles = VehicleDao2.getInstance().count()
            if (vehicles > 1) {
                return launchActivity(VehicleProfileOverviewActivity::class.java)
            }

            VehicleProfileDetailActivity.launch(activity, ActiveVehicleManager.ensureCurrentVehicle())
        }
        return true
    }

    private fun openBackupSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toBackupSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(BackupSettingsActivity::class.java)
        }
    }

    /**
     * Only the graph route receives the current vehicle's VIN. The activity route passes no
     * extras.
     */
    private fun openAutomaticServiceLead(view: View) : Boolean {
        return if (inBottomBarHost) {
            val action =
                SettingsNavigation.toAutoServiceLeadSettings(ActiveVehicleManager.ensureCurrentVehicle().vin)
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(AutomaticServiceLeadSettingsActivity::class.java)
        }
    }

    /**
     * In the bottom-bar host, navigation happens only while attached, but true is returned either
     * way. In the drawer host the result arrives in onActivityResult under code 42.
     */
    private fun openLanguageSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            activity?.let {
                val action = SettingsNavigation.toLanguageSettings()
                ViewNavigation.findNavController(view).navigate(action)
            }
            true
        } else {
            launchActivityForResult(
                LanguageActivity::class.java, 42
            )
        }
    }

    /**
     * The row click always reports true, whatever route openDFreeezeSettings takes.
     */
    private fun onDFreeezeClicked(): Boolean {
        openDFreeezeSettings()
        return true
    }

    private fun onVwProfileClicked(): Boolean {
        startVwProfileConnect()
        return true
    }

    /**
     * Both routes pass the same two values: first start false, and the force-profile-key flag as
     * the negation of freemium. Example: with freemium enabled the flag is false.
     */
    private fun startVwProfileConnect(): Boolean {
        VwcLogger.debug(LOG_TAG, "connect vw-profile")
        if (inBottomBarHost) {
            val action = SettingsNavigation.getSessionHelper().apply {
                firstStart(false)
                setForceProfileKeyForServicePartner(FreemiumManager.getInstance().isFreemiumEnabled.not())
            }
            view?.let {
                ViewNavigation.findNavController(it).navigate(action)
            }
        } else {
            val intent = Intent(AvaCarApp.getInstance(), VWProfileActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(
                "FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER",
                FreemiumManager.getInstance().isFreemiumEnabled.not()
            )
            intent.putExtra("FIRST_START", false)
            startActivity(intent)
        }
        return true
    }

    /**
     * Picks one of three routes. When isDemoMode is false and the stored username is non-null and
     * empty, the bottom-bar host navigates with a helper set to feature ordinal 0, while the
     * drawer host switches MainActivity to another drawer section and returns. Any other case in
     * the bottom-bar host goes where DFreezeEntryRouter resolves. In the drawer host, an empty
     * username opens onboarding, and a null or non-empty one opens the settings activity.
     */
    private fun openDFreeezeSettings() {
        VwcLogger.debug(LOG_TAG, "DFreeeze Settings")

        val creds: CharSequence? = CredentialStore.getInstance().load().getUsername()
        val isDemoMode = AvaCarApp.getInstance().dataStore.isLoggedIn()
        if (!isDemoMode && creds != null && creds.isEmpty()) {
            val action = if (inBottomBarHost) {
                SettingsNavigation.getDefaultHelper().apply {
                    setFeatureOrdinal(0)
                }
            } else {
                if (activity is MainActivity) {
                    val mainActivity = activity as MainActivity?
                    mainActivity?.navigateToSection(NavigationItem.MYVOLKSWAGEN)
                }
                return
            }
            view?.let {
                ViewNavigation.findNavController(it).navigate(action)
            }
        } else if (inBottomBarHost) {
            val action = DFreezeEntryRouter.resolveDestination(true)
            view?.let {
                ViewNavigation.findNavController(it).navigate(action)
            }
        } else {
            val intent = if (creds != null && creds.isEmpty()) {
                Intent(activity, DFOnboardingActivity::class.java)
            } else {
                Intent(activity, DFreeezeSettingsActivity::class.java)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }

    /**
     * Opens the system location-source screen. It is reached from the OK button of the GPS dialog
     * in onGpsDuringTripToggled.
     */
    private fun openLocationSettings(): Boolean {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        return true
    }

    /**
     * The graph route goes through the navigate extension on the host activity, not the row's
     * NavController, and is skipped when detached.
     */
    private fun openDongleOverview(): Boolean {
        return if (inBottomBarHost) {
            activity?.let {
                val action = SettingsNavigation.toDongleOverview()
                it.navigate(action)
            }
            true
        } else {
            launchActivity(DongleOverviewActivity::class.java)
        }
    }

    /**
     * Opens the configured consent URL in a custom tab built on the session of the connector bound
     * in onStart. It then sets the challenge-pending flag when the host is a ToolbarActivity.
     */
    private fun openMevConsent(): Boolean {
        val link = ConfigurationHolder.getConfiguration().getMevConsentUrl()
        val session = chromeCustomTabsHelper.getSession();
        val givenSession = session
        val builder = BrowserTabIntent.Builder(givenSession)
        val customTabIntent = builder.build()
        customTabIntent.launchUrl(requireActivity(), Uri.parse(link))

        val activity = getActivity()
        if (activity is ToolbarActivity) {
            val mainActivity = activity
            mainActivity.setChallengePending(true)
        }
        return true
    }

    private fun openDefaultTripType(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toConfigureDefaultTripType()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(ConfigureTripsTypeActivity::class.java)
        }
    }

    /**
     * Bound only in the bottom-bar host. The action id is resolved against the NavController's
     * current destination, so the settings overview must be the current destination.
     */
    private fun openDataPlugUpdate(view: View): Boolean {
        ViewNavigation.findNavController(view)
            .navigate(R.id.action_more_settings_overview_to_more_settings_dataplug_update)
        return true
    }

    /**
     * Same constraint as openDataPlugUpdate: the action must exist on the current destination.
     */
    private fun openHandsFreeSettings(view: View): Boolean {
        ViewNavigation.findNavController(view)
            .navigate(R.id.action_more_settings_overview_to_more_settings_hands_free)
        return true
    }

    /**
     * Drawer-host counterpart of openHandsFreeSettings.
     */
    private fun openHandsFreeActivity(): Boolean {
        return launchActivity(HandsFreeSettingsActivity::class.java)
    }

    /**
     * Like openDongleOverview, this navigates through the activity extension and skips the
     * navigation while detached.
     */
    private fun openPartnerDevice(): Boolean {
        return if (inBottomBarHost) {
            val activity = activity
            if (activity != null) {
                val action = SettingsNavigation.toPartnerDeviceSettings()
                activity.navigate(action)
            }

            true
        } else {
            launchActivity(PartnerDeviceSettingsActivity::class.java)
        }
    }

    private fun openTripsCompleteSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toConfigureTripsSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(ConfigureTripsCompleteActivity::class.java)
        }
    }

    /**
     * The PDU row is clickable only when updateRowVisibility has shown it.
     */
    private fun openPduSettings(view: View): Boolean {
        return if (inBottomBarHost) {
            val action = SettingsNavigation.toPduSettings()
            ViewNavigation.findNavController(view).navigate(action)
            true
        } else {
            launchActivity(PDUSettingsActivity::class.java)
        }
    }

    companion object {
        /**
         * Tag for every debug line in this class, taken from the class's simple name.
         */
        private val LOG_TAG: String = SettingsFragment::class.java.simpleName
    }
}

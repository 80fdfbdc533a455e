/*
 * Shows one vehicle's dashboard of cards (picture, name, refuel amount, service, inspection,
 * range, AdBlue, voltage, odometer, fuel, tires, dates) and opens detail screens from them. The
 * activity-scoped view model's vehicle LiveData drives the full repaint: every emission runs
 * onVehicleChanged, which rebuilds listeners and rewrites every card. Between onResume and onPause
 * the fragment is also registered with six vehicle monitors, whose callbacks hop to the UI thread
 * and refresh single cards. Carport data flows through CarportHelper.storeCarport with this
 * fragment as callback: onFinish parses the response in a ParseCarportTask, onSuccess or onError
 * store the result, and onFinished hides the progress UI and opens the carport screen only if the
 * user asked for it. Photos come from the camera or a picker, return through onActivityResult and
 * continue to the image-editing destination.
 */
package de.daldazo.avacar.ui.vehicle_management

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.carport.CarportActivity
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.tires.TireDetailActivity
import de.daldazo.avacar.ui.tires.TireOverviewActivity
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage
import de.daldazo.avacar.ui.voltage.VoltageInfoActivity
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.ChallengeRepository
import app.core.ChallengeType
import app.core.ApiResponse
import app.core.BackgroundTask
import app.core.CameraFileStore
import app.core.VehicleStateMonitor
import app.core.CardHeaderView
import app.core.CarportData
import app.core.CarportHelper
import app.core.ConsentListener
import core.ChargingSupport
import app.core.FuelTracker
import app.core.CruisingRangeMonitor
import app.core.DFreezeEntryRouter
import app.core.DateTimeFieldPicker
import app.core.DateUtils
import app.core.DialogBuilder
import app.core.AlertHelper
import app.core.DisclaimerTimestamps
import app.core.HomeFragment
import app.core.ImageFileUtils
import app.core.LocaleUtilsKt as LocaleUtils
import app.core.VwcLogger as Logger
import app.core.MyVolkswagenFragmentArgs
import app.core.MyVolkswagenViewModel
import app.core.PartnerSelectionViewModel
import app.core.NetworkUtils
import app.core.OdometerTracker
import app.core.ParseCarportTask
import app.core.PermissionHelper
import app.core.PredictionSubscribe
import app.core.PreferenceStore
import app.core.RefreshingObserver
import app.core.RefuelDetector
import app.core.ServiceIntervalUpdater
import app.core.VehicleUtils
import app.core.TireRepository
import app.core.UnitFormatter
import app.core.UrlDataElement
import app.core.VehicleRepository
import de.daldazo.vwconnect.R.id as ViewIds
import app.core.WarningFactory
import app.core.scrollToChild
import app.core.setMargins
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody

/**
 * Implements the monitor interfaces so the same instance can be added and removed as a listener in
 * addStatusListeners and unregisterListeners. It also implements ParseListener, whose onSuccess,
 * onError and onFinished close the carport load.
 */
class MyVolkswagenFragment : HomeFragment(),
    OdometerTracker.StateListener,
    ServiceIntervalUpdater.ServiceIntervalListener,
    RefuelDetector.StateListener,
    ConsentListener,
    VehicleStateMonitor.RangeListener,
    FuelTracker.Listener,
    CruisingRangeMonitor.Listener,
    ParseCarportTask.ParseListener {
    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = MyVolkswagenFragment::class.java.simpleName
    }

    /**
     * Id of the shown vehicle. It is set by setVehicleId on every full repaint and restored in
     * onActivityCreated. openImageEditing dereferences it with !!, so a photo result that arrives
     * before any vehicle was shown or restored fails there.
     */
    private var vehicleId: Long? = null

    /**
     * The running parse task, if any. onFinish starts a new task only when this is null or
     * FINISHED, so overlapping responses do not parse in parallel.
     */
    private var carportLoadTask: ParseCarportTask? = null
    /**
     * Obtained from the activity in onCreate, so other fragments of the same activity share this
     * instance and its vehicle and carport data.
     */
    private lateinit var myVolkswagenViewModel: MyVolkswagenViewModel

    /**
     * Holds whichever progress dialog is showing. It is a panel-themed Dialog in the old design
     * and the default progress dialog in the redesign. Both hide paths dismiss it and reset it to
     * null.
     */
    private var progressDialog: Dialog? = null
    private var carportLayout: CardHeaderView? = null

    /**
     * Temp JPEG the camera app writes into. It is saved in onSaveInstanceState and restored in
     * onActivityCreated, so the result handler still finds the file if the fragment is recreated
     * while the camera is open.
     */
    private var photoFile: File? = null

    /**
     * True only after a user-triggered loadCarportData. Background refreshes leave it false, so
     * their completion does not navigate. Every completion path resets it to false.
     */
    private var carportRequested: Boolean = false
    /**
     * Navigation arguments. initViews reads scrollToId only when the fragment actually has an
     * arguments bundle.
     */
    val args: MyVolkswagenFragmentArgs by navArgs()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bundle.getLong returns 0 when the key is missing, so a restored state without a saved
        // vehicle yields 0 here rather than null. The next full repaint overwrites it.
        vehicleId = savedInstanceState?.getLong("KEY_VEHICLE_ID")
        photoFile = savedInstanceState?.getSerializable("KEY_FILE_ABSOLUTE_PATH") as File?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are only logged. Cancelled camera or picker flows leave the
        // UI unchanged.
        Logger.debug(TAG, "result code: $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code used by launchCamera. The camera wrote into photoFile, so editing
                // opens only if that file exists, and this path alone records the picture
                // challenge.
                6745 -> {
                    val imageFile = photoFile
                    if (imageFile != null && imageFile.exists()) {
                        openImageEditing(imageFile.absolutePath, true)
                        trackPictureScreen()
                    }
                }
                // Request code used by onChoosePhotoClick. The picked image is resolved to a file
                // through ImageFileUtils, and a missing or nonexistent file ends the handler.
                7133 -> {
                    val image = ImageFileUtils.getImageFromIntent(context, data, null)
                    if (image == null || !image.exists()) return
                    openImageEditing(image.absolutePath, true)
                }
                // Redraws the picture from the bitmap already held by the view model, cropped
                // square. Nothing happens when the view model has no vehicle or no bitmap.
                62583 -> {
                    myVolkswagenViewModel.getVehicleLiveData()?.value?.carPhotoBitmap?.let {
                        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)?.setImageBitmap(
                            CameraFileStore.cropToSquare(it)
                        )
                        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model must exist before onViewCreated, onSaveInstanceState and the click
        // handlers touch it, so it is created in the earliest callback.
        super.onCreate(savedInstanceState)
        activity?.let {
            myVolkswagenViewModel = ViewModelProviders.of(it).get(MyVolkswagenViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the inflated layout without wiring anything. Card setup waits for the first
        // vehicle emission observed in onViewCreated.
        return inflater.inflate(R.layout.fragment_my_volkswagen, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners on the six monitors are removed in onPause. This removes the separate
        // registration with the app's service manager.
        AvaCarApp.getInstance().serviceManager.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with addStatusListeners in onResume, so monitor callbacks arrive only while the
        // fragment is resumed.
        unregisterListeners()
    }

    override fun onResume() {
        super.onResume()
        // The picture is hidden until scrollToPictureOnResume has applied the parallax offset for
        // the current scroll position, so it does not flash at the wrong place.
        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.visibility = View.INVISIBLE
        addStatusListeners()
        onTitleChanged("MyVolkswagenScreen")
        // The zero-delay post runs after the current main-thread message finishes. The offset is
        // then computed from the laid-out scroll view and picture heights.
        Handler().postDelayed({ scrollToPictureOnResume() }, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a non-null temp file is saved. onActivityCreated then reads back null for a missing
        // key.
        val file = photoFile
        if (file != null) {
            outState.putSerializable("KEY_FILE_ABSOLUTE_PATH", file)
        }
        // The vehicle id comes from the view model rather than the vehicleId field, so it reflects
        // the vehicle currently observed.
        myVolkswagenViewModel.getVehicleLiveData()?.value?.let {
            outState.putLong("KEY_VEHICLE_ID", it.id)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it is removed with the view. LiveData
        // delivers its current value once the view is started, which performs the first full
        // repaint.
        myVolkswagenViewModel.loadChallenges()
        myVolkswagenViewModel.getVehicleLiveData()?.observe(viewLifecycleOwner, Observer { vehicle -> onVehicleChanged(vehicle) })
    }

    override fun onFinish(response: ApiResponse<ResponseBody>) {
        // A response that arrives after the fragment left its activity is dropped.
        if (activity != null) {
            val runningTask = carportLoadTask
            // A second response during an unfinished parse is ignored rather than queued.
            if (runningTask != null && runningTask.status != BackgroundTask.Status.FINISHED) return
            // The parse task needs the current vehicle, and !! makes a missing vehicle fail here.
            val task = ParseCarportTask(this, myVolkswagenViewModel.getVehicleLiveData()?.value!!)
            carportLoadTask = task
            task.executeOnExecutor(AvaCarApp.getInstance().executor, response)
        }
    }

    override fun onError(code: Int) {
        // On a failed request, the last stored carport for this vehicle from the local database is
        // used as a fallback.
        val carport = AvaCarDatabase.getInstance().deviceDao.findByVehicle(myVolkswagenViewModel.getVehicleLiveData()?.value)
        if (carport != null) {
            Logger.debug(TAG, "got old carport data -> Fallback!")
            // With a fallback available, the error is handled like a success. The data is
            // published and the carport screen opens only if the user requested it.
            myVolkswagenViewModel.setCarport(carport)
            onFinished(Runnable {
                if (carportRequested) {
                    openCarportScreen()
                }
                carportRequested = false
            })
        } else {
            Logger.debug(TAG, "no old carport data for a fallback")
            // Without a fallback, showCarportError runs before the flag is cleared because it
            // shows the toast only while carportRequested is still true.
            activity?.runOnUiThread {
                showCarportError(code)
                carportRequested = false
            }
            // Passing null hides the progress UI with no follow-up action.
            onFinished(null)
        }
    }

    override fun onSuccess(parsedCarportData: CarportData) {
        // The VIN is taken from the parsed data with !!, so parsed data without a VIN fails here.
        myVolkswagenViewModel.setCarport(parsedCarportData)
        myVolkswagenViewModel.setVin(parsedCarportData.vin!!)
        try {
            updateVehicleTexts(myVolkswagenViewModel.getVehicleLiveData()?.value)
        } catch (e: IllegalStateException) {
            Logger.trace("PlaystoreCrash", "IllegalStateException$e")
        }

        onFinished(Runnable {
            if (carportRequested) {
                openCarportScreen()
            }
            carportRequested = false
        })
    }

    override fun onFinished(finished: Runnable?) {
        // Nothing is hidden or run once the fragment is detached. Any runnable is dropped in that
        // case.
        if (!isAdded) return
        // The old design hides its overlay at once on the UI thread. The redesign keeps its dialog
        // up for another 500 ms before runDelayedOnUi dismisses it and runs the runnable.
        if (!Feature.REDESIGN.checkConditions()) {
            activity?.runOnUiThread { hideProgress(finished) }
        } else {
            Handler().postDelayed({ runDelayedOnUi(finished) }, 500)
        }
    }

    override fun onCruisingRangeChanged(vehicle: Vehicle, range: Double) {
        // Monitor callbacks may arrive off the main thread, so each one below posts its view work
        // to the UI thread.
        activity?.runOnUiThread { updateRangeInfo(vehicle) }
    }

    override fun onStateUpdated(vehicle: Vehicle?, value: Double) {
        // The reported value is not used. Any update just makes the fuel card's mini icon visible.
        activity?.runOnUiThread { showChargingMiniIcon() }
    }

    override fun onStateChanged(vehicle: Vehicle?) {
        // A null vehicle leaves the odometer card untouched.
        activity?.runOnUiThread { vehicle?.let { updateMiniIcon(it) } }
    }

    override fun onRangeChanged(vehicle: Vehicle, range: Double) {
        // The range is passed to updateAdBlueRange, which shows or hides the AdBlue card.
        activity?.runOnUiThread { updateAdBlueRange(range) }
    }

    override fun onFuelStateChanged(vehicle: Vehicle) {
        activity?.runOnUiThread { onVehicleFuelUpdate(vehicle) }
    }

    override fun onEnergyUpdated(vehicle: Vehicle, voltage: Double) {
        // Only the voltage text changes. The vehicle argument is not used.
        activity?.runOnUiThread { onVoltageChanged(voltage) }
    }

    override fun onCarUpdated(vehicle: Vehicle) {
        // Rewrites the inspection and service texts and the oil warning.
        activity?.runOnUiThread { onVehicleInfoUpdate(vehicle) }
    }

    private fun showChargingMiniIcon() {
        if (!isAdded) return
        // The !! makes this fail if the view is gone while the fragment is still added.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.setMiniiconVisibility(View.VISIBLE)
    }

    /**
     * Updates the odometer text and the visibility of its mini icon.
     */
    private fun updateMiniIcon(vehicle: Vehicle) {
        // Returns early when detached because the posted UI work can run after the fragment left.
        if (!isAdded) return
        updateOdometer(vehicle.odometer)
        // The mini icon is visible exactly when isOdometerResolutionRequired is true.
        // showOdometerResolutionDialog, the card's click handler, opens its dialog under the same
        // condition.
        if (!myVolkswagenViewModel.isOdometerResolutionRequired()) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setMiniiconVisibility(View.GONE)
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setMiniiconVisibility(View.VISIBLE)
        }
    }

    /**
     * Full UI update whenever the observed vehicle changes.
     *
     * @param vehicle the current vehicle
     */
    private fun onVehicleChanged(vehicle: Vehicle?) {
        // initViews runs on every emission, so click and scroll listeners are set again each time
        // and the carport freshness check repeats. A null vehicle gets only this step.
        initViews()
        if (vehicle != null) {
            updateAllViews(vehicle = vehicle)
        }
        val vehicleBitmap = vehicle?.carPhotoBitmap
        // When a bitmap exists, it is drawn here a second time after updateVehiclePicture has
        // already drawn it.
        if (vehicleBitmap != null) {
            view?.findViewById<VWImageView>(ViewIds.vehicle_picture)?.setImageBitmap(
                CameraFileStore.cropToSquare(vehicleBitmap)
            )
            view?.findViewById<VWImageView>(ViewIds.vehicle_picture)?.visibility = View.VISIBLE
        }
    }

    private fun updateAllViews(vehicle: Vehicle) {
        // The id is stored first so a photo result handled later can build the image-editing
        // action.
        setVehicleId(vehicle.id)
        updateVehiclePicture(vehicle.carPhotoBitmap)
        updateLevelText(vehicle)
        updateNameText(vehicle.getDisplayName())
        // updateOilInfo and updateInspectionText read the LiveData's current value with !!. They
        // rely on the vehicle passed in being that same, non-null value.
        updateOilInfo(vehicle)
        updateInspectionInfo(vehicle)
        updateRangeInfo(vehicle)
        updateAdBlueRange(vehicle.adBlueRange)
        // The !! requires every repainted vehicle to have a VIN. An empty VIN is handled inside
        // updateVin.
        val vin = vehicle.vin!!
        updateVin(vin)
        updateVoltage(vehicle.voltage)
        updateOdometer(vehicle.odometer)
        updateFuelInfo(vehicle)
        // The tire card uses the repository's currently selected tire, not a tire taken from the
        // vehicle.
        updateTireInfo(TireRepository.getInstance().current)
        updateNavigationText(vehicle)
        updateInspectionText(vehicle)
    }

    private fun updateVehiclePicture(bitmap: Bitmap?) {
        // A null bitmap leads to the bundled placeholder image, not an empty picture.
        if (bitmap != null) {
            view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.setImageBitmap(CameraFileStore.cropToSquare(bitmap))
            view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.visibility = View.VISIBLE
        } else {
            showPlaceholderPicture()
        }
    }

    private fun onVehicleInfoUpdate(vehicle: Vehicle) {
        if (!isAdded) return
        val activity = activity
        if (activity != null) {
            // Each text needs an activity context. Without one, only the oil warning below is
            // refreshed.
            val text = UnitFormatter.serviceIntervalText(activity, vehicle)
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.setDescriptionText(
                text
            )
            val maintenance = UnitFormatter.maintenanceText(activity, vehicle)
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!.setDescriptionText(
                maintenance
            )
        }
        updateOilWarning()
    }

    private fun onVoltageChanged(voltage: Double) {
        val text = UnitFormatter.voltageText(voltage)
        // Uses ?. so this does nothing when the view is gone. updateVoltage does the same write
        // with !!.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_voltage)?.setDescriptionText(text)
    }

    private fun onVehicleFuelUpdate(vehicle: Vehicle) {
        // Skips the update when detached, because updateFuelInfo dereferences views with !!.
        if (!isAdded) return
        updateFuelInfo(vehicle)
    }

    /**
     * Initialize all views and assign click listeners.
     */
    private fun initViews() {
        // Order matters here. setupViews sets up the scroll listener and visibility first, then
        // the carport may refresh, then the click handlers are set on the prepared cards.
        setupViews()
        refreshCarportIfOutdated()
        setupClickListeners()
        // scroll to the view requested by the navigation arguments (the drawer host gives none)
        val scrollTarget = if (arguments != null) args.scrollToId else 0
        // When no child has the requested id, findViewById returns null and the scroll position
        // stays as it is.
        view?.findViewById<LinearLayout>(ViewIds.main_fragment_linear_layout)!!.findViewById<View>(scrollTarget)
            ?.let {
                view?.findViewById<ScrollView>(ViewIds.my_volkswagen_scrollview)!!.scrollToChild(it)
            }
    }

    /**
     * Initial one-time setup of main UI elements.
     */
    private fun setupViews() {
        // Clipping to the outline keeps the shifted picture inside the frame's and scroll view's
        // shapes.
        view?.findViewById<FrameLayout>(ViewIds.main_picture_frame)!!.clipToOutline = true
        view?.findViewById<ScrollView>(ViewIds.my_volkswagen_scrollview)!!.clipToOutline = true

        // Each scroll change moves the picture through onScrollChanged.
        view?.findViewById<ScrollView>(ViewIds.my_volkswagen_scrollview)!!.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            onScrollChanged(scrollY)
        }
        // Dimming only applies in beta builds. See updateDisabledStates.
        updateDisabledStates()

        // Hide dfreeze for electric vehicles or when the feature is off
        if (myVolkswagenViewModel.isElectricVehicle() || !Feature.DFREEEZE.checkConditions()) {
            // Hides the voltage card's right arrow and the whole dfreeze card. Neither is made
            // visible again here.
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_voltage)!!.imageViewRight.visibility = View.GONE
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_dfreeze)!!.visibility = View.GONE
        }
    }

    private fun updateLevelText(vehicle: Vehicle) {
        // Writes into the licence-plate card. An empty result from refuelAmountOrEmpty shows the
        // add-value prompt instead, and the method is called a second time for the non-empty case.
        if (UnitFormatter.refuelAmountOrEmpty(vehicle).isEmpty()) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_licenseplate)!!
                .setDescriptionText(getString(R.string.add_value))
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_licenseplate)!!
                .setDescriptionText(UnitFormatter.refuelAmountOrEmpty(vehicle))
        }
    }

    private fun updateInspectionText(vehicle: Vehicle) {
        // The inspection date card shows durationOrDefaultText, and the inspection warning is
        // refreshed afterwards.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection_date)!!.setDescriptionText(
            UnitFormatter.durationOrDefaultText(vehicle)
        )
        updateWarningStates()
    }

    private fun updateNavigationText(vehicle: Vehicle) {
        // The registration date card shows the text from durationText.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_registration_date)!!.setDescriptionText(
            UnitFormatter.durationText(vehicle)
        )
    }

    private fun updateFuelInfo(vehicle: Vehicle) {
        val description: String
        var title = ""
        // Electric vehicles show a charge percentage with the charging title and icon. The card is
        // hidden when charging support is unavailable.
        if (myVolkswagenViewModel.isElectricVehicle()) {
            description = UnitFormatter.chargePercentText(vehicle.fuelValue)
            context?.getString(R.string.electric_vehicle_charging_state)?.let { title = it }

            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.findViewById<ImageView>(
                R.id.layoutAdditionalDataImage
            ).setImageResource(R.drawable.electro_myvw_fuellevel)
            if (!ChargingSupport.isAvailable()) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.visibility = View.GONE
            }
        } else {
            // The combustion branch reads the fuel value from the LiveData, not the parameter, and
            // truncates it. For example, 42.7 shows as "42" plus the litre string. A null or
            // negative value shows the not-known text.
            val fuelAmount = myVolkswagenViewModel.getVehicleLiveData()?.value?.fuelValue
            description =
                if ((fuelAmount ?: -1.0) >= 0.0) "${fuelAmount?.toInt()} ${context?.getString(R.string.liter)}"
                else context?.getString(R.string.refuel_state_not_known) ?: ""
            context?.getString(R.string.refuel_state)?.let { title = it }
        }
        val currentVehicle = myVolkswagenViewModel.getVehicleLiveData()?.value
        // The right arrow is hidden when the distance since the last fuel update is not high.
        // Nothing in this method makes it visible again.
        if (currentVehicle != null && !currentVehicle.isDistanceSinceFuelUpdateHigh) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.imageViewRight.visibility = View.GONE
        }
        // When no context is available, the title stays an empty string.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.setDescriptionText(description)
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.setTitleText(title)
    }

    private fun updateOdometer(kilometers: Double) {
        // Only the title switches to miles for the United Kingdom. The value formatting is left to
        // distanceText.
        if (UnitFormatter.isUnitedKingdom()) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setTitleText(
                getString(R.string.odometer_state_mile)
            )
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setTitleText(
                getString(R.string.odometer_state)
            )
        }
        // Zero or negative kilometres show the unknown text. So an odometer of 0 is treated as no
        // data.
        val mileage = if (kilometers > 0) UnitFormatter.distanceText(kilometers) else getString(R.string.kilometer_state_unknown)
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setDescriptionText(mileage)
    }

    private fun updateOilInfo(vehicle: Vehicle) {
        // The text is written before the warning check and written again below when service info
        // exists.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!.setDescriptionText(context?.let {
            UnitFormatter.maintenanceText(it, vehicle)
        })
        updateOilWarning()
        // Without service info the card is hidden. No branch in this method shows it again, so a
        // later vehicle with service info still sees a hidden card unless other code resets it.
        if (UnitFormatter.hasServiceInfo(vehicle)) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!.setDescriptionText(context?.let {
                UnitFormatter.maintenanceText(it, vehicle)
            })
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!.visibility = View.GONE
        }
    }

    private fun updateInspectionInfo(vehicle: Vehicle) {
        // Interval data decides between showing the interval text and hiding the inspection card.
        if (UnitFormatter.hasIntervalData(vehicle)) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.setDescriptionText(
                context?.let { UnitFormatter.serviceIntervalText(it, vehicle) }
            )
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.visibility = View.GONE
        }
    }

    private fun updateAdBlueRange(range: Double) {
        // Zero or more counts as a valid range and shows the card. Any negative range hides it and
        // sets the no-value text.
        if (range >= 0) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_adblue)!!
                .setDescriptionText(UnitFormatter.distanceText(range))
            val type = DisclaimerTimestamps.DisclaimerType.AD_BLUE_CRUISING_RANGE
            // The new-eyecatcher shows while the AdBlue disclaimer is still valid. markShown is
            // called right after, so validity is checked before the timestamp is recorded.
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_adblue)!!.setNewEyecatcherVisible(
                DisclaimerTimestamps.isStillValid(type)
            )
            DisclaimerTimestamps.markShown(type)
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_adblue)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_adblue)!!
                .setDescriptionText(getString(R.string.no_value_available))
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_adblue)!!.visibility = View.GONE
        }
    }

    private fun updateWarningStates() {
        // display warning when the inspection is about to be due
        if (myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceTime == Int.MIN_VALUE
            && myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceDistance == Int.MIN_VALUE
        ) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!
                .imageViewRight.visibility = View.GONE
            return
        }
        // Int.MIN_VALUE marks a missing value. If both values are missing, the arrow is hidden
        // above, and the click handler then no longer opens the detail. Otherwise, either 30 or
        // less remaining time or 1500 or less remaining distance colours the card red. For
        // example, time 45 and distance 1200 turns red through the distance. The red is never
        // reset to another colour here.
        if ((myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceTime != Int.MIN_VALUE
                && myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceTime <= 30)
            || (myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceDistance != Int.MIN_VALUE
                && myVolkswagenViewModel.getVehicleLiveData()?.value!!.remainingServiceDistance <= 1500)
        ) {
            val ctx = context
            if (ctx != null) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!
                    .textViewTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red_100))
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!
                    .imageViewLogo.setColorFilter(ContextCompat.getColor(ctx, R.color.red_100))
            }
        }
        // The inspection eyecatcher's preference key is passed to shouldShowEyecatcher. The arrow
        // is then made visible, which enables the detail click.
        val showEyecatcher = shouldShowEyecatcher("show_eyecatcher_inspectionservice")
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.setNewEyecatcherVisible(showEyecatcher)
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!
            .imageViewRight.visibility = View.VISIBLE
    }

    private fun updateOilWarning() {
        // display warning when the oil change is about to be due
        if (myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeRemaining.toInt() == Int.MIN_VALUE
            && myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeDistanceLeft.toInt() == Int.MIN_VALUE
        ) {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)
                ?.imageViewRight?.visibility = View.GONE
            return
        }
        // This mirrors updateWarningStates with Double values. The sentinel test uses toInt, which
        // truncates and clamps, so any value at or below Int.MIN_VALUE counts as missing. The
        // thresholds are compared on the raw double: 30.5 remaining is not a warning, while
        // exactly 1500.0 distance is.
        if ((myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeRemaining.toInt() != Int.MIN_VALUE
                && myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeRemaining <= 30.0)
            || (myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeDistanceLeft.toInt() != Int.MIN_VALUE
                && myVolkswagenViewModel.getVehicleLiveData()?.value!!.oilChangeDistanceLeft <= 1500.0)
        ) {
            val ctx = context
            if (ctx != null) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!
                    .textViewTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red_100))
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!
                    .imageViewLogo.setColorFilter(ContextCompat.getColor(ctx, R.color.red_100))
            }
        }
        // Unlike updateWarningStates, this method reaches views with ?. in its hide and show
        // steps. It still uses !! for the red colouring.
        val showEyecatcher = shouldShowEyecatcher("show_eyecatcher_oilservice")
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)?.setNewEyecatcherVisible(showEyecatcher)
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)
            ?.imageViewRight?.visibility = View.VISIBLE
    }

    private fun shouldShowEyecatcher(type: String): Boolean {
        // All three must hold: head-light info exists, the preference (default true) is not
        // switched off, and the vehicle has a connection timestamp above -1.
        val hasHeadLightInfo = AvaCarApp.headLight != null
        val showEyecatcher = PreferenceStore.getBooleanValue(type, true)
        val lastConnectionTimestamp = myVolkswagenViewModel.getVehicleLiveData()?.value!!.lastConnectionTimestamp
        return hasHeadLightInfo && showEyecatcher && lastConnectionTimestamp > -1
    }

    private fun updateRangeInfo(vehicle: Vehicle) {
        // The text is always written. Then a non-negative cruising range shows the disclaimer
        // eyecatcher and marks it shown, while a negative range hides the card.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_range)!!.setDescriptionText(activity?.let {
            UnitFormatter.cruisingRangeText(it, vehicle)
        })
        if (vehicle.cruisingRange >= 0) {
            val timestampType = DisclaimerTimestamps.DisclaimerType.CRUISING_RANGE
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_range)!!.setNewEyecatcherVisible(
                DisclaimerTimestamps.isStillValid(timestampType)
            )
            DisclaimerTimestamps.markShown(timestampType)
        } else {
            view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_range)!!.visibility = View.GONE
        }
    }

    private fun updateTireInfo(selectedTire: Tire?) {
        // Without a context, the description is set to null.
        val distance = context?.let { UnitFormatter.selectedTireDistanceText(it, selectedTire) }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_tires)!!.setDescriptionText(distance)
    }

    private fun updateVin(vinNumber: String) {
        var vin = vinNumber
        // An empty VIN shows the vin-unknown string. If the activity is also gone, it shows an
        // empty string.
        if (TextUtils.isEmpty(vinNumber)) {
            vin = activity?.getString(R.string.vin_unknown) ?: ""
        }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_vinnumber)!!.setDescriptionText(
            vin
        )
    }

    private fun updateVoltage(voltage: Double) {
        val text = UnitFormatter.voltageText(voltage)
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_voltage)!!.setDescriptionText(text)
    }

    private fun updateVehicleTexts(vehicle: Vehicle?) {
        // The model name goes into the customer-name card first. A non-empty display name then
        // overwrites it, so the display name wins when both exist.
        if (vehicle != null) {
            val modelName = vehicle.modelName
            if (modelName != null && modelName.isNotEmpty()) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_customer_name)!!
                    .setDescriptionText(modelName)
            }
            val displayName = vehicle.getDisplayName()
            if (displayName.isNotEmpty()) {
                updateNameText(displayName)
            }
        }
    }

    private fun updateNameText(s: String) {
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_customer_name)!!.setDescriptionText(s)
        // Clearing focus stops the description text from keeping focus after its text is replaced.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_customer_name)!!
            .textViewDescription.clearFocus()
    }

    /**
     * Moves the vehicle picture up in proportion to the scroll position.
     */
    private fun onScrollChanged(scrollY: Int) {
        // The picture moves up by the same fraction of its height as the scroll position is of the
        // scroll view's height. For example, scrollY 250 in a 1000 px view and an 800 px picture
        // give a factor of 0.25, an offset of 200 and a top margin of -200.
        val scrollFactor = scrollY.toFloat() / view?.findViewById<ScrollView>(ViewIds.my_volkswagen_scrollview)!!.height
        val offset = view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.height * scrollFactor
        val picture = view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!
        picture.setMargins(null, -offset.toInt(), null, null, false, true)
    }

    private fun setupClickListeners() {
        // Profile picture taps open the take, choose or remove dialog.
        view?.findViewById<FrameLayout>(ViewIds.main_profile_picture)!!.setOnClickListener {
            showPhotoOptions()
        }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_care)!!.setOnClickListener { openCarportOrConsent() }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_tires)!!.setOnClickListener { openTires() }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_dfreeze)!!.setOnClickListener {
            openVehicleDetails()
        }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.setOnClickListener { showOdometerResolutionDialog() }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_range)!!.setOnClickListener { showRefuelInfo() }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_voltage)!!.setOnClickListener { openVoltageInfo() }
        // The service and inspection cards open their detail only while their right arrow is
        // visible. The arrows are controlled by updateOilWarning and updateWarningStates.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_service)!!.setOnClickListener {
            if (view?.findViewById<LayoutViewTextInfoImage>(
                    ViewIds.main_vehicle_layout_service
                )!!.imageViewRight.visibility == View.VISIBLE
            ) openServiceDetail("OilService")
        }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.setOnClickListener {
            if (view?.findViewById<LayoutViewTextInfoImage>(
                    ViewIds.main_vehicle_layout_inspection
                )!!.imageViewRight.visibility == View.VISIBLE
            ) openServiceDetail("InspectionService")
        }
        // The licence-plate card opens the single-value input in all-caps mode. The name card
        // below opens the same input without it.
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_licenseplate)!!.setOnClickListener {
            val action = MyVolkswagenDirections.toSingleValueInput(SingleValueFragment.Value.LICENCE_PLATE).setAllCaps(true)
            view?.let { fragmentView ->
                Navigation.findNavController(fragmentView).navigate(action)
            }
        }
        view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_customer_name)!!.setOnClickListener {
            val action = MyVolkswagenDirections.toSingleValueInput(SingleValueFragment.Value.VEHICLE_NAME)
            view?.let { fragmentView ->
                Navigation.findNavController(fragmentView).navigate(action)
            }
        }
        setupInspectionClick()
        setupCalendarClick()
    }

    private fun setupInspectionClick() {
        // The registration date picker starts at the current time with January 1, 1996 as the
        // earliest date, since GregorianCalendar months start at 0.
        val startValue = Date().time
        val minValue = GregorianCalendar(1996, 0, 1).timeInMillis
        val layout: LinearLayout = view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_registration_date)!!
        val description = view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_registration_date)!!.textViewDescription
        layout.setOnClickListener(object : DateTimeFieldPicker(description, startValue, minValue, false) {
            override fun onValueChanged(calendar: Calendar) {
                val time = calendar.time.time
                // The chosen date is stored in the view model and then persisted. The active
                // vehicle is then refreshed so other screens see the new date.
                myVolkswagenViewModel.setRegistrationDate(time)
                myVolkswagenViewModel.getVehicleLiveData()?.value?.let {
                    AvaCarDatabase.getInstance().notificationDao.updateVehicle(it)
                }
                ActiveVehicleManager.refreshCurrentVehicle()
            }

            override fun getContext(): Context? {
                // The picker's context is the hosting activity, which is null after the fragment
                // is detached.
                return this@MyVolkswagenFragment.activity
            }
        })
    }

    private fun setupCalendarClick() {
        // The inspection date picker receives a time three years ahead and the current time as its
        // bounds.
        val startValue = Date().time
        val cal: Calendar = GregorianCalendar()
        cal.add(Calendar.YEAR, 3)
        val layout: LinearLayout = view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection_date)!!
        val description = view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection_date)!!.textViewDescription
        layout.setOnClickListener(object : DateTimeFieldPicker(description, cal.timeInMillis, startValue, true) {
            override fun onValueChanged(calendar: Calendar) {
                // The chosen date is moved to the first of its month before it is stored.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val time = calendar.time.time
                myVolkswagenViewModel.setInspectionDate(time)
                // The current vehicle from ActiveVehicleManager is saved, and then the LiveData's
                // vehicle is updated in the same DAO.
                AvaCarDatabase.getInstance().notificationDao.saveVehicle(ActiveVehicleManager.ensureCurrentVehicle())
                myVolkswagenViewModel.getVehicleLiveData()?.value?.let {
                    AvaCarDatabase.getInstance().notificationDao.updateVehicle(it)
                }
            }

            override fun getContext(): Context? {
                return this@MyVolkswagenFragment.activity
            }
        })
    }

    /**
     * Show a popup to delete a profile picture.
     */
    private fun showDeletePhotoDialog() {
        // Confirming removes the image through setVehicleImage and persists the vehicle. Nothing
        // happens when no vehicle is loaded.
        val del = DialogBuilder(requireActivity())
        del.setTitle(R.string.delete_photo_title)
        del.setMessage(R.string.delete_photo)
        del.setPositiveButton(R.string.yes) { di, _ ->
            myVolkswagenViewModel.getVehicleLiveData()?.value?.let {
                this.setVehicleImage(null)
                AvaCarDatabase.getInstance().notificationDao.updateVehicle(it)
            }
            di.dismiss()
        }
        del.setNegativeButton(R.string.no) { di, _ -> di.dismiss() }
        del.setCancelable(true)
        del.show()
    }

    /**
     * If carport consent is unknown, ask for user permission.
     * If consent was granted, open carport.
     */
    private fun openCarportOrConsent() {
        // A null vehicle passes the VIN check. Only a loaded vehicle without a VIN stops here with
        // a toast.
        val vehicle = myVolkswagenViewModel.getVehicleLiveData()?.value
        if (vehicle != null && !vehicle.hasVin) {
            AlertHelper.showToastResource(R.string.carport_error_no_vin)
            return
        }
        // Without consent, accepting stores consent for this VIN and starts a user-requested load.
        // Choosing later does nothing.
        if (!CarportHelper.INSTANCE.isCarportConsented(myVolkswagenViewModel.getVin())) {
            val builder = DialogBuilder(requireActivity())
            builder.setPositiveButton(R.string.accept) { _, _ ->
                CarportHelper.updateCarportConsent(myVolkswagenViewModel.getVin(), true)
                loadCarportData()
            }
            builder.setNegativeButton(R.string.action_later, null)
            builder.setTitle(R.string.carport_vehicle_details)
            builder.setMessage(R.string.carport_consent_message)
            builder.show()
            return
        }
        // A carport already in the view model opens at once. refreshCarportIfOutdated clears it
        // before a background refresh, so a tap during that refresh starts its own load.
        if (myVolkswagenViewModel.getCarportLiveData().value != null) openCarportScreen() else loadCarportData()
    }

    /**
     * Show a popup to upload a profile picture.
     */
    @Synchronized
    private fun showPhotoOptions() {
        // @Synchronized locks on this fragment instance while the dialog is built.
        val photo = DialogBuilder(requireActivity())
        photo.setTitle(R.string.profile_photo)
        photo.setPositiveButton(R.string.take_photo) { _, _ -> onTakePhotoClick() }
        photo.setNeutralButton(R.string.choose_photo) { _, _ -> onChoosePhotoClick() }

        // The remove option is offered only when the view model holds a vehicle image.
        if (myVolkswagenViewModel.getVehicleImage() != null) {
            photo.setNegativeButton(R.string.remove_trips_button) { _, _ -> showDeletePhotoDialog() }
        }
        photo.setCancelButton(R.string.cancel, null)
        photo.show()
    }

    /**
     * Load carport data and timestamps.
     */
    private fun loadCarportData() {
        // Offline taps only show a toast and leave carportRequested false.
        if (NetworkUtils.isOnline(activity)) {
            // The flag is set before the request so the completion callbacks know to open the
            // carport screen.
            carportRequested = true
            showCarportLoading()
            Logger.debug("carport", "loadCarportdata")
            CarportHelper.storeCarport(myVolkswagenViewModel.getVin(), this)
        } else {
            AlertHelper.showToastResource(R.string.no_internet_connection)
        }
    }

    /**
     * Requests fresh carport data if the stored data is missing or outdated.
     */
    private fun refreshCarportIfOutdated() {
        // Runs on every vehicle emission. It looks up the stored carport for the current vehicle
        // in the local database.
        val carport = AvaCarDatabase.getInstance().deviceDao.findByVehicle(myVolkswagenViewModel.getVehicleLiveData()?.value)
        val hasToUpdate = hasToUpdateCarport(carport)
        Logger.debug(TAG, "has to update Carport: $hasToUpdate")
        // A refresh needs consent, missing or day-old data, and a network connection. It runs in
        // the background without setting carportRequested, so it never navigates.
        if (CarportHelper.INSTANCE.isCarportConsented(myVolkswagenViewModel.getVin()) && hasToUpdate && NetworkUtils.isOnline(activity)) {
            myVolkswagenViewModel.setCarport(null)
            Logger.debug(TAG, "Get carport data! As update: $hasToUpdate")
            CarportHelper.storeCarport(myVolkswagenViewModel.getVin(), this)
        } else if (myVolkswagenViewModel.getCarportLiveData().value != null) {
            // Otherwise the VIN in the view model is taken from the carport it already holds, or
            // empty if that carport has none.
            val storedCarport = myVolkswagenViewModel.getCarportLiveData().value as CarportData
            myVolkswagenViewModel.setVin(storedCarport.vin ?: "")
        }
    }

    private fun hasToUpdateCarport(carport: CarportData?): Boolean {
        // Example: stored data with a dataVersion more than one day old, or no stored data at all,
        // returns true.
        return carport == null || DateUtils.isOlderThanOneDay(carport.dataVersion)
    }

    /**
     * If the feature flag is set and the user is a brazilian user, open tire details,
     * otherwise show the overview.
     */
    private fun openTires() {
        // In legacy mode for Brazil, the tire detail opens directly. If no tire is selected, an
        // all-season tire is created through VehicleUtils.addToGarage first.
        if (AvaCarApp.isLegacyMode() && AvaCarApp.getChosenCountry() === Country.Brazil) {
            val selectedTire = TireRepository.getInstance().current
            val selectedTireBR = selectedTire
                ?: VehicleUtils.addToGarage(null, Tire.TireType.All_SEASON)
            val intent = Intent(activity, TireDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("KEY_TIRE_ID", selectedTireBR.id)
            // These requests start on the activity, so their results go to the activity, not to
            // this fragment's onActivityResult.
            activity?.startActivityForResult(intent, 12345)
            return
        }
        // The redesigned navigation graph is used only when the redesign feature is on and the
        // host is the main activity. Otherwise the tire overview activity starts.
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
            view?.let {
                Navigation.findNavController(it).navigate(MyVolkswagenDirections.toTireOverview())
            }
        } else {
            val intent = Intent(activity, TireOverviewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity?.startActivityForResult(intent, 793)
        }
    }

    private fun onTakePhotoClick() {
        activity?.let {
            // The camera opens only from the observer's onStart, after the permission request.
            PermissionHelper.requestPermission(
                it, PermissionHelper.Permission.CAMERA,
                object : RefreshingObserver() {
                    override fun onStart() {
                        launchCamera()
                    }
                }
            )
        }
    }

    private fun onChoosePhotoClick() {
        val permission = PermissionHelper.Permission.READ_EXTERNAL
        activity?.let {
            // After read permission, a chooser for image picks starts from the fragment, so
            // request 7133 returns to this fragment's onActivityResult.
            PermissionHelper.requestPermission(
                it, permission,
                object : RefreshingObserver() {
                    override fun onStart() {
                        val intent = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )
                        intent.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(
                                intent,
                                getString(R.string.choose_app)
                            ), 7133
                        )
                    }
                }
            )
        }
    }

    private fun openServiceDetail(type: String) {
        // Predictions are requested until one succeeds for this vehicle id, tracked by a
        // per-vehicle preference flag. Navigation does not wait for the request.
        if (!PreferenceStore.getBooleanValue("prediction_visited${myVolkswagenViewModel.getVehicleLiveData()?.value?.id}", false)) fetchPredictions()
        view?.let {
            val navController = Navigation.findNavController(it)
            navController.navigate(MyVolkswagenDirections.toServiceDetail(type))
        }
    }

    private fun fetchPredictions() {
        val language = LocaleUtils.getLanguageCode()
        // The request carries the current time in whole seconds, the language code and the VIN.
        val momentInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val request = PredictionSubscribe(momentInSeconds, language, myVolkswagenViewModel.getVin())
        AvaCarApp.getInstance().serviceManager.requestPrediction(request) { response: ApiResponse<ResponseBody> ->
            if (response.isSuccess()) PreferenceStore.setBoolean(
                "prediction_visited${myVolkswagenViewModel.getVehicleLiveData()?.value?.id}",
                true
            )
        }
    }

    private fun trackPictureScreen() {
        // Records the picture challenge event and also runs the background challenges for the same
        // type.
        ChallengeRepository.processChallengeEvent(ChallengeType.MyVolkswagenPictureChallenge)
        ChallengeRepository.processBackgroundChallenges(ChallengeType.MyVolkswagenPictureChallenge)
    }

    /**
     * Start the Android camera app to take a profile picture.
     */
    private fun launchCamera() {
        // Any previous temp file is deleted, so only one camera temp file exists at a time.
        try {
            // delete old temp file if existing
            val f = photoFile
            if (f != null && f.exists()) f.delete()
            val file = ImageFileUtils.createTempJpegFile()
            photoFile = file
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                activity?.let {
                    // FileProvider turns the file into a content URI the camera app can write to.
                    // The authority must match the app's provider declaration.
                    FileProvider.getUriForFile(it, "de.daldazo.vwconnect.provider", file)
                }
            )
            startActivityForResult(intent, 6745)
        } catch (e: IOException) {
            // If the temp file cannot be created, the error is logged and the camera is not
            // started.
            Logger.logThrowable(e)
            Logger.trace(TAG, e.toString())
        }
    }

    private fun openImageEditing(absolutePath: String, saveAsVehicle: Boolean) {
        val action = MyVolkswagenDirections.toImageEditing(absolutePath)
        // The parameter only sets shallDelete. saveAsVehicle is always passed as true. Both
        // current callers pass true.
        action.setShallDelete(saveAsVehicle)
        // Fails when no vehicle id has been set or restored.
        action.setVehicleId(vehicleId!!)
        action.setSaveAsVehicle(true)
        Navigation.findNavController(requireView()).navigate(action)
    }

    /**
     * Show a dialog with information about the refuel state.
     */
    private fun showRefuelInfo() {
        // The dialog appears only when the view model reports refuel info. Otherwise a tap does
        // nothing.
        if (myVolkswagenViewModel.hasRefuelInfo()) {
            val info = DialogBuilder(requireActivity())
            info.setTitle(R.string.refuel_info_headline)
            info.setMessage(R.string.refuel_info_text)
            info.setPositiveButton(R.string.OK, null)
            info.show()
        }
    }

    /**
     * Show a dialog with information about the odometer resolution.
     */
    private fun showOdometerResolutionDialog() {
        // Matches the mini-icon rule in updateMiniIcon, so a tap explains the icon only while it
        // is shown.
        if (myVolkswagenViewModel.isOdometerResolutionRequired()) {
            val info = DialogBuilder(requireActivity())
            info.setTitle(R.string.odometer_resolution_headline)
            info.setMessage(R.string.odometer_resolution_text)
            info.setPositiveButton(R.string.OK, null)
            info.show()
        }
    }

    private fun openVehicleDetails() {
        // DFreezeEntryRouter chooses an activity when background sync is unsupported or the host
        // is not the main activity. Otherwise it chooses a navigation destination.
        if (!AvaCarApp.supportsBackgroundSync() || activity !is de.daldazo.weconnect.ui.MainActivity) {
            val intent = Intent(activity, DFreezeEntryRouter.resolveStartActivity())
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else {
            val navDirections = DFreezeEntryRouter.resolveDestination(false)
            view?.let {
                Navigation.findNavController(it).navigate(navDirections)
            }
        }
    }

    private fun openVoltageInfo() {
        // Builds the battery-voltage warning that the voltage screen receives.
        val warning = WarningFactory.toWarning(UrlDataElement("", "BatteryVoltage", 1.0, 1, 0, "BatteryVoltage"))
        // In the redesign the warning is passed through the activity-scoped
        // PartnerSelectionViewModel. Otherwise it goes as an intent extra.
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
            activity?.let {
                ViewModelProviders.of(it).get(PartnerSelectionViewModel::class.java).warning = warning
            }
            view?.let { Navigation.findNavController(it).navigate(MyVolkswagenDirections.toVoltageInfo()) }
        } else {
            val intent = Intent(activity, VoltageInfoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("DI_WARNING", warning)
            activity?.startActivityForResult(intent, 790)
        }
    }

    private fun showCarportError(code: Int) {
        // The code is passed straight to showToastResource, which other calls here use with string
        // resource ids. Nothing shows unless the user requested the load and the fragment is still
        // added.
        if (carportRequested && isAdded) {
            AlertHelper.showToastResource(code)
        }
    }

    private fun setVehicleImage(image: ByteArray?) {
        // The image is stored in the view model and the vehicle is persisted. Listeners for this
        // vehicle's image key are then notified.
        myVolkswagenViewModel.setVehicleImage(image)
        myVolkswagenViewModel.getVehicleLiveData()?.value?.let {
            AvaCarDatabase.getInstance().notificationDao.updateVehicle(it)
        }
        val dao = AvaCarDatabase.getInstance().notificationDao
        // The key is "vehicleimage/", the vehicle id and "/0". It requires a loaded vehicle.
        dao.notifyListeners("vehicleimage/" + myVolkswagenViewModel.getVehicleLiveData()?.value!!.id + "/0")
        if (image != null) {
            val picture = view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!
            // The picture is redrawn from the vehicle's bitmap after the view model has stored the
            // new bytes.
            picture.setImageBitmap(CameraFileStore.cropToSquare(myVolkswagenViewModel.getVehicleLiveData()?.value!!.carPhotoBitmap))
            view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.visibility = View.VISIBLE
            // The active vehicle is refreshed only when an image is set, not when it is removed.
            ActiveVehicleManager.refreshVehicle()
        } else {
            showPlaceholderPicture()
        }
    }

    private fun showPlaceholderPicture() {
        // The placeholder is decoded from resources on each call and cropped square like real
        // photos.
        val bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.myvolkswagen_placeholder)
        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.setImageBitmap(CameraFileStore.cropToSquare(bitmap))
        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.visibility = View.VISIBLE
    }

    private fun setVehicleId(id: Long) {
        // Only updateAllViews calls this, so the field follows the last repainted vehicle.
        vehicleId = id
    }

    private fun openCarportScreen() {
        // Skipped after detach, because the completion runnable can run late.
        if (!isAdded) return
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
            activity?.let {
                // Navigates with the bottom navigation host's controller found in the activity,
                // not with this fragment's own view.
                val navController = Navigation.findNavController(it, R.id.main_bottom_nav_host_fragment)
                navController.navigate(MyVolkswagenDirections.toServicesCarport())
            }
        } else {
            val intent = Intent(activity, CarportActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity?.startActivity(intent)
        }
    }

    private fun unregisterListeners() {
        // Mirrors addStatusListeners. Keep the two lists in step, or a monitor will keep calling a
        // paused fragment.
        OdometerTracker.INSTANCE.removeStateListener(this)
        RefuelDetector.instance.removeStateListener(this)
        ServiceIntervalUpdater.INSTANCE.removeListener(this)
        VehicleStateMonitor.getInstance().removeRangeListener(this)
        FuelTracker.INSTANCE.removeListener(this)
        CruisingRangeMonitor.INSTANCE.removeListener(this)
    }

    private fun addStatusListeners() {
        // Registered in onResume, so updates arrive only while the fragment is visible.
        OdometerTracker.INSTANCE.addStateListener(this)
        RefuelDetector.instance.addStateListener(this)
        ServiceIntervalUpdater.INSTANCE.addListener(this)
        VehicleStateMonitor.getInstance().addRangeListener(this)
        FuelTracker.INSTANCE.addListener(this)
        CruisingRangeMonitor.INSTANCE.addListener(this)
    }

    private fun scrollToPictureOnResume() {
        // Applies the offset for the current scroll position, then shows the picture that onResume
        // hid.
        onScrollChanged(view?.findViewById<ScrollView>(ViewIds.my_volkswagen_scrollview)!!.scrollY)
        view?.findViewById<VWImageView>(ViewIds.vehicle_picture)!!.visibility = View.VISIBLE
    }

    private fun updateDisabledStates() {
        // Cards are dimmed to 0.25 alpha only in beta builds, and nothing here restores full
        // alpha. Note the pairings as written: fuel state dims the odometer card, power state dims
        // the fuel card, and range state dims the voltage card.
        if (AvaCarApp.isBetaBuild()) {
            if (TextUtils.isEmpty(myVolkswagenViewModel.getVin())) {
                carportLayout?.alpha = 0.25f
            }
            if (myVolkswagenViewModel.getRemainingTimeState() == Int.MIN_VALUE && myVolkswagenViewModel.getOilChangeState() == Int.MIN_VALUE) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_inspection)!!.alpha = 0.25f
            }
            if (myVolkswagenViewModel.getFuelState() < 0) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_odometer)!!.alpha = 0.25f
            }
            if (!myVolkswagenViewModel.isCarportAvailable()) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_care)!!.alpha = 0.25f
            }
            if (myVolkswagenViewModel.getPowerState() <= 0) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_fuel)!!.alpha = 0.25f
            }
            if (myVolkswagenViewModel.getRangeState() <= 0) {
                view?.findViewById<LayoutViewTextInfoImage>(ViewIds.main_vehicle_layout_voltage)!!.alpha = 0.25f
            }
        }
    }

    private fun showCarportLoading() {
        // The show style must match the hide style chosen in onFinished. The old design uses the
        // activity's overlay and the redesign uses a dialog.
        if (!isAdded) return
        val activity = activity ?: return
        if (!Feature.REDESIGN.checkConditions()) {
            activity.runOnUiThread { showProgress(activity) }
        } else {
            activity.runOnUiThread { showLoadingDialog() }
        }
    }

    private fun showLoadingDialog() {
        // Replaces the field with the new dialog. A dialog left in the field is not dismissed
        // first.
        progressDialog = AlertHelper.createDefaultProgressDialog(context).show()
    }

    private fun hideLoadingDialog(runnable: Runnable?) {
        // After detach the dialog is left alone and the runnable is not run.
        if (!isAdded) return
        progressDialog?.dismiss()
        progressDialog = null
        runnable?.run()
    }

    private fun showProgress(activity: FragmentActivity) {
        if (!isAdded) return
        // Shows the activity's own progress views. Missing views are skipped through ?.
        activity.findViewById<View>(R.id.mainActivityProgressBarLayout)?.visibility = View.VISIBLE
        activity.findViewById<View>(R.id.mainActivityProgressBar)?.visibility = View.VISIBLE
        // The panel-themed dialog is created once and reused. setCancelable(false) keeps the back
        // button from dismissing it.
        if (progressDialog == null) progressDialog = Dialog(activity, android.R.style.Theme_Panel)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    private fun hideProgress(runnable: Runnable?) {
        if (!isAdded) return
        // Hides both activity progress views, then drops the dialog so the next load creates a new
        // one.
        activity?.findViewById<View>(R.id.mainActivityProgressBarLayout)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.mainActivityProgressBar)?.visibility = View.GONE
        progressDialog?.dismiss()
        progressDialog = null
        runnable?.run()
    }

    private fun runDelayedOnUi(runnable: Runnable?) {
        // Reached from the 500 ms delay in onFinished. Nothing runs if the activity is gone by
        // then.
        activity?.runOnUiThread { hideLoadingDialog(runnable) }
    }
}

/*
 * Shows one upcoming maintenance item for the current vehicle, either oil service or inspection,
 * picked by the "serviceType" argument, with due texts, an eyecatcher icon, prediction warnings
 * and the chosen service partner. onCreateView reads the argument and sets the title;
 * onViewCreated takes two activity-scoped view models, binds the vehicle and starts loading the
 * prediction. An appointment request either opens a support email intent or navigates to a lead
 * screen, and the next onResume checks the stage and result codes left in the shared view model to
 * pop back. A partner choice arrives through onActivityResult or the refreshSignal observer, and
 * both resolve the code in Dealer first and the cache DAO second.
 */
package de.daldazo.weconnect.ui.service

import app.core.UserProfile
import androidx.navigation.Navigation
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.prediction.PredictionWifiJobService
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.backend.Dealer
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layout_view.LayoutViewInfoRow
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.AppointmentRepository
import app.core.DataLoader
import app.core.EmailHelper
import app.core.HomeFragment
import app.core.PartnerLimits
import app.core.PartnerSelectionViewModel
import app.core.ServicePartner
import app.core.PreferenceStore
import app.core.Prediction
import app.core.PredictionSubscribe
import app.core.ServiceLeadHelper
import app.core.ServicePartnerDao
import app.core.ServiceViewModel
import app.core.UnitFormatter
import app.core.WarningFactory
import app.core.getLanguageCode
import app.core.WarningMapperKt

class ServiceFragment : HomeFragment() {
    /**
     * Current vehicle from ensureCurrentVehicle; its id goes into the submitted appointment and
     * its favourite partner is the fallback code.
     */
    private var selectedService: Vehicle? = null
    /**
     * Written by bindService, updateServicePartner and onActivityResult, and read with !! when an
     * appointment is started or submitted.
     */
    private var servicePartner: ServicePartner? = null
    private lateinit var serviceViewModel: ServiceViewModel
    private lateinit var serviceLeadViewModel: PartnerSelectionViewModel
    /**
     * Set in onCreateView before updateTitle runs, then picks texts, icon, eyecatcher key and
     * which prediction event type is listed.
     */
    private var isOilService: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Global flag, separate from the per-vehicle key that requestPrediction uses to subscribe
        // only once.
        PreferenceStore.setBoolean("prediction_visited", true)

        // A missing argument gives null, and null equals "OilService" is false, so the screen
        // falls back to inspection.
        isOilService = arguments?.getString("serviceType").equals("OilService")

        updateTitle()
        return inflater.inflate(R.layout.fragment_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope means every fragment of the activity gets these same instances, which is
        // how stage, codes and partner outlive the trip to the lead screen.
        serviceViewModel = ViewModelProviders.of(activity!!)
                .get(ServiceViewModel::class.java)

        serviceLeadViewModel = ViewModelProviders.of(activity!!)
                .get(PartnerSelectionViewModel::class.java)

        // This warning later supplies the appointment type, the partner-selection filter and the
        // support-intent content.
        serviceLeadViewModel.setWarning(if (isOilService) WarningFactory.oilServiceWarning(true) else WarningFactory.serviceWarning(true))

        // Without SLI the email path is used, and it casts profileStore().value to UserProfile, so
        // the profile is loaded here in advance.
        if (!Feature.SLI.checkConditions()) {
            DataLoader.load(object : DataLoader.ResultCallbacks {
                override fun onSuccess(data: UserProfile) {
                    serviceViewModel.profileStore().setProfile(data)
                }
            }, object : DataLoader.ProgressCallbacks {})
        }
        // Preselect current car (if any)
        selectedService = ActiveVehicleManager.ensureCurrentVehicle()

        // With no current vehicle nothing is bound or requested and the layout stays as inflated.
        selectedService?.let {
            loadPrediction(it)
            bindService(it)
        }

        // Bound to viewLifecycleOwner so the observer stops once the view is destroyed.
        serviceLeadViewModel.refreshSignal.observe(viewLifecycleOwner, refreshObserver)

    }

    override fun onResume() {
        super.onResume()
        updateViewState()
    }

    private fun updateViewState() {
        // Stage 0x1c63 is set by startAppointmentFlow before opening the lead screen, and 0x31e is
        // the request code of the support intent. In both cases returning here calls popBackStack on
        // the fragment manager.
        if (serviceLeadViewModel.stage == 0x1c63 && serviceLeadViewModel.resultCode == Activity.RESULT_OK) {
            if (serviceLeadViewModel.selectedPartner != null) {
                submitServiceAppointment()
                serviceLeadViewModel.stage = 0
            }
            activity?.supportFragmentManager?.popBackStack()
        } else if (serviceLeadViewModel.requestCode == 0x31e) {
            activity?.supportFragmentManager?.popBackStack()
        }

        // Codes are cleared on every resume so that a later resume does not pop the back stack a
        // second time.
        serviceLeadViewModel.resultCode = 0
        serviceLeadViewModel.requestCode = 0
    }

    /**
     * The isAdded check matters because this runs from a network callback that can arrive after
     * the fragment has left its activity.
     */
    private fun showWarningTexts(prediction: Prediction?) {

        if (prediction == null || (!isAdded)) {
            return
        }

        val stringBuilder = StringBuilder()
        for (event in prediction.events) {

            // Oil mode keeps only events of type "32", inspection mode only "36"; with two
            // matching labels A and B the text becomes "- A\n- B".
            if ((isOilService && event.type != "32") || (!isOilService && event.type != "36")) {
                continue
            }
            for (item in event.position) {
                stringBuilder.append((if (stringBuilder.isEmpty()) "- " else "\n- ") + item.label)
            }
        }

        // Runs after updateEyecatcher, so a late prediction makes the warning views visible again
        // even where the eyecatcher had set them to GONE.
        view!!.findViewById<VWTypeFaceTextView>(R.id.warningText).text = stringBuilder.toString()
        view!!.findViewById<VWTypeFaceTextView>(R.id.warningText).visibility = (View.VISIBLE)
        view!!.findViewById<VWTypeFaceTextView>(R.id.warningHeader).visibility = (View.VISIBLE)
        view!!.findViewById<VWTypeFaceTextView>(R.id.warningInfo).setVisibility(View.VISIBLE)
    }


    private val refreshObserver: Observer<Boolean> = Observer {
        updateServicePartner()
    }


    private fun updateServicePartner() {
        // The id is looked up as a Dealer first and only otherwise in the cache, and the result
        // must be non-null for the next line.
        servicePartner = if (!Dealer.existsByKvpsid(serviceLeadViewModel.partnerId)) {
            AvaCarDatabase.getInstance().cacheDao.findServicePartner(serviceLeadViewModel.partnerId)
        } else {
            Dealer.findByKvpsid(serviceLeadViewModel.partnerId)
        }
        serviceLeadViewModel.partnerName = servicePartner!!.model
        showServicePartner(servicePartner)
    }

    /**
     * Makes warningInfo open the prediction info screen, fills the mode-specific texts, and wires
     * the partner row and the action button.
     */
    private fun bindService(vehicle: Vehicle) {

        Linkify.addLinks(view!!.findViewById<TextView>(R.id.warningInfo), Linkify.WEB_URLS)
        view!!.findViewById<VWTypeFaceTextView>(R.id.warningInfo).setOnClickListener {
            Navigation.findNavController(view!!).navigate(R.id.action_serviceDetail_to_servicePredictionInfoText)
        }

        val intervalRemaining: Int
        val drivingRemaining: Int
        val iconRes: Int
        val header: String
        val subheader: String
        val key: String

        if (isOilService) {
            // Breaks the formatted text after each "/ ", e.g. "x / y" becomes "x /" and "y" on two
            // lines.
            subheader = context?.let { UnitFormatter.maintenanceText(it, vehicle).replace("/ ", "/\n") }.toString()
            intervalRemaining = vehicle.oilChangeRemaining.toInt()
            drivingRemaining = vehicle.oilChangeDistanceLeft.toInt()
            iconRes = R.drawable.myvw_oilservice
            header = getString(R.string.to_next_oil_service)
            key = "show_eyecatcher_oilservice"
        } else {
            subheader = context?.let { UnitFormatter.serviceIntervalText(it, vehicle).replace("/ ", "/\n") }.toString()
            intervalRemaining = vehicle.remainingServiceTime
            drivingRemaining = vehicle.remainingServiceDistance
            iconRes = R.drawable.myvw_generalinspection
            header = getString(R.string.to_next_inspection_service)
            key = "show_eyecatcher_inspectionservice"
        }
        updateEyecatcher(intervalRemaining, drivingRemaining, iconRes, key, header, subheader)
        // A partner that is already set, for example from an earlier selection, is kept; otherwise
        // the vehicle's favourite is read from the cache.
        if (servicePartner == null) {
            servicePartner = AvaCarDatabase.getInstance().cacheDao.findServicePartner(vehicle.favouriteServicePartnerId!!)
        }
        showServicePartner(servicePartner)

        view!!.findViewById<LayoutViewInfoRow>(R.id.service_partner).setTitleTextColor(R.color.black_000)
        view!!.findViewById<LayoutViewInfoRow>(R.id.service_partner).setOnRowClickListener(::startPartnerSelection)
        view!!.findViewById<VWTypeFaceButton>(R.id.actionButton).setOnClickListener { startAppointmentFlow() }

    }

    private fun updateTitle() {
        if (isOilService) {
            activity?.setTitle(getString(R.string.service_oil))
        } else {
            activity?.setTitle(getString(R.string.appointment_reason_inspection))
        }
    }

    /**
     * A null partner sets the row description to null.
     */
    private fun showServicePartner(myServicePartner: ServicePartner?) {
        view?.findViewById<LayoutViewInfoRow>(R.id.service_partner)?.setDescriptionText(myServicePartner?.model)
    }

    /**
     * Builds the reporting record from vehicle id, warning-derived type, the note in option5,
     * timestamp 0, lead id and partner code; the name is filled only if ServicePartnerDao finds
     * the code.
     */
    private fun submitServiceAppointment() {
        val appointment = ServiceAppointment()

        appointment.setVehicle(selectedService?.id!!)
        appointment.setAppointmentType(serviceLeadViewModel.warning?.let { WarningMapperKt.toAppointmentType(it) })
        appointment.setMeno(view!!.findViewById<VWTypeFaceEditText>(R.id.option5).text.toString())
        appointment.setSentTimestamp(0L)
        serviceLeadViewModel.leadId
        appointment.setLeadId(serviceLeadViewModel.leadId!!)

        servicePartner?.code
        appointment.setKvpsid(servicePartner?.code!!)
        ServicePartnerDao.getInstance().findServicePartner(appointment.kvpsid)?.let {
            appointment.setName(it.model)
        }

        AppointmentRepository.getInstance().insertReporting(appointment)
    }

    /**
     * The View parameter lets this be passed as the row's click-listener reference.
     */
    private fun startPartnerSelection(view: View?) {
        PartnerLimits.startPartnerSelection(activity, this@ServiceFragment, serviceLeadViewModel.warning, SERVICE_PARTNER_SELECTION, true)
    }

    private fun startAppointmentFlow() {
        // The note is stored on the warning before either branch, so both the support intent and
        // the lead screen receive it.
        serviceLeadViewModel.warning?.info = view!!.findViewById<VWTypeFaceEditText>(R.id.option5).text.toString()
        if (!Feature.SLI.checkConditions()) {
            if (!EmailHelper.hasEmailClient()) {
                EmailHelper.createNoEmailDialog(context!!).show()
            } else {
                val intent = ServiceLeadHelper.createSupportIntent(activity!!, serviceLeadViewModel.warning!!, serviceViewModel.profileStore().value as UserProfile)
                startActivityForResult(intent, 0x31e)
            }
        } else {
            // When the partner is not allowed, the click does nothing.
            if (PartnerLimits.isPartnerAllowed(context)) {
                serviceLeadViewModel.partnerId = servicePartner!!.code
                serviceLeadViewModel.partnerName = servicePartner!!.model
                // This stage value is what updateViewState looks for once the lead screen returns.
                serviceLeadViewModel.stage = 0x1c63
                Navigation.findNavController(view!!).navigate(R.id.services_prediction_lead)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SERVICE_PARTNER_SELECTION && resultCode == Activity.RESULT_OK) {
            // With no extra in the result, the vehicle's favourite partner code is used.
            val partnerCode = data?.getStringExtra("CHOSEN_SERVICE_PARTNER") ?: selectedService?.favouriteServicePartnerId!!

            servicePartner = if (!Dealer.existsByKvpsid(partnerCode)) {
                AvaCarDatabase.getInstance().cacheDao.findServicePartner(partnerCode)

            } else {
                Dealer.findByKvpsid(partnerCode)
            }
            serviceLeadViewModel.partnerId = servicePartner?.code
            showServicePartner(servicePartner)
        }
    }

    /**
     * Chain: subscribe once per vehicle, then sendPrediction, pause the callback's thread 2500 ms,
     * fetch by VIN and language, and show the warnings; any failure ends the chain silently.
     */
    private fun loadPrediction(vehicle: Vehicle) {
        val languageCode = getLanguageCode()
        val vin = vehicle.vin!!

        requestPrediction(vehicle) {
            PredictionWifiJobService.sendPrediction {
                if (it.isSuccess) {
                    Thread.sleep(2500)
                    AvaCarApp.getInstance().serviceManager.fetchPrediction(vin, languageCode) {
                        if (it.isSuccess) {
                            showWarningTexts(it.body())
                        }
                    }
                }
            }
        }
    }

    /**
     * onDone runs exactly once in every branch; the visited flag is stored only on success, so a
     * failed subscription is tried again on the next visit.
     */
    private fun requestPrediction(vehicle: Vehicle, onDone: () -> Unit) {
        if (!PreferenceStore.getBooleanValue("prediction_visited" + vehicle.id, false)) {
            val languageCode = AvaCarApp.getChosenLanguage().localeTag
            // The subscription uses the app's chosen language tag, while loadPrediction fetches
            // with getLanguageCode.
            val subscribe = PredictionSubscribe(System.currentTimeMillis(), languageCode, vehicle.vin!!)
            AvaCarApp.getInstance().serviceManager.subscribePrediction(subscribe) {
                if (it.isSuccess) {
                    PreferenceStore.setBoolean("prediction_visited" + vehicle.id, true)
                }
                onDone()
            }
        } else {
            onDone()
        }
    }

    /**
     * Sets header and due text, then shows the icon or hides it together with the warning block.
     */
    private fun updateEyecatcher(
            intervalRemaining: Int,
            drivingRemaining: Int,
            drawable: Int,
            remindKey: String,
            header: String,
            subheader: String) {

        view!!.findViewById<VWTypeFaceTextView>(R.id.subheader).text = header
        view!!.findViewById<VWTypeFaceTextView>(R.id.dueText).text = subheader

        // Both limits are strict: 45 and 2000 hide the eyecatcher, while 45 and 1500, or 30 and
        // 2000, show it.
        if ((intervalRemaining > 30) && (drivingRemaining > 1500)) { // hide eyecatcher if both values are high enough and let text look clean
            view!!.findViewById<ImageView>(R.id.image).setVisibility(View.INVISIBLE)
            view!!.findViewById<VWTypeFaceTextView>(R.id.warningText).visibility = (View.GONE)
            view!!.findViewById<VWTypeFaceTextView>(R.id.warningHeader).setVisibility(View.GONE)
            view!!.findViewById<VWTypeFaceTextView>(R.id.warningInfo).visibility = (View.GONE)
        } else {
            view!!.findViewById<ImageView>(R.id.image).setVisibility(View.VISIBLE)
            view!!.findViewById<ImageView>(R.id.image).setImageResource(drawable)
        }
        // The mode's eyecatcher reminder key is cleared on every bind, whichever branch ran.
        PreferenceStore.setBoolean(remindKey, false)
    }

    companion object {
        /**
         * Request code passed to partner selection and matched in onActivityResult.
         */
        private const val SERVICE_PARTNER_SELECTION = 4
    }

}

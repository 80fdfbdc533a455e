/*
 * Lets the user choose a from date, a to date and a trip type, then export or delete the inactive
 * trips of the current vehicle in that range. Date fields open a DatePickerDialog through onClick,
 * and TextWatchers re-validate them on every edit; the dropdown stores the chosen position in
 * typeTripPositionSelected. Both buttons run the same three validations, then show a confirm
 * dialog. Only inside its positive callback does getTripsForSelection query the database and pass
 * the list to an export or delete task on the app executor. The view getters are reached only from
 * onViewCreated, listeners and onClick, which run once the view exists.
 */
package de.daldazo.weconnect.ui.trips

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.ManageTripsActivity.TripExportType as TripExportMode
import de.daldazo.vwconnect.R
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import app.core.ActiveVehicleManager
import app.core.DateUtils
import app.core.AlertHelper
import app.core.TripPdfExporter
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.TextFieldHelper
import app.core.TripDeleteTask
import app.core.TripExportTask
import app.core.TripTypeDropdowns
import app.core.SharedTripViewModel

class ManageTripsFragment : HomeFragment(R.layout.fragment_manage_trips), View.OnClickListener {
    /**
     * Scoped to the activity, so a flag set here after a delete is seen by other fragments sharing
     * that activity.
     */
    private val viewModel: SharedTripViewModel by activityViewModels()
    private val tag = ManageTripsFragment::class.java.simpleName
    /**
     * -1 means no trip type has been chosen yet; validateTripType rejects it. Once set, it is used
     * directly as an index into TripExportMode.values().
     */
    private var typeTripPositionSelected = -1

    /**
     * These getters call requireView().findViewById on every access instead of caching the view,
     * so they throw IllegalStateException if used while the fragment has no view.
     */
    private val exportFromDate get() = requireView().findViewById<TextInputEditText>(R.id.exportFromDate)
    private val exportToDate get() = requireView().findViewById<TextInputEditText>(R.id.exportToDate)
    private val exportFromDateLayout get() = requireView().findViewById<TextInputLayout>(R.id.exportFromDateLayout)
    private val exportToDateLayout get() = requireView().findViewById<TextInputLayout>(R.id.exportToDateLayout)
    private val exportTypeLayout get() = requireView().findViewById<TextInputLayout>(R.id.exportTypeLayout)
    private val export_type get() = requireView().findViewById<AutoCompleteTextView>(R.id.export_type)
    private val bt_export_trip get() = requireView().findViewById<View>(R.id.bt_export_trip)
    private val bt_delete_trip get() = requireView().findViewById<View>(R.id.bt_delete_trip)

    /**
     * Maps the export mode to the trip type filter passed to queryInactiveTrips. ALL yields null,
     * and so does any mode not listed here.
     */
    private fun toTripType(exportMode: TripExportMode): Trip.TripType? = when {
        exportMode == TripExportMode.ALL -> null
        exportMode == TripExportMode.BUSINESS -> Trip.TripType.BUSINESS
        exportMode == TripExportMode.PRIVATE -> Trip.TripType.PRIVATE
        exportMode == TripExportMode.WORK_TRIPS -> Trip.TripType.TRIP_TO_WORK
        exportMode == TripExportMode.CUSTOM_ONE -> Trip.TripType.CUSTOM_ONE
        exportMode == TripExportMode.CUSTOM_TWO -> Trip.TripType.CUSTOM_TWO
        else -> null
    }

    /**
     * When the type is valid, the hint is set back to the label with its mandatory star and the
     * mandatory error is cleared. The result is returned rather than short-circuited, so callers
     * can show every field's error at once.
     */
    private fun validateTripType(tripTypeTil: TextInputLayout): Boolean {
        var isValid = true
        if (typeTripPositionSelected == -1) {
            TextFieldHelper.INSTANCE.setMandatoryError(tripTypeTil, true)
            isValid = false
        } else {
            TextFieldHelper.INSTANCE.setHintSafe(tripTypeTil, resources.getString(R.string.trip_type) + "*")
            TextFieldHelper.INSTANCE.setMandatoryError(tripTypeTil, false)
        }
        return isValid
    }

    /**
     * A blank field gets the mandatory error. Otherwise the text is parsed only to test it: a
     * ParseException marks the date invalid, and a successful parse clears that error.
     */
    private fun validateDate(til: TextInputLayout, tiet: TextInputEditText): Boolean {
        var isValid = true
        if (tiet.text.isNullOrBlank()) {
            TextFieldHelper.INSTANCE.setMandatoryError(til, true)
            isValid = false
        } else {
            try {
                DateUtils.parseDateOrNow(tiet.text.toString())
                TextFieldHelper.INSTANCE.setInvalidDateError(til, false)
            } catch (e: ParseException) {
                TextFieldHelper.INSTANCE.setInvalidDateError(til, true)
                isValid = false
            }
        }
        return isValid
    }

    /**
     * Returns null when either date fails to parse; that null reaches the export or delete task
     * unchanged.
     */
    private fun getTripsForSelection(): List<Trip>? {
        val startDate: Long
        val endDate: Long

        try {
            val cal = Calendar.getInstance()
            cal.time = DateUtils.parseDateOrNow(exportFromDate.text.toString())
            // The start is pulled back to 00:00:00 and the end pushed to 23:59:59. A range whose
            // from and to fields hold the same day therefore covers that whole day, not a
            // zero-length instant.
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            startDate = cal.timeInMillis
            cal.time = DateUtils.parseDateOrNow(exportToDate.text.toString())
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            endDate = cal.timeInMillis
        } catch (e: ParseException) {
            VwcLogger.logThrowable(e)
            return null
        }
        // Callers run this only after validateTripType has passed, so the index is not -1 here.
        val tripType = toTripType(TripExportMode.values()[typeTripPositionSelected])

        // Filters on the vehicle that ActiveVehicleManager ensures is current at the moment of the
        // call, not at the moment the fields were filled in.
        return AvaCarDatabase.getInstance()
            .getAssetDao()
            .queryInactiveTrips(startDate, endDate,
                ActiveVehicleManager.ensureCurrentVehicle().id,tripType)
    }

    private fun setupDateFields() {
        TextFieldHelper.INSTANCE.setHintSafe(exportFromDateLayout, " ")
        // Every edit, including the setText done by the date picker, re-runs validateDate, so the
        // error state follows the field text.
        exportFromDate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateDate(exportFromDateLayout,
                    exportFromDate)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The star marks the field as mandatory, matching the error that validateDate shows when
        // the field is blank.
        exportFromDate.hint = resources.getString(R.string.from_date) + "*"
        exportFromDate.setOnClickListener(this)
        // Taps on the surrounding layout are routed to the same picker as taps on the field
        // itself.
        exportFromDateLayout.setOnClickListener {
            onClick(exportFromDate)
        }
        TextFieldHelper.INSTANCE.setHintSafe(exportToDateLayout, " ")
        exportToDate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateDate(exportToDateLayout,
                    exportToDate)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        exportToDate.hint = resources.getString(R.string.to_date) + "*"
        exportToDate.setOnClickListener(this)
        exportToDateLayout.setOnClickListener {
            onClick(exportToDate)
        }

        // Setup trip type dropdown
        val context: Context? = context
        context?.let {
            val dropdown = export_type
            dropdown.setAdapter(TripTypeDropdowns.createTripTypeAdapter(it, 1))
        }
        TripTypeDropdowns.enableDropDownOnClick(export_type)
        // The stored position must line up with TripExportMode.values(), because both button
        // handlers index that array with it.
        TripTypeDropdowns.setOnTripTypeSelected(export_type) { _, position ->
            typeTripPositionSelected = position
            validateTripType(exportTypeLayout)
        }
        TripTypeDropdowns.setTripTypeHint(export_type, exportTypeLayout, resources)
        export_type.setSelection(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupDateFields()

        // All three validations are stored before the check, so each field's error is shown even
        // when an earlier one already failed.
        bt_export_trip.setOnClickListener {
            // Check Mandatory field
            val isValidFromToDate = validateDate(exportFromDateLayout,
                exportFromDate)
            val isValidToDate = validateDate(exportToDateLayout,
                exportToDate)
            val isValidTripType: Boolean = validateTripType(exportTypeLayout)

            //Check error date
            if (isValidFromToDate && isValidToDate && isValidTripType) {

                // The format string receives the raw field texts as its first and second
                // arguments.
                val message = String.format(
                    getString(R.string.export_from_to_question),
                    exportFromDate.text,
                    exportToDate.text
                )
                // The dropdown position is the ordinal of the export mode, so the adapter order
                // must match the enum declaration order.
                val mode: TripExportMode = TripExportMode.values()[typeTripPositionSelected]
                VwcLogger.debug(tag, "Export mode: " + mode + " string: " + mode.getLabel(activity))

                // Show dialog confirm
                AlertHelper.showConfirmDialog(activity, message,
                    getString(R.string.export_trip_title),
                    getString(R.string.yes),
                    getString(R.string.cancel),
                    { dialogInterface, i ->
                        val request = TripPdfExporter(mode)
                        // Trips are queried only after the user confirms, on the calling thread,
                        // so the selection uses the field values current at confirmation time.
                        TripExportTask(request, getTripsForSelection(), activity)
                            .executeOnExecutor(AvaCarApp.getInstance().executor, request)
                        }, null)
            }
        }

        // Runs the same validation and confirm sequence as export, but hands the trips to
        // TripDeleteTask.
        bt_delete_trip.setOnClickListener {
            // Check Mandatory field dates
            val isValidFromToDate = validateDate(exportFromDateLayout,
                exportFromDate)
            val isValidToDate = validateDate(exportToDateLayout,
                exportToDate)
            val isValidTripType: Boolean = validateTripType(exportTypeLayout)

            //Check error date
            if (isValidFromToDate && isValidToDate && isValidTripType) {
                val message = String.format(
                    getString(R.string.delete_from_to_question),
                    exportFromDate.text,
                    exportToDate.text
                )
                AlertHelper.showConfirmDialog(activity, message,
                    getString(R.string.remove_trip_title),
                    getString(R.string.yes),
                    getString(R.string.cancel), { dialogInterface, i ->
                        TripDeleteTask((getTripsForSelection()), activity, object : TripDeleteTask.TripDeleteCallback {
                            // Switching the shared view model back to year filtering lets other
                            // screens refresh their list after the delete.
                            override fun onTripsDeleted() {
                                viewModel.isFilterByYear = true
                            }
                        })
                            .executeOnExecutor(AvaCarApp.getInstance().executor)
                    }, null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the screen title from a fixed key each time the fragment resumes.
        onTitleChanged("ManageTripsScreen")
    }

    /**
     * Used only for picker bounds, so a parse failure is logged and falls back to the current time
     * instead of aborting the dialog.
     */
    private fun parseMillisOrNow(source: String): Long = try {
        DateUtils.parseDateOrNow(source).time
    } catch (e: ParseException) {
        VwcLogger.logThrowable(e)
        System.currentTimeMillis()
    }

    /**
     * The picker opens on today unless the tapped field already holds a date, in which case it
     * opens on that date. Views that are neither date field nor its layout return without showing
     * anything.
     */
    override fun onClick(view: View) {
        val cal = Calendar.getInstance()
        var year = cal[Calendar.YEAR]
        var month = cal[Calendar.MONTH]
        var day = cal[Calendar.DAY_OF_MONTH]
        context?.let { ctx ->
            try {
                var datePickerDialog: DatePickerDialog? = null
                // Opening the picker sets the real hint at once, and the cancel listener clears it
                // again if no date was chosen.
                if (view == exportFromDate
                    || view == exportFromDateLayout
                ) {
                    TextFieldHelper.INSTANCE.setHintSafe(exportFromDateLayout,
                        resources.getString(R.string.from_date) + "*"
                    )
                    if (!exportFromDate.text.isNullOrBlank()) {
                        val date: Date =
                            DateUtils.parseDateOrNow(exportFromDate.text.toString())
                        year = DateUtils.yearOf(date.time)
                        // The value is reduced by one because DatePickerDialog expects a
                        // zero-based month.
                        month = DateUtils.yearTwoDigits(date.time) - 1
                        day = DateUtils.dayOfMonth(date.time)
                    }
                    // DatePickerDialog reports a zero-based month, which is passed to dateToMillis
                    // as is. Writing the formatted date into the field fires the TextWatcher,
                    // which validates it.
                    val onDateSetListener = DatePickerDialog.OnDateSetListener { _, _year, _month, dayOfMonth ->
                        val millis = DateUtils.dateToMillis(_year, _month, dayOfMonth, 0, 0, 0)
                        exportFromDate.setText(DateUtils.formatDateCompactMillis(millis))
                    }
                    datePickerDialog = DatePickerDialog(ctx, onDateSetListener, year, month, day)
                    // The from date cannot be later than the current to date. If the to field
                    // fails to parse, the bound falls back to now.
                    datePickerDialog.datePicker.maxDate = parseMillisOrNow(exportToDate.text.toString())

                    // Restore the empty hint when the dialog is cancelled without a date
                    datePickerDialog.setOnCancelListener {
                        if (exportFromDate.text.isNullOrBlank()) {
                            val tilFromData: TextInputLayout = exportFromDateLayout
                            TextFieldHelper.INSTANCE.setHintSafe(tilFromData, " ")
                        }
                    }
                } else if (view == exportToDate
                    || view == exportToDateLayout
                ) {
                    TextFieldHelper.INSTANCE.setHintSafe(exportToDateLayout,
                        resources.getString(R.string.to_date) + "*"
                    )
                    if (!exportToDate.text.isNullOrBlank()) {
                        val date: Date =
                            DateUtils.parseDateOrNow(exportToDate.text.toString())
                        year = DateUtils.yearOf(date.time)
                        month = DateUtils.yearTwoDigits(date.time) - 1
                        day = DateUtils.dayOfMonth(date.time)
                    }
                    val onDateSetListener = DatePickerDialog.OnDateSetListener { _, _year, _month, dayOfMonth ->
                        val millis = DateUtils.dateToMillis(_year, _month, dayOfMonth, 0, 0, 0)
                        exportToDate.setText(DateUtils.formatDateCompactMillis(millis))
                    }
                    datePickerDialog = DatePickerDialog(ctx, onDateSetListener, year, month, day)
                    // The to date's lower bound is built from the from date's year, month and
                    // day. It is then formatted and parsed back through
                    // parseMillisOrNow.
                    val minDay = DateUtils.dayOfMonthAfter(DateUtils.parseDateOrNow(exportFromDate.text.toString()).time, 0)
                    val minYear = DateUtils.yearOf(DateUtils.parseDateOrNow(exportFromDate.text.toString()).time)

                    // Earliest selectable day: the from date itself
                    val minDateTemp = DateUtils.formatDateCompactMillis(
                        DateUtils.dateToMillis(
                            minYear,
                            DateUtils.yearTwoDigits(DateUtils.parseDateOrNow(exportFromDate.text.toString()).time) - 1,
                            minDay,
                            0,
                            0,
                            0
                        )
                    )
                    datePickerDialog.datePicker.minDate = parseMillisOrNow(minDateTemp)
                    // The to date cannot be later than today. Today's time is formatted and parsed
                    // through the same path as the minimum bound.
                    datePickerDialog.datePicker.maxDate = parseMillisOrNow( DateUtils.formatDateCompactMillis(cal.timeInMillis))

                    // Restore the empty hint when the dialog is cancelled without a date
                    datePickerDialog.setOnCancelListener {
                        if (exportToDate.text.isNullOrBlank()) {
                            val tilToData: TextInputLayout = exportToDateLayout
                            TextFieldHelper.INSTANCE.setHintSafe(tilToData, " ")
                        }
                    }
                } else {
                    // Leaving here skips show(), so no dialog is created for other views.
                    return
                }
                datePickerDialog.show()
            } catch (e: ParseException) {
                // A field that fails to parse while the dialog is being set up is logged, and no
                // picker is shown.
                VwcLogger.logThrowable(e)
            }
        }
    }
}

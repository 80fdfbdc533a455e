/*
 * Shows one stored tire for editing and writes the edits back when the screen pauses or when
 * isActive is called. onViewCreated loads the tire by the "tireId" argument and seeds
 * appointmentTime, dotDate and selectedAppointment, onResume reloads it and fills the views, and
 * focus handlers reformat the mileage and DOT fields while they are edited. A date picker followed
 * by a time picker sets the appointment, and choosing a reminder interval schedules the
 * notification through scheduleAppointment. saveTire copies the field state into the tire and
 * saves it with a flag telling whether anything differs from the stored values.
 */
package de.daldazo.weconnect.ui.tires

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.NotificationReceiver
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.tires.TireDetailActivity
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.ClickHandler
import app.core.DateUtils
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.ReminderDialogs
import app.core.ReminderDialogs.ReminderInterval
import app.core.UnitFormatter
import java.lang.System.currentTimeMillis

class TireDetailFragment : HomeFragment(R.layout.fragment_tire_detail), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * The log tag is taken from TireDetailActivity, not from this fragment.
     */
    private val logTag = TireDetailActivity::class.java.simpleName
    /**
     * Null after onResume when findById returns nothing; onPause and isActive then skip saving,
     * and most other methods assume it is non-null.
     */
    private var tire: Tire? = null
    /**
     * Epoch milliseconds of the tire change appointment; only values later than now are accepted
     * from the pickers.
     */
    private var appointmentTime: Long = 0
    private var selectedAppointment: ReminderInterval? = null
    /**
     * Manufacturing date in milliseconds; set to -1 when the DOT field is left empty or not four
     * characters long.
     */
    private var dotDate: Long = 0
    /**
     * Passed unchanged to ClickHandler from the service type dialog.
     */
    private val requestCode = 4711
    private val tireIdArgument = "tireId"
    private var tireRowId:Long = 0
    /**
     * Needs tire to be non-null. The header subtext rounds the display-unit mileage half-even to
     * zero decimals, for example 12345.6 becomes 12346, and appends miles or km depending on
     * UnitFormatter.isUnitedKingdom.
     */
    private fun bindTireDetails() {
        val tire = tire!!
        val iconId = when(tire.tireType) {
            Tire.TireType.WINTER -> R.drawable.tyres_winter_normal
            Tire.TireType.SUMMER -> R.drawable.tyres_summer_normal
            Tire.TireType.All_SEASON -> R.drawable.tyres_year_normal
            Tire.TireType.NORDICS -> R.drawable.tyres_nordics_normal
            else -> R.drawable.myvw_tyres
        }
        requireView().findViewById<LayoutViewCardHeader>(R.id.tire_detail_layout_viewCard_headerInfo).setIconLogo(iconId)
        if(AvaCarApp.isLegacyMode() && AvaCarApp.getChosenCountry() == Country.Brazil) {
            requireView().findViewById<LayoutViewCardHeader>(R.id.tire_detail_layout_viewCard_headerInfo).setTitleText(R.string.title_section_tires)
        } else {
        requireView().findViewById<LayoutViewCardHeader>(R.id.tire_detail_layout_viewCard_headerInfo).setTitleText(tire.getTireType().nameId)
        }
        val mileage = UnitFormatter.kilometersToDisplayUnit(tire.getMileage())
        requireView().findViewById<LayoutViewCardHeader>(R.id.tire_detail_layout_viewCard_headerInfo).setSubText(UnitFormatter.formatHalfEven(mileage,0)+ ' '+ getString(if(UnitFormatter.isUnitedKingdom()) R.string.miles else R.string.km))
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturer).setText(tire.getManufacturer())
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setText(UnitFormatter.formatInteger(UnitFormatter.kilometersToDisplayUnit(tire.getMileage()).toInt()).toString())
        // Both 0 and the -1 written by onDotFocusChanged count as no date and leave the field
        // blank.
        if(tire.getManufacturingDate() > 0L) {
            val formatedDot = formatDotDate(tire.getManufacturingDate())

            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setText(formatedDot)
        } else {
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setText("")
        }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_label).setText(tire.getLabel())
        // A change date that is already past is shown as blank.
        if(tire.getTireChangeDate() > currentTimeMillis()) {
            requireView().findViewById<LayoutViewTextInfoImage>(R.id.tire_detail_layoutViewInfoImage_appointmentDate).setText(DateUtils.formatDateTimeCompactLocalized(tire.getTireChangeDate()))
        } else {
            requireView().findViewById<LayoutViewTextInfoImage>(R.id.tire_detail_layoutViewInfoImage_appointmentDate).setText("")
        }
        val selectedInterval = selectedAppointment
        // The interval label is shown only while its reminder time still lies ahead: an
        // appointment at T with an interval worth one day needs T minus one day to be later than
        // now.
        if(selectedInterval != null && appointmentTime - selectedInterval.getValue() > currentTimeMillis()) {
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setText(selectedInterval.getLabel(activity))
        } else {
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setText("")
        }

    }

    private fun dismissMileageInfoDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    private fun dismissDotInfoDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * The date picker opens on today and cannot go earlier; its result arrives in onDateSet
     * because this fragment is the listener.
     */
    private fun onAppointmentDateClick(v: View) {
        val currentTime = currentTimeMillis()
        val dateFields = DateUtils.dateFields(currentTime)
        if(activity != null){
            val datePicker = DatePickerDialog(activity!!, this, dateFields[0], dateFields[1], dateFields[2])
            datePicker.getDatePicker().setMinDate(currentTime)
            datePicker.show()
        }


    }

    private fun onServiceTypeButtonClick(v: View) {
        showServiceTypeDialog()
    }

    private fun onDotInfoIconClick(v: View) {
        showDotInfoDialog()
    }

    /**
     * On gaining focus, leading zeros, dots, commas and whitespace are stripped so raw digits can
     * be edited, for example "0012.345" becomes "12345". On losing focus, 4 to 9 characters are
     * reformatted, 10 or more are cut to their first nine before reformatting, and shorter text is
     * left as it is.
     */
    private fun onMileageFocusChanged(v: View, hasFocus: Boolean) {
        var text = requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).getText().toString()
        if(hasFocus) {
            text = Regex("^0*").replaceFirst(text, "")
            text = text.replace(".", "")
            text = text.replace(",", "")
            text = Regex("\\s+").replace(text, "")
            text = text.trim()
        } else {
            if(text.length > 3 && text.length < 10) {
                val number = Integer.parseInt(text)
                text = UnitFormatter.formatInteger(number).toString()
            } else if(text.length >= 10) {
                text = text.substring(0, 9)
                val number = Integer.parseInt(text)
                text = UnitFormatter.formatInteger(number).toString()

            }
        }
        // The input type is switched to text, the field is cleared and the string is appended, and
        // then number input is restored.
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setText("")
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).getEditText().append(text)
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * On gaining focus, any parenthesised part is removed from text longer than four characters,
     * leaving the code that formatDotDate put in front. On losing focus, anything but exactly four
     * characters resets dotDate to -1.
     */
    private fun onDotFocusChanged(v: View, hasFocus: Boolean) {
        var text = requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).getText().toString()
        if(hasFocus) {
            if(text != "") {
                if(text.length > 4)
                    text = Regex("\\([0-9a-zA-Z ]+\\)").replaceFirst(text, "")
            }
        } else {
            if(text == "" || text.length != 4) {
                dotDate = -1L
                text = ""
            } else {
                // DOT code: two digits week followed by two digits year
                var subText = text.substring(2)
                // For "2319", year becomes 19 + 2000 = 2019 and week becomes 23, so dotDate is the
                // start of week 23 of 2019 as given by DateUtils.weekStartMillis.
                val year = Integer.parseInt(subText) + 2000
                subText = text.substring(0, 2)
                val week = Integer.parseInt(subText)
                dotDate = DateUtils.weekStartMillis(year, week)
                text = formatDotDate(dotDate)
            }
        }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setText("")
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).getEditText().append(text.trim { it <= ' ' })
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * A reminder can only be picked once a future appointment time exists; otherwise only a toast
     * is shown.
     */
    private fun onAppointmentClick(v: View) {
        if(appointmentTime > currentTimeMillis()) {
            val intervals = listOf(*ReminderInterval.values())
            ReminderDialogs.showReminderDialog(
                activity,
                getString(R.string.choose_tire_change_choose_time),
                intervals
            ) {
                reminderInterval: ReminderInterval? ->
                onAppointmentSelected(
                    reminderInterval
                )
            }
        } else {
            Toast.makeText(activity, R.string.tire_remember_info_no_appointment, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The dialog is kept in serviceTypeDialog so that onPause can dismiss it. The two list entries
     * and the tire type go to ClickHandler, which handles the selection.
     */
    private fun showServiceTypeDialog() {
        val dialogBuilder = DialogBuilder(requireActivity())
        dialogBuilder.setIcon(R.drawable.myvw_tyres)
        val title = getString(R.string.tires_chose_service_type)
        dialogBuilder.setTitle(title)
        val cancel = getString(R.string.cancel)
        dialogBuilder.setNegativeButton(cancel, null)
        if(activity != null) {
            val adapter: ArrayAdapter<String> = ArrayAdapter(activity!!, R.layout.item_list_text_view)
            adapter.add(getString(R.string.tires_change_title_change))
            adapter.add(getString(R.string.tires_change_title_new))
            dialogBuilder.setAdapter(adapter, ClickHandler(activity, view, adapter,tire!!.tireType, requestCode))
            serviceTypeDialog = dialogBuilder.show()
        }
    }
    /**
     * Shows a static information layout for the DOT field that closes on OK or on cancel.
     */
    private fun showDotInfoDialog() {
        val inflater = LayoutInflater.from(activity)
        val scrollView = inflater.inflate(R.layout.fragment_tire_info_dialog_d6, null)
        val dotDialogBuilder = DialogBuilder(requireActivity())
        dotDialogBuilder.attachView(scrollView, false)
                                .setFullScreen(false)
                                .setPositiveButton(R.string.OK) { di, i -> dismissDotInfoDialog(di, i) }
                                .setCancelable(true)
        dotDialogBuilder.show()
    }

    private var serviceTypeDialog: AlertDialog? = null

    /**
     * Same pattern as showDotInfoDialog, using the mileage information layout.
     */
    private fun showMileageInfoDialog() {
        val inflater = LayoutInflater.from(activity)
        val mileageInfoView = inflater.inflate(R.layout.fragment_tire_mileage_info_dialog_d6, null)
        val mileageInfoBuilder = DialogBuilder(requireActivity())
        mileageInfoBuilder.attachView(mileageInfoView, false)
                                .setFullScreen(false)
                                .setPositiveButton(R.string.OK) { di, i -> dismissMileageInfoDialog(di, i) }
                                .setCancelable(true)
        mileageInfoBuilder.show()
    }


    /**
     * Must run after the view exists, because every lookup goes through requireView.
     */
    private fun setupListeners() {
        requireView().findViewById<VWTypeFaceButton>(R.id.tire_detail_sendServiceTicketButton).setOnClickListener { v -> onServiceTypeButtonClick(v) }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setMiniiconClickListener { v -> onMileageIconClick(v) }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).setMiniiconClickListener { v -> onDotInfoIconClick(v) }
        requireView().findViewById<LayoutViewTextInfoImage>(R.id.tire_detail_layoutViewInfoImage_appointmentDate).setOnClickListener { v -> onAppointmentDateClick(v) }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setOnClickListener { v -> onAppointmentClick(v) }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).getEditText().setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            onMileageFocusChanged(v, hasFocus)
        }
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturingDate).getEditText().setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            onDotFocusChanged(v, hasFocus)
        }
    }

    /**
     * The chosen interval is stored even when its reminder time has already passed. Only a
     * reminder time still in the future shows the label and triggers scheduleAppointment.
     */
    private fun onAppointmentSelected(reminderInterval: ReminderInterval?) {
        selectedAppointment = reminderInterval
        // remindTime is the appointment minus the interval length, so the reminder comes that long
        // before the change date.
        val remindTime = appointmentTime - reminderInterval!!.getValue()
        val currentTime = currentTimeMillis()
        if(remindTime > currentTime) {
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setText(reminderInterval.getLabel(activity))
            scheduleAppointment()
        } else {
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setText("")
            Toast.makeText(activity, R.string.tire_remember_info_in_past, Toast.LENGTH_LONG).show()
        }
    }

    private fun onMileageIconClick(v: View) {
        showMileageInfoDialog()
    }

    /**
     * Needs both tire and selectedAppointment to be non-null. Writes the reminder interval and
     * change date into the tire and stores it through carDao.updateAll. It then clears
     * isHideTireCard and isTireContacted on the current vehicle and stores the vehicle, resets the
     * mileage preference flag, and asks NotificationReceiver to schedule the tire change.
     */
    private fun scheduleAppointment() {
        val tire = tire!!
        tire.setReminderForPush(selectedAppointment!!.getValue())
        tire.setTireChangeDate(appointmentTime)
        val db = AvaCarDatabase.getInstance()
        db.carDao.updateAll(listOf(tire))
        val car = ActiveVehicleManager.ensureCurrentVehicle()
        car.isHideTireCard = false
        car.isTireContacted = false
        db.getNotificationDao().updateVehicle(car)
        PreferenceStore.setBoolean("TIRE_MILEAGE_PREFERENCES_KEY", false)
        NotificationReceiver.scheduleTireChange(activity)
    }

    /**
     * Builds a week-plus-two-digit-year code and the age since that date. For example, week 23 of
     * 2019 gives "2319" as the first format argument. The plural word is used only for counts
     * above 1, so 0 and 1 both take the singular.
     */
    fun formatDotDate(dotDate: Long): String {
        val yearsAndMonthsSince = DateUtils.getYearsAndMonthsSince(dotDate)
        val mDotDate : Long = dotDate
        val week = DateUtils.weekOfYearString(mDotDate)
        var yearString = DateUtils.formatYear(mDotDate)
        // Only the last two digits of the year are kept, for example "2019" becomes "19".
        yearString = yearString.substring(2)
        val weekAndYear = week + yearString
        val age = String.format(getString(R.string.tires_dot_date_format), weekAndYear, yearsAndMonthsSince[0], getString(if(yearsAndMonthsSince[0] > 1) R.string.years else R.string.year), yearsAndMonthsSince[1], getString(if(yearsAndMonthsSince[1] > 1) R.string.months else R.string.month))

        return age
    }

    private var pickedYear = 0
    private var pickedMonth = 0
    private var pickedDay = 0

    override
    /**
     * Holds the picked date until the time is chosen, then opens a 24-hour time picker set to
     * 00:00 whose result comes back in onTimeSet.
     */
    fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        pickedYear = year
        pickedMonth = month
        pickedDay = dayOfMonth
        val timePicker = TimePickerDialog(activity, this, 0, 0, true)
        timePicker.show()
    }
    override
    fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Combines the date stored by onDateSet with the picked hour and minute; seconds are fixed
        // at 0.
        val chosenTime = DateUtils.dateToMillis(pickedYear, pickedMonth, pickedDay, hourOfDay, minute, 0)
        if(chosenTime > currentTimeMillis()) {
            appointmentTime = chosenTime
            requireView().findViewById<LayoutViewTextInfoImage>(R.id.tire_detail_layoutViewInfoImage_appointmentDate).setText(DateUtils.formatDateTimeCompactLocalized(appointmentTime))
            // With no interval chosen yet, the new time is only kept in appointmentTime and is
            // written by saveTire later. With an interval chosen, the reminder is checked again
            // against the new time.
            val selected = selectedAppointment
            if(selected != null) {
                val remindTime = appointmentTime - selected.getValue()
                if(remindTime <= currentTimeMillis()) {
                    Toast.makeText(activity, R.string.tire_appointment_info_remebertime_in_past, Toast.LENGTH_LONG).show()
                    requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_appointment).setText("")
                    // The interval is dropped so that saveTire does not store a reminder that has
                    // already passed.
                    selectedAppointment = null
                } else {
                    scheduleAppointment()
                }
            }
        } else {
            Toast.makeText(activity, R.string.tire_appointment_info_in_past, Toast.LENGTH_LONG).show()
        }
    }

    override
    fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val arguments = getArguments()
        // A missing argument reads as -1. The following lines require findById to return a tire
        // for that id.
        tireRowId = arguments!!.getLong(this.tireIdArgument, -1L)
        val dao = AvaCarDatabase.getInstance().carDao
        tire = dao.findById(tireRowId)
        val tire = tire!!
        // The editable state starts from the stored tire. onResume reloads the tire but does not
        // reset these fields, so edits made before a pause are kept.
        appointmentTime = tire.getTireChangeDate()
        dotDate = tire.getManufacturingDate()
        selectedAppointment = ReminderInterval.fromMillis(tire.getReminderForPush())
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setInputType(InputType.TYPE_CLASS_NUMBER)
        val s = if(UnitFormatter.isUnitedKingdom()) R.string.miles else R.string.km
        val description = getString(R.string.tires_current_mileage) + " " + getString(R.string.`in`) + " " + getString(s)
        requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setDescription(description)
        setupListeners()
    }

    override
    fun onResume() {
        super.onResume()
        val dao = AvaCarDatabase.getInstance().carDao
        // Reloading here picks up changes made elsewhere; a null result is treated as a deleted
        // tire, and saving is skipped.
        tire = dao.findById(tireRowId)
        if(tire != null) {
            bindTireDetails()
        }
    }

    override
    fun onPause() {
        // Dismissing before the pause keeps the service type dialog from outliving the fragment's
        // visible state.
        serviceTypeDialog?.dismiss()
        super.onPause()
        if(tire != null) {
            saveTire()
            VwcLogger.debug(logTag, "Tire was saved")
        } else {
            VwcLogger.debug(logTag, "Tire was deleted, not saving")
        }
    }

    /**
     * Saves the current edits as a side effect and always returns false.
     */
    override fun isActive(): Boolean {
        if (tire !== null) {
            saveTire()
            VwcLogger.debug(logTag, "Tire was saved")
        }
        return false
    }

    /**
     * Builds changed by comparing each value with the stored one before overwriting it, so
     * dao.save learns whether any of date, appointment, reminder, manufacturer, label or mileage
     * differs.
     */
    private fun saveTire() {
        val t = tire!!
        var changed = dotDate != t.getManufacturingDate()
        t.setManufacturingDate(dotDate)
        changed = changed || appointmentTime != t.getTireChangeDate()
        t.setTireChangeDate(appointmentTime)
        val oldReminder = t.getReminderForPush()
        val reminder = selectedAppointment
        // Only a chosen interval counts toward changed; without one, the reminder is overwritten
        // without affecting the flag.
        if(reminder != null) {
            t.setReminderForPush(reminder.getValue())
            changed = changed || oldReminder != t.getReminderForPush()
        } else {
            // one week in milliseconds
            t.setReminderForPush(currentTimeMillis() - 604800000L)
        }
        var manufacturer = requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_manufacturer).getText().toString()
        changed = changed || manufacturer != t.getManufacturer()
        t.setManufacturer(manufacturer)
        var label = requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_label).getText().toString()
        changed = changed || label != t.getLabel()
        t.setLabel(label)
        val oldMileage = t.getMileage()
        var mileage = requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).getText().toString()
        // Nine characters or fewer covers formatted text such as "123.456" as well as raw digits;
        // separators and whitespace are removed and the value is converted from the display unit
        // to kilometres.
        if(mileage.isNotEmpty() && mileage.length <= 9) {
            mileage = mileage.replace(".", "")
            mileage = mileage.replace(",", "")
            mileage = Regex("\\s+").replace(mileage, "")
            mileage = mileage.trim()
            t.setMileage(UnitFormatter.displayUnitToKilometers(mileage.toInt()).toDouble())
        } else if(mileage.isEmpty()){
                t.setMileage(0.0)
            } else {
            // Longer input keeps its first nine digits, and the field is rewritten with what was
            // stored.
            mileage = mileage.replace(Regex("\\D"), "").take(9)
            t.setMileage(UnitFormatter.displayUnitToKilometers(mileage.toInt()).toDouble())
            requireView().findViewById<LayoutViewEditText>(R.id.tire_detail_editText_mileage).setText(mileage)
        }

        changed = changed || oldMileage != t.getMileage()

        // Both dismiss flags are cleared on every save, whether or not anything changed.
        val shared = activity!!.getSharedPreferences("DISMISS_TIRE", Context.MODE_PRIVATE)
        shared.edit().putBoolean("DISMISS_SEASON_TIRE_BOOLEAN_KEY", false).apply()
        shared.edit().putBoolean("DISMISS_NEW_TIRE_BOOLEAN_KEY", false).apply()

        val dao = AvaCarDatabase.getInstance().carDao
        dao.save(t, changed)
    }

}

/*
 * Shows and edits one stored tire, loaded by the id passed in the launching intent. Edits are kept
 * in working fields and in the view texts, and each pause writes them back through saveTire. The
 * tire is read again on each resume, and a null result (tire deleted) skips both view refresh and
 * saving. The appointment is picked in two steps: onAppointmentClick opens a date picker,
 * onDateSet stores the day parts, and onTimeSet combines them with the picked time. Choosing a
 * valid appointment or reminder interval persists it at once and reschedules the tire notification
 * through saveAppointmentAndReschedule.
 */
package de.daldazo.avacar.ui.tires;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.Arrays;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.ClickHandler;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.ReminderDialogs;
import app.core.UnitFormatter;

/**
 * Registers itself as the listener of both the date and the time picker, so the two callbacks
 * below must run in that order to build one appointment.
 */
public class TireDetailActivity extends BaseHomeActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = TireDetailActivity.class.getSimpleName();

    private LayoutViewEditText manufacturerEdit;
    private LayoutViewEditText mileageEdit;
    private LayoutViewEditText dotEdit;
    private LayoutViewEditText parametersEdit;
    private LayoutViewEditText reminderTimeEdit;
    private LayoutViewTextInfoImage appointmentView;
    private Button dateButton;

    /**
     * Millis of the DOT week start; set to -1 when the DOT field is left empty or not exactly four
     * characters long.
     */
    private long manufacturingDate;
    /**
     * Working copy of the appointment; it only changes in onTimeSet when the picked moment is in
     * the future.
     */
    private long appointmentTime;
    /**
     * Null means no reminder; saveTire then stores a reminder moment a week in the past instead of
     * an interval.
     */
    private ReminderDialogs.ReminderInterval selectedInterval;

    /**
     * Kept so onPause can dismiss the service type dialog while it is open.
     */
    AlertDialog serviceTypeDialog;

    private long tireId;
    private Tire tire;

    /**
     * Date parts stored by onDateSet and read by onTimeSet; they are only valid after a date has
     * been picked.
     */
    private int appointmentYear;
    private int appointmentMonth;
    private int appointmentDay;

    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_detail);

        LinearLayout layout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = layout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to -1 when the extra is missing; the tire read here seeds the working fields
        // that saveTire later compares against.
        tireId = getIntent().getLongExtra("KEY_TIRE_ID", -1);
        tire = AvaCarDatabase.getInstance().getCarDao().getTireById(tireId);

        appointmentTime = tire.getTireChangeDate();
        manufacturingDate = tire.getManufacturingDate();
        // Turns the stored reminder value back into an interval, which updateViews and the
        // reminder checks use.
        selectedInterval = ReminderDialogs.ReminderInterval.fromMillis(tire.getReminderForPush());
        dateButton = findViewById(R.id.btn_tires_date);
        manufacturerEdit = findViewById(R.id.tireDetailManufacturer);
        mileageEdit = findViewById(R.id.tireDetailMileage);
        mileageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        dotEdit = findViewById(R.id.tireDetailDOT);
        parametersEdit = findViewById(R.id.tireDetailTireParameters);
        appointmentView = findViewById(R.id.tireDetailAppointment);
        reminderTimeEdit = findViewById(R.id.tireDetailNotificationTime);

        // Label reads current mileage in miles or km, following the same unit switch used when
        // showing and parsing mileage.
        String mileageText = getString(R.string.tires_current_mileage) + " " + getString(R.string.in) + " ";
        mileageText += UnitFormatter.INSTANCE.isUnitedKingdom() ? getString(R.string.miles) : getString(R.string.km);
        mileageEdit.setDescription(mileageText);

        setupListeners();
    }

    private void setupListeners() {
        //click handlers
        dateButton.setOnClickListener(this::onServiceTypeClick);
        mileageEdit.setMiniiconClickListener(this::onMileageInfoClick);
        dotEdit.setMiniiconClickListener(this::onTireInfoClick);
        appointmentView.setOnClickListener(this::onAppointmentClick);
        reminderTimeEdit.setOnClickListener(this::onIntervalClick);
        // Both fields are reformatted on focus change: plain digits while editing, formatted text
        // once focus leaves.
        mileageEdit.getEditText().setOnFocusChangeListener((View v, boolean hasFocus) -> onMileageFocusChanged(v, hasFocus));
        dotEdit.getEditText().setOnFocusChangeListener((View v, boolean hasFocus) -> onDotFocusChanged(v, hasFocus));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made while the activity was hidden are shown; a null
        // here also makes onPause skip saving.
        tire = AvaCarDatabase.getInstance().getCarDao().getTireById(tireId);
        if (tire != null) {
            updateViews();
        }
    }

    @Override
    protected void onPause() {

        // Dismissed before pausing so the dialog is not left attached to a paused activity.
        if (serviceTypeDialog != null) // Dialog is open
            serviceTypeDialog.dismiss();

        super.onPause();

        if (tire != null) {
            saveTire();
            VwcLogger.debug(TAG, "Tire was saved");

        } else {
            VwcLogger.debug(TAG, "Tire was deleted, not saving");
        }
    }

    private void updateViews() {
        // Fallback icon when the tire type matches none of the cases below.
        int iconRes = R.drawable.myvw_tyres;
        switch (tire.getTireType()) {
            case SUMMER:
                iconRes = R.drawable.tyres_summer_normal;
                break;
            case WINTER:
                iconRes = R.drawable.tyres_winter_normal;
                break;
            case All_SEASON:
                iconRes = R.drawable.tyres_year_normal;
                break;
            case NORDICS:
                iconRes = R.drawable.tyres_nordics_normal;
                break;
        }
        ((ImageView) findViewById(R.id.iv_header_logo)).setImageResource(iconRes);
        // Legacy mode with Brazil chosen uses the generic tires title instead of the per-type
        // name.
        int titleRes = AvaCarApp.isLegacyMode() && AvaCarApp.getChosenCountry() == Country.Brazil ? R.string.title_section_tires : tire.getTireType().getNameId();
        ((VWTypeFaceTextView) findViewById(R.id.tv_header_headline)).setText(titleRes);
        ((VWTypeFaceTextView) findViewById(R.id.tv_header_subheadline)).setText(UnitFormatter.INSTANCE.formatHalfEven(UnitFormatter.kilometersToDisplayUnit(tire.getMileage()), 0) + " " + (UnitFormatter.INSTANCE.isUnitedKingdom() ? getString(R.string.miles) : getString(R.string.km)));
        manufacturerEdit.setText(tire.getManufacturer());
        // The cast to int drops any fraction left by the unit conversion.
        mileageEdit.setText(String.valueOf(UnitFormatter.INSTANCE.formatInteger((int) UnitFormatter.kilometersToDisplayUnit(tire.getMileage()))));
        // A non-positive manufacturing date means none is set, so the field is left empty.
        if (tire.getManufacturingDate() > 0) {
            dotEdit.setText(formatDotDate(tire.getManufacturingDate()));
        } else {
            dotEdit.setText("");
        }
        parametersEdit.setText(tire.getLabel());
        // Only a future appointment is shown; a past one shows blank, though appointmentTime still
        // holds it.
        if (tire.getTireChangeDate() > System.currentTimeMillis()) {
            appointmentView.setText(DateUtils.formatDateTimeCompactLocalized(tire.getTireChangeDate()));
        } else {
            appointmentView.setText("");
        }
        // The reminder label shows only if appointment minus interval is still ahead; for example
        // an appointment three days out with a one-week interval gives a past reminder moment, so
        // the field is blank.
        reminderTimeEdit.setText(selectedInterval != null && appointmentTime - selectedInterval.getValue() > System.currentTimeMillis() ? selectedInterval.getLabel(TireDetailActivity.this) : "");
    }

    private void onTireInfoClick(View v) {
        showTireInfoDialog();
    }

    private void showTireInfoDialog() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full-width dialog that only shows the DOT info layout.
        DialogBuilder dialog = AlertHelper.createProgressDialog(this, width, -1, R.layout.fragment_tire_info_dialog, false);
        dialog.show();
    }

    private void onMileageInfoClick(View v) {
        showMileageInfoDialog();
    }

    private void showMileageInfoDialog() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        DialogBuilder dialog = AlertHelper.createProgressDialog(this, width, -1, R.layout.fragment_tire_mileage_info_dialog, false);
        dialog.show();
    }

    private void onIntervalClick(View v) {
        // An interval is only offered once a future appointment exists, since the reminder moment
        // is counted back from it.
        if (appointmentTime > System.currentTimeMillis()) {
            List<ReminderDialogs.ReminderInterval> intervals = Arrays.asList(ReminderDialogs.ReminderInterval.values());
            ReminderDialogs.showReminderDialog(this, getString(R.string.choose_tire_change_choose_time), intervals, this::onIntervalSelected);
        } else {
            Toast.makeText(this, R.string.tire_remember_info_no_appointment, Toast.LENGTH_LONG).show();
        }
    }

    private void onIntervalSelected(ReminderDialogs.ReminderInterval interval) {
        selectedInterval = interval;
        // The reminder fires at appointmentTime minus the interval, and that moment must still be
        // ahead before anything is saved.
        if (appointmentTime - interval.getValue() > System.currentTimeMillis()) {
            reminderTimeEdit.setText(selectedInterval.getLabel(getApplicationContext()));
            saveAppointmentAndReschedule();
        } else {
            reminderTimeEdit.setText("");
            Toast.makeText(getApplicationContext(), R.string.tire_remember_info_in_past, Toast.LENGTH_LONG).show();
        }
    }

    private void onAppointmentClick(View v) {
        long currentTime = System.currentTimeMillis();
        int dmy[] = DateUtils.dateFields(currentTime);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, dmy[0], dmy[1], dmy[2]);
        // setMinDate stops days before today from being picked; times earlier today are caught in
        // onTimeSet.
        datePickerDialog.getDatePicker().setMinDate(currentTime);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        appointmentYear = year;
        appointmentMonth = month;
        appointmentDay = dayOfMonth;
        // Open Time Picker
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, 0, 0, true);
        timePickerDialog.show();

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The local variable shadows the field; the field is only overwritten once the combined
        // moment is known to be in the future.
        long appointmentTime = DateUtils.dateToMillis(appointmentYear, appointmentMonth, appointmentDay, hourOfDay, minute, 0);
        if (appointmentTime > System.currentTimeMillis()) {
            this.appointmentTime = appointmentTime;
            appointmentView.setText(DateUtils.formatDateTimeCompactLocalized(appointmentTime));
            if (selectedInterval != null) {
                // A new, earlier appointment can push an existing reminder moment into the past;
                // the interval is then dropped rather than saved.
                if (this.appointmentTime - selectedInterval.getValue() <= System.currentTimeMillis()) {
                    Toast.makeText(getApplicationContext(), R.string.tire_appointment_info_remebertime_in_past, Toast.LENGTH_LONG).show();
                    reminderTimeEdit.setText("");
                    selectedInterval = null;
                } else {
                    saveAppointmentAndReschedule();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.tire_appointment_info_in_past, Toast.LENGTH_LONG).show();
        }
    }

    private double parseMileage(String mileage) {
        // Removes commas, dots, plain spaces and the non-breaking space (char 160) before parsing,
        // so "12.345" becomes 12345, then converts from display unit to km. Any other character,
        // or an empty string, makes Integer.parseInt throw.
        return UnitFormatter.displayUnitToKilometers(Integer.parseInt(mileage.replaceAll(",", "").replaceAll("\\.", "").replaceAll(" ", "").replace(Character.toString((char) 160), "")));
    }

    private void onMileageFocusChanged(View v, boolean hasFocus) {
        String mileage = mileageEdit.getText().toString();
        if (hasFocus) {
            // strip leading zeros and separators while editing
            mileage = mileage.replaceFirst("^0*", "").replace(".", "").replace(",", "");
        } else {
            // On losing focus, 4 to 9 characters are reformatted as a grouped whole number, 3 or
            // fewer stay as typed, and 10 or more are cut to the first 9 before formatting, e.g.
            // "1234567890" becomes "123456789".
            if (!(mileage.length() <= 3 || mileage.length() >= 10)) {
                mileage = UnitFormatter.INSTANCE.formatWholeNumber(parseMileage(mileage));
            } else if (mileage.length() >= 10) {
                mileage = mileage.substring(0, 9);
                mileage = UnitFormatter.INSTANCE.formatWholeNumber(parseMileage(mileage));
            }
        }
        // Input type is switched to text while the value is replaced so formatted separators can
        // be put in, then set back to numeric.
        mileageEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mileageEdit.setText("");
        mileageEdit.getEditText().append(mileage);
        mileageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void onDotFocusChanged(View v, boolean hasFocus) {
        String dot = dotEdit.getText().toString();
        if (hasFocus) {
            // On focus, removes the first parenthesised run of letters, digits and spaces so the
            // DOT code can be edited; the trim below drops spaces left behind.
            if (!dot.equals("") && dot.length() > 4) {
                dot = dot.replaceFirst("\\([0-9a-zA-Z ]+\\)", "");
            }
        } else {
            // Exactly four characters are read as WWYY: the first two give the week, the last two
            // plus 2000 the year, so "2319" means week 23 of 2019. Non-digit input makes parseInt
            // throw.
            if (!dot.equals("") && dot.length() == 4) {
                manufacturingDate = DateUtils.weekStartMillis(Integer.parseInt(dot.substring(2)) + 2000, Integer.parseInt(dot.substring(0, 2)));
                dot = formatDotDate(manufacturingDate);
            } else {
                manufacturingDate = -1;
                dot = "";
            }
        }
        dotEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        dotEdit.setText("");
        dotEdit.getEditText().append(dot.trim());
        dotEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Copies each working value into the tire and ORs whether it differed into tireChanged, which
     * is passed on to the DAO save.
     */
    private void saveTire() {
        boolean tireChanged = false;
        tireChanged |= manufacturingDate != tire.getManufacturingDate();
        tire.setManufacturingDate(manufacturingDate);
        tireChanged |= appointmentTime != tire.getTireChangeDate();
        tire.setTireChangeDate(appointmentTime);
        long oldTime = tire.getReminderForPush();
        // Without an interval the fallback reminder is written but does not count toward
        // tireChanged.
        if (selectedInterval != null) {
            tire.setReminderForPush(selectedInterval.getValue());
            tireChanged |= oldTime != tire.getReminderForPush();
        } else {
            // one week in the past
            tire.setReminderForPush(System.currentTimeMillis() - 604800000L);
        }
        boolean isManufacturerSet = !manufacturerEdit.getText().toString().equals(tire.getManufacturer());
        tireChanged |= isManufacturerSet;
        tire.setManufacturer(manufacturerEdit.getText().toString());
        boolean isNameSet = !parametersEdit.getText().toString().equals(tire.getLabel());
        tireChanged |= isNameSet;
        tire.setLabel(parametersEdit.getText().toString());
        double oldMileage = tire.getMileage();
        // Input of 1 to 9 characters is parsed directly; longer input is reduced to its digits and
        // cut to 9, which keeps it within int range; empty input means mileage 0.
        if (mileageEdit.getText().length() > 0 && mileageEdit.getText().length() <= 9) {
            this.tire.setMileage(parseMileage(mileageEdit.getText().toString()));
        } else if (mileageEdit.getText().length() != 0) {
            String mileage = mileageEdit.getText().toString().replaceAll("\\D", "");
            mileage = mileage.substring(0, Math.min(9, mileage.length()));
            this.tire.setMileage(parseMileage(mileage));
            mileageEdit.setText(mileage);
        } else {
            this.tire.setMileage(0);
        }
        // Compares the km values exactly as doubles, before and after parsing.
        tireChanged |= oldMileage != tire.getMileage();

        // Both tire dismissal flags are reset on every save, whatever changed.
        SharedPreferences sharedPreferences = getSharedPreferences("DISMISS_TIRE", 0);
        sharedPreferences.edit().putBoolean("DISMISS_SEASON_TIRE_BOOLEAN_KEY", false).apply();
        sharedPreferences.edit().putBoolean("DISMISS_NEW_TIRE_BOOLEAN_KEY", false).apply();

        AvaCarDatabase.getInstance().getCarDao().save(tire, tireChanged);
    }

    /**
     * Needs a non-null selectedInterval, which every caller checks first. Writes interval and
     * appointment, shows the tire card again for the active vehicle, clears its contacted flag and
     * the mileage preference, then reschedules the tire notification.
     */
    private void saveAppointmentAndReschedule() {
        tire.setReminderForPush(selectedInterval.getValue());
        tire.setTireChangeDate(appointmentTime);
        AvaCarDatabase.getInstance().getCarDao().updateTire(tire);
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        vehicle.setHideTireCard(false);
        vehicle.setTireContacted(false);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        PreferenceStore.INSTANCE.setBoolean("TIRE_MILEAGE_PREFERENCES_KEY", false);
        NotificationReceiver.scheduleTireChange(getApplicationContext());
    }

    private void showServiceTypeDialog() {
        AlertDialog.Builder serviceTypeDialogBuilder = new DialogBuilder(TireDetailActivity.this);
        serviceTypeDialogBuilder.setIcon(R.drawable.myvw_tyres);
        serviceTypeDialogBuilder.setTitle(getString(R.string.tires_chose_service_type));
        serviceTypeDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        // Two options, tire change and new tires, handled by ClickHandler with request code 4711.
        final ArrayAdapter<String> serviceTypeDialogArrayAdapter = new ArrayAdapter<>(TireDetailActivity.this, R.layout.item_list_text_view);
        serviceTypeDialogArrayAdapter.add(getString(R.string.tires_change_title_change));
        serviceTypeDialogArrayAdapter.add(getString(R.string.tires_change_title_new));
        serviceTypeDialogBuilder.setAdapter(serviceTypeDialogArrayAdapter, new ClickHandler(this, null, serviceTypeDialogArrayAdapter, tire.getTireType(), 4711));
        // Stored so onPause can dismiss it.
        serviceTypeDialog = serviceTypeDialogBuilder.show();
    }

    private void onServiceTypeClick(View v) {
        showServiceTypeDialog();
    }

    private void showProfileLoadingError() {
        AlertDialog.Builder builder = new DialogBuilder(TireDetailActivity.this);
        // Not cancelable, so the user must choose between cancel, which only closes it, and OK,
        // which resets the profile.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.profile_loading_failed_title));
        builder.setMessage(getString(R.string.token_expired_text_401));
        // CANCEL case
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.OK), (dialogInterface, i) -> AvaCarApp.getInstance().getServiceManager().resetProfile());
        builder.show();
    }

    @Override
    public void onCancel(ApiResponse serviceError) {
        // Posted to the main thread because the dialog must be shown from the UI thread.
        runOnUiThread(() -> showProfileLoadingError());
    }

    /**
     * Builds the DOT code as two-digit week plus two-digit year, followed by the years and months
     * since that date. A count above 1 takes the plural word and 0 or 1 the singular, so {2, 1}
     * gives "years" and "month".
     */
    public String formatDotDate(long dotDate) {
        int[] yearsAndMonths = DateUtils.getYearsAndMonthsSince(dotDate);
        String week = DateUtils.weekOfYearString(dotDate);
        String year = DateUtils.formatYear(dotDate).substring(2);
        return String.format(getString(R.string.tires_dot_date_format), week + year, yearsAndMonths[0], getString(yearsAndMonths[0] > 1 ? R.string.years : R.string.year), yearsAndMonths[1], getString(yearsAndMonths[1] > 1 ? R.string.months : R.string.month));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4711 matches the request code handed to ClickHandler in the service type dialog; a
        // successful result closes this screen.
        if (requestCode == 4711 && resultCode == RESULT_OK) {
            this.finish();
        }
    }
}

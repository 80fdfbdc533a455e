/*
 * Lets the user ask a service partner for an appointment, or edit an appointment that already
 * exists. onCreate reads the appointment and warning from the intent, binds the views and sets
 * mode: 0 for a new inquiry when no appointment is passed, 1 for editing. In mode 0, sending
 * builds a Warning from the chosen reason and goes to either an email support screen or a partner
 * dialog; onActivityResult then stores a new appointment without a date and closes. In mode 1, the
 * date and reminder pickers change local state, and saving writes the appointment. A positive time
 * then leads through calendar dialogs and permission requests to a calendar insert.
 */
package de.daldazo.avacar.ui.service_appointment;

import app.core.UserProfile;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewMultilineText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.AppointmentRepository;
import app.core.CalendarSync;
import app.core.DataLoader;
import app.core.DateTimeFieldPicker;
import app.core.DateUtils;
import app.core.EmailHelper;
import app.core.VwcLogger;
import app.core.PartnerLimits;
import app.core.PermissionHelper;
import app.core.ServicePartner;
import app.core.RefreshingObserver;
import app.core.ReminderDialogs;
import app.core.ServiceAppointmentActionMenu;
import app.core.ServicePartnerDao;
import app.core.ServiceLeadHelper;
import app.core.SpinnerHelper;
import app.core.WarningFactory;
import app.core.WarningMapperKt;
import app.core.AlertHelper;

/**
 * Handles the save, send, reason info icon and confirming container clicks itself; the delete,
 * date and reminder controls get their own listeners in onCreate.
 */
public class DateInquiryActivity extends BaseHomeActivity implements View.OnClickListener {

    /**
     * Set from the intent; non-null switches the screen to mode 1. The reminder picker and
     * onSaveClicked change this object in place.
     */
    private ServiceAppointment appointment;
    /**
     * When present, the reason spinner holds only this warning's type, and in mode 0 it pre-fills
     * the description.
     */
    private Warning warning;
    /**
     * Filled by the DataLoader callback in onCreate, and only when the SLI feature conditions
     * fail; it is then passed to the email support intent.
     */
    private UserProfile carData;
    private LayoutViewCardHeader headerView;
    private LayoutViewSpinner reasonSpinner;
    private LayoutViewMultilineText descriptionView;
    private LayoutViewTextInfoImage appointmentInfo;
    private LayoutViewTextInfoImage reminderInfo;
    private Button sendButton;
    private Button deleteButton;
    private Button saveButton;
    private View confirmingContainer;
    /**
     * True when spinner position 0 is the "choose a reason" label rather than a real reason, so
     * sending needs a later position.
     */
    boolean reasonChosen = false;
    private static final String tag = DateInquiryActivity.class.getSimpleName();
    /**
     * Null until a reminder is picked or read back from the appointment; CalendarSync receives it
     * when inserting the event.
     */
    private ReminderDialogs.ReminderInterval selectedReminder = null;
    /**
     * Epoch milliseconds of the chosen date; 0 means no date yet, which keeps the reminder control
     * disabled. A negative value is clamped to 0 on save.
     */
    private long appointmentTime = 0L;
    /**
     * -1 until onCreate decides; 0 means a new inquiry and 1 means editing, and both
     * updateViewState and populateFields branch on it.
     */
    private int mode = -1;

    /**
     * Last dialog before the calendar insert; confirming it continues in
     * addToCalendarWithPermissions.
     */
    private void showCalendarAsyncWarning() {
        AlertHelper.showDialog(this, getResources().getString(R.string.calendar_async_warning), "", this::onCalendarWarningConfirmed);
    }

    /**
     * With a warning the list is [warning type], so position 0 is real. Without one it is [label,
     * type1, type2, ...], so position 0 is only a prompt.
     */
    private void setupReasonSpinner() {
        List<String> reasonList = new ArrayList<>();
        if (warning != null) {
            reasonList.add(getString(WarningMapperKt.toAppointmentType(warning).getTitleRes()));
            reasonChosen = false;
        } else {
            reasonList.add(getString(R.string.appointment_reason_choose));
            reasonChosen = true;
            // Hidden types are never offered, so getSelectedReason can't return them from a user
            // choice.
            for (ServiceAppointment.AppointmentType appointmentType : ServiceAppointment.AppointmentType.getTypes()) {
                if (!appointmentType.isHidden()) {
                    reasonList.add(getString(appointmentType.getTitleRes()));
                }
            }
        }

        SpinnerHelper.bindSpinner(this, reasonSpinner.getSpinnerView(), reasonList);

        // Position 0 shows the generic reason icon, because with no warning that entry is the
        // label and has no type of its own.
        reasonSpinner.getSpinnerView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    reasonSpinner.setImage(R.drawable.date_reason);
                } else {
                    ServiceAppointment.AppointmentType app = getSelectedReason();
                    reasonSpinner.setImage(app.getIconRes());
                }
                onReasonChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                onReasonChanged();
            }
        });
    }

    private void onReasonChanged() {
        updateSendButtonState();
    }

    /**
     * Builds the warning first. Without SLI it needs an email client; it stores the appointment
     * without partner data before launching the support intent with request code 798. With SLI it
     * needs connectivity and opens the partner limit dialog with code 7267; the appointment is
     * stored only when that result is RESULT_OK.
     */
    private void onSendClicked() {
        Warning createdWarning = buildWarning();
        if (!Feature.SLI.checkConditions()) {
            EmailHelper.EmailClientSupport emailHelper = EmailHelper.EmailClientSupport;
            if (!emailHelper.hasEmailClient()) {
                emailHelper.createNoEmailDialog(this).show();
            } else {
                saveNewAppointment(null);
                startActivityForResult(ServiceLeadHelper.createSupportIntent(this, createdWarning, carData), 798);
            }
        } else {
            if (checkConnectivity(true)) {
                PartnerLimits.showLimitDialog(this, createdWarning, null, 7267);
            }
        }
    }

    /**
     * Maps the selected reason to a warning. TIRES reuses the passed warning when it is a tire
     * warning, so its setInfo call below changes that same object. Reasons without a case get a
     * generic yellow warning with the reason's code and the current time.
     */
    private Warning buildWarning() {
        Warning createdWarning;
        switch (getSelectedReason()) {
            case BATTERY:
                createdWarning = WarningFactory.batteryVoltageWarning(true);
                break;
            case TIRES:
                if (warning != null && warning.isTireWarning()) {
                    createdWarning = warning;
                } else {
                    createdWarning = WarningFactory.tireRimsWarning(true);
                }
                break;
            case INSPECTION:
                createdWarning = WarningFactory.serviceWarning(true);
                break;
            case OILSERVICE:
                createdWarning = WarningFactory.oilServiceWarning(true);
                break;
            default:
                createdWarning = new Warning(getSelectedReason().getWarningCode(), true,
                        System.currentTimeMillis(), -1, -1,
                        R.string.contact_service_partner, Warning.Level.YELLOW);
        }
        createdWarning.setInfo(descriptionView.getText().toString());
        return createdWarning;
    }

    /**
     * If the shown title parses to -1L, the date picker opens at once. Otherwise a dialog about
     * changing the date comes first, and confirming it opens the picker.
     */
    private void onAppointmentInfoClicked(View view) {
        if (DateUtils.parseLocalizedDateTime(appointmentInfo.getTextViewTitle().getText().toString()) == -1L) {
            showDatePicker(appointmentInfo.getTextViewTitle());
        } else {
            AlertHelper.showErrorDialog(DateInquiryActivity.this, R.string.appointment_date_change_info_dialog, R.string.information, this::onDateChangeInfoConfirmed);
        }
    }

    /**
     * The chosen interval goes to onReminderSelected together with the title view it should
     * relabel.
     */
    private void showReminderPicker(final TextView button) {
        List<ReminderDialogs.ReminderInterval> intervals = ReminderDialogs.ReminderInterval.getDefaultIntervals();
        ReminderDialogs.showReminderDialog(this, getString(R.string.appointment_reminder_header), intervals, reminderInterval -> {
            onReminderSelected(button, reminderInterval);
        });
    }

    /**
     * The reminder time is appointmentTime minus the interval value, and it must lie in the
     * future. Example: now T, appointment T+2h; a 1h interval gives T+1h, which is accepted, while
     * a 3h interval gives T-1h and shows the toast.
     */
    private void onReminderSelected(TextView button, ReminderDialogs.ReminderInterval reminderInterval) {
        VwcLogger.debug(tag, appointmentTime + " - " + reminderInterval.getValue() + " = " + (appointmentTime - reminderInterval.getValue()) + " > " + System.currentTimeMillis());
        if (appointmentTime - reminderInterval.getValue() > System.currentTimeMillis()) {
            selectedReminder = reminderInterval;
            // Stored as a decimal string on the in-memory appointment only; it is persisted when
            // onSaveClicked calls updateAndNotify. updateViewState then re-checks whether saving
            // is enabled.
            appointment.setReminder("" + selectedReminder.getValue());
            button.setText(selectedReminder.getLabel(getApplicationContext()));
            VwcLogger.debug(tag, "Updated reminder to " + reminderInterval.getValue() + " (but not yet in DAO)");
            updateViewState();
        } else {
            AlertHelper.showToastResource(R.string.tire_remember_info_in_past);
        }
    }

    private void onReminderInfoClicked(View view) {
        showReminderPicker(reminderInfo.getTextViewTitle());
    }

    /**
     * Yes and no both go to onAddToCalendarAnswered, which tells them apart by the button value.
     */
    private void showAddToCalendarDialog() {
        AlertHelper.showAlertOnUiThread(this,
                getResources().getString(R.string.NSCalendarsUsageDescription),
                "",
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                this::onAddToCalendarAnswered,
                this::onAddToCalendarAnswered,
                false);
    }

    private void onDateChangeInfoConfirmed(DialogInterface dialogInterface, int i) {
        showDatePicker(appointmentInfo.getTextViewTitle());
    }

    /**
     * Only mode 1 can report a change. The unsaved appointmentTime and the appointment's reminder
     * string are compared with the stored appointment fetched by id, and either difference enables
     * saving.
     */
    private boolean isAppointmentChanged() {
        boolean changed = false;
        if (mode != 1) {
            return changed;
        }

        ServiceAppointment latestState = AppointmentRepository.getInstance().findById(appointment.getId());
        changed = appointmentTime != latestState.getTimeMillis()
                || !TextUtils.equals(latestState.getReminderValue(), appointment.getReminderValue());

        return changed;
    }

    /**
     * In mode 1 the inquiry fields are locked and the date is editable; the reminder is enabled
     * only once appointmentTime is non-zero, and save is enabled only after a change. Mode 0 is
     * the reverse, with the container enabled so tapping it can explain why dates are locked. Mode
     * -1 changes nothing.
     */
    private void updateViewState() {
        if (mode == 1) {
            confirmingContainer.setEnabled(false);
            reasonSpinner.setEnabled(false);
            descriptionView.setEnabled(false);
            descriptionView.setHint("");
            appointmentInfo.setEnabled(true);
            reminderInfo.setEnabled(appointmentTime != 0);
            headerView.setSubHeadlineVisible(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            saveButton.setEnabled(isAppointmentChanged());
        } else if (mode == 0) {
            confirmingContainer.setEnabled(true);
            reasonSpinner.setEnabled(true);
            descriptionView.setEnabled(true);
            appointmentInfo.setEnabled(false);
            reminderInfo.setEnabled(false);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            headerView.setSubHeadlineVisible(View.GONE);
        }
    }

    /**
     * getSelectedItemPosition returns -1 when nothing is selected, so both branches disable
     * sending in that case.
     */
    private void updateSendButtonState() {
        boolean valid;
        if (reasonChosen) {
            valid = getSpinnerPosition() >= 1;//the first element (position 0) is a label, it cant be selected
        } else {
            valid = getSpinnerPosition() >= 0;
        }
        sendButton.setEnabled(valid);
    }

    private int getSpinnerPosition() {
        return reasonSpinner.getSpinnerView().getSelectedItemPosition();
    }

    /**
     * Result 7267 with RESULT_OK stores a new appointment using the partner extras from the
     * result, then closes. Result 798 closes on any result code, because the appointment was
     * stored before launch. Result 7267 with any other code keeps the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 7267 && resultCode == RESULT_OK)
                || (requestCode == 798)) {
            if (requestCode == 7267) {
                saveNewAppointment(data);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_date_inquiry:
                onSaveClicked();
                break;
            case R.id.send_date_inquiry:
                onSendClicked();
                break;
            case R.id.icon_right:
                AlertHelper.showErrorMessage(this, R.string.appointment_reason_info_text, R.string.information);
                break;
            // Tapping the container only explains why the date and reminder stay locked until the
            // partner has been contacted.
            case R.id.confirming_date_container:
                AlertHelper.showErrorMessage(this, R.string.appointment_cant_add_date_reminder_until_sp_contact, R.string.information);
                break;
            default:
                // do nothing
        }
    }

    /**
     * Order matters here. Views must be bound before any listener or state is used,
     * setupReasonSpinner must fill the adapter before populateFields searches it, and
     * updateViewState needs mode to be set already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sad_date_inquiry);

        Toolbar toolbar = ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_ServicePartnerAndAppointment);
        
        // carData is only used by the email support intent, so it is loaded only when that path
        // can run.
        if (!Feature.SLI.checkConditions()) {
            DataLoader.load(new DataLoader.ResultCallbacks() {
                @Override
                public void onSuccess(UserProfile data) {
                    carData = data;
                }
            }, new DataLoader.ProgressCallbacks() {
            });
        }

        // Reads the keys that createIntent writes; when the "ServiceAppointment" extra exists, the
        // lines below replace both values.
        appointment = (ServiceAppointment) getIntent().getSerializableExtra("XTRA_SERVICE_APPOINTMENT");
        warning = (Warning) getIntent().getSerializableExtra("warningSpReminder");
        // The bottom-bar graph's actions hand both over as their arguments "ServiceAppointment" and "Warning".
        if (getIntent().hasExtra("ServiceAppointment")) {
            appointment = (ServiceAppointment) getIntent().getSerializableExtra("ServiceAppointment");
            warning = (Warning) getIntent().getSerializableExtra("Warning");
        }
        headerView = findViewById(R.id.header);
        reasonSpinner = findViewById(R.id.date_reason);
        descriptionView = findViewById(R.id.description);
        appointmentInfo = findViewById(R.id.appointment);
        reminderInfo = findViewById(R.id.reminder);
        sendButton = findViewById(R.id.send_date_inquiry);
        saveButton = findViewById(R.id.save_date_inquiry);
        deleteButton = findViewById(R.id.delete_date_inquiry);
        confirmingContainer = findViewById(R.id.confirming_date_container);
        reasonSpinner.getImageViewRight().setOnClickListener(this);
        confirmingContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        appointmentInfo.getImageViewRight().setOnClickListener(v -> onAppointmentInfoClicked(v));
        reminderInfo.getImageViewRight().setOnClickListener(v -> onReminderInfoClicked(v));
        // Receives the appointment reference as it stands at this point, so mode 0 hands over
        // null; any completed action closes the screen.
        deleteButton.setOnClickListener(new ServiceAppointmentActionMenu(this, appointment) {
            @Override
            public void onAppointmentAction(ServiceAppointment appointment) {
                finish();
            }
        });

        mode = appointment != null ? 1 : 0;

        setupReasonSpinner();
        populateFields();
        updateViewState();
    }

    /**
     * In mode 0 with a warning, selects its type and uses the warning's short text resource as the
     * description when that id is positive. In mode 1 it fills the header, date, description,
     * reason and reminder from the appointment.
     */
    private void populateFields() {
        if (mode == 0) {
            if (warning != null) {
                selectReason(WarningMapperKt.toAppointmentType(warning));
                if (warning.getShortText() > 0) {
                    descriptionView.setText(getString(warning.getShortText()));
                }
            }
        } else if (mode == 1) {

            String title;
            // A time of 0 shows the placeholder title and leaves appointmentTime at 0, so the
            // reminder stays disabled until a date is picked.
            if (appointment.getTimeMillis() == 0) {
                title = getString(R.string.add_service_appointment);
            } else {
                title = DateUtils.formatDateTimeWithComma(appointment.getTimeMillis());
                this.appointmentTime = appointment.getTimeMillis();
            }
            headerView.setTitleText(getString(appointment.getType().getTitleRes()));
            headerView.setSubText(title);
            appointmentInfo.setTitleText(title);
            descriptionView.setText(appointment.getDescription());
            selectReason(appointment.getType());

            // A reminder value that is missing or fails to parse throws; the exception is logged,
            // the reminder label keeps its layout default and selectedReminder stays null.
            try {
                selectedReminder = ReminderDialogs.ReminderInterval.fromMillis(Long.parseLong(appointment.getReminderValue()));
                reminderInfo.setTitleText(selectedReminder.getLabel(this));
            } catch (Exception e) {
                VwcLogger.debug(tag, "Exception " + e.toString());
            }
        }
    }

    /**
     * Compares the spinner text with the type's localized title, ignoring case. The first match is
     * selected; a null type or no match leaves the selection unchanged.
     */
    public void selectReason(ServiceAppointment.AppointmentType type) {
        if (type == null) {
            return;
        }
        for (int i = 0; i < reasonSpinner.getSpinnerView().getAdapter().getCount(); i++) {
            String value = reasonSpinner.getSpinnerView().getAdapter().getItem(i).toString();
            if (value.equalsIgnoreCase(getString(type.getTitleRes()))) {
                reasonSpinner.getSpinnerView().setSelection(i);
                return;
            }
        }
    }

    /**
     * Reverse lookup by exact text match against every type title. The placeholder label, or any
     * text without a match, yields OTHER.
     */
    private ServiceAppointment.AppointmentType getSelectedReason() {
        int position = getSpinnerPosition();
        Object obj = reasonSpinner.getSpinnerView().getAdapter().getItem(position);
        String reason = obj.toString();
        for (ServiceAppointment.AppointmentType appointmentType : ServiceAppointment.AppointmentType.getTypes()) {
            if (reason.equals(getString(appointmentType.getTitleRes()))) {
                return appointmentType;
            }
        }
        return ServiceAppointment.AppointmentType.OTHER;
    }

    /**
     * Creates an appointment for the active vehicle with time 0, meaning no date agreed yet.
     * Partner id, send time and name come only from a result intent, and the name is set only when
     * the partner is found.
     */
    private void saveNewAppointment(Intent intent) {
        ServiceAppointment newAppointment = new ServiceAppointment();
        newAppointment.setVehicle(ActiveVehicleManager.ensureCurrentVehicle().getId());
        newAppointment.setType(getSelectedReason());
        newAppointment.setDescription(descriptionView.getText().toString());
        newAppointment.setTimeMillis(0L);

        if (intent != null) {
            newAppointment.setServicePartnerId(intent.getExtras().getString("CHOSEN_SERVICE_PARTNER"));
            newAppointment.setServiceLeadSentTime(intent.getExtras().getLong("SERVICELEAD_SUCCESS_SENT_TIME", 0L));
            ServicePartner partner = ServicePartnerDao.getInstance().findServicePartner(newAppointment.getServicePartnerId());
            if (partner != null) {
                newAppointment.setServicePartnerName(partner.getName());
            }
        }

        AppointmentRepository.getInstance().insertReporting(newAppointment);
    }

    /**
     * A negative time is clamped to 0. A positive time goes on to the calendar dialog; otherwise
     * the screen closes right after the update.
     */
    private void onSaveClicked() {
        if (appointmentTime < 0) {
            appointmentTime = 0;
        }
        appointment.setTimeMillis(appointmentTime);
        AppointmentRepository.getInstance().updateAndNotify(appointment);
        if (appointment.getTimeMillis() > 0) {
            showAddToCalendarDialog();
        } else {
            finish();
        }
    }

    /**
     * Only the positive button continues towards the calendar; any other button closes the screen,
     * with the appointment already saved.
     */
    private void onAddToCalendarAnswered(DialogInterface dialogInterface, int buttonState) {
        if (buttonState == DialogInterface.BUTTON_POSITIVE) {
            showCalendarAsyncWarning();
        } else {
            finish();
        }
    }

    /**
     * Schedules the local reminder notification before asking for any permission, so it is set no
     * matter how the permission requests end. The calendar event is inserted and the screen closed
     * only in the innermost callback, after read and then write access are requested.
     */
    private void addToCalendarWithPermissions() {
        NotificationReceiver.scheduleSadReminder(getApplicationContext(), appointment.getId());

        PermissionHelper.requestPermission(this, PermissionHelper.Permission.READ_CALENDAR, new RefreshingObserver() {
            @SuppressLint("MissingPermission")
            @Override
            public void onStart() {
                PermissionHelper.requestPermission(DateInquiryActivity.this, PermissionHelper.Permission.WRITE_CALENDAR, new RefreshingObserver() {
                    @Override
                    public void onStart() {
                        CalendarSync.insertAppointment(DateInquiryActivity.this, appointment, selectedReminder);
                        finish();
                    }
                });
            }
        });
    }

    private void onCalendarWarningConfirmed(DialogInterface dialogInterface, int i) {
        addToCalendarWithPermissions();
    }

    /**
     * A picked value is stored as epoch milliseconds, and updateViewState then enables the
     * reminder and re-checks whether saving is enabled.
     */
    private void showDatePicker(TextView view) {
        new DateTimeFieldPicker(view, -1L, new Date().getTime(), false, true) {
            @Override
            public void onValueChanged(Calendar value) {
                appointmentTime = value.getTime().getTime();
                updateViewState();
            }

            @Override
            public Context getContext() {
                return DateInquiryActivity.this;
            }
        }.onClick(view);
    }

    /**
     * Starts the screen from the intent built by createIntent.
     */
    public static void start(Context context, Vehicle vehicle, Warning warning) {
        context.startActivity(createIntent(context, vehicle, warning));
    }

    /**
     * Adds only the non-null arguments. No appointment extra is written, so the started screen
     * always opens in mode 0, and the warning goes under the key onCreate reads first.
     */
    public static Intent createIntent(Context context, Vehicle vehicle, Warning warning) {
        Intent intent = new Intent(context, DateInquiryActivity.class);
        if (vehicle != null) {
            intent.putExtra("XTRA_VEHICLE_VIN", vehicle.getVin());
        }
        if (warning != null) {
            intent.putExtra("warningSpReminder", warning);
        }
        return intent;
    }
}

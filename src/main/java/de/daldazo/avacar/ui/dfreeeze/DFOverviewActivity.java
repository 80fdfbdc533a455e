/*
 * Lets the user control an auxiliary heater for one of their cars. The user can start or stop it
 * at once (mode and runtime) or program it for a departure time and comfort level. The activity
 * registers itself with the shared ClimateControl client in onResume, fires asynchronous requests
 * from switch clicks, the car spinner and a 60-second polling runnable, and turns the ApiService
 * callbacks back into switch, seekbar and label state. Click listeners send requests, while
 * checked-change listeners only restyle rows. So callbacks and error paths can flip a switch with
 * setChecked without sending a new command. Shared state (selectedCar, departureTime,
 * comfortLevel, the saved control and program arrays) links the UI handlers with the callbacks.
 */
package de.daldazo.avacar.ui.dfreeeze;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.BubbleSeekBar;
import de.daldazo.vwconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.ApiService;
import app.core.CarItem;
import app.core.CarHeaterClient;
import app.core.ItemListWrapper;
import app.core.ClimateControl;
import app.core.CredentialStore;
import app.core.DialogBuilder;
import app.core.HeaterRuntimeStatus;
import app.core.HeaterStatus;
import app.core.LegalConsentDialogs;
import app.core.VwcLogger;
import app.core.NetworkUtils;
import app.core.PreferenceStore;
import app.core.ScheduleResponse;
import app.core.ScheduleSlot;
import app.core.SslErrorHelper;
import app.core.StatusListHolder;

import okhttp3.ResponseBody;

/**
 * Implements ApiService so that, once onResume has passed this activity to
 * heaterClient.addListener, the fetch* and reportError methods below receive the results of the
 * asynchronous calls made here.
 */
public class DFOverviewActivity extends BaseHomeActivity implements ApiService {

    private final static String TAG = DFOverviewActivity.class.getSimpleName();

    /**
     * Obtained in onCreate from CarHeaterClient.getInstance. Every request and every saved control
     * or program lookup goes through it.
     */
    private ClimateControl heaterClient;
    private Spinner carSpinner;
    private SpinnerListAdapter carAdapter;
    private SwitchCompat controlSwitch;
    private SwitchCompat planningSwitch;
    private Spinner modeSpinner;
    private BubbleSeekBar runtimeSeekBar;
    /**
     * Holds the five tappable comfort labels. Array index i is the zero-based comfort level, so
     * the label at index 2 shows level 3.
     */
    private TextView[] comfortLevelViews = new TextView[5];
    private SeekBar comfortSeekBar;
    private ProgressDialog progressDialog;
    /**
     * Null means no departure has been chosen yet; the planning switch refuses to turn on while it
     * is null. Otherwise it holds a full date and time, moved a day ahead where needed.
     */
    private Calendar departureTime = null;
    /**
     * One-based comfort level (1..5), written by updateComfortColors and sent unchanged to
     * programHeaterAsync.
     */
    private int comfortLevel;
    List<CarItem> carList = new ArrayList<>();
    /**
     * Null before the first car list arrives and again after the add-vehicle web view closes. A
     * car with a null id is the placeholder from addDummyCar, and every action handler checks for
     * it.
     */
    private CarItem selectedCar = null;
    /**
     * Created during construction on the UI thread. It runs pollRunnable there, so the poll and
     * the UI updates stay on one thread.
     */
    private final Handler handler = new Handler();
    /**
     * Click listeners send commands to the heater; the checked-change listeners only restyle rows.
     * Programmatic setChecked calls therefore update the look without sending anything.
     */
    private View.OnClickListener controlSwitchClickListener;
    private CompoundButton.OnCheckedChangeListener controlSwitchListener;
    private View.OnClickListener planningSwitchClickListener;
    private CompoundButton.OnCheckedChangeListener planningSwitchListener;
    /**
     * Control values cached from the client: index 0 is a HeaterMode ordinal, index 1 a runtime
     * turned into a seekbar step like the remaining runtime, and index 2 the time in milliseconds
     * it was saved. Null when none exists.
     */
    private long[] savedControlValues = null;
    /**
     * Program cached from the client: index 1 is a departure time as "HH:mm" and index 2 a
     * one-based comfort level as a string.
     */
    private String[] savedProgram = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceStore prefs = PreferenceStore.INSTANCE;
        // Compares the vehicle used last time with the currently active one, ignoring case. The
        // warning appears only when both exist and differ; the current VIN is then stored for the
        // next start.
        String lastCarID = prefs.getStringWithDefault("DFreeezeLastUsedVIN", null);
        String currentVIN = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        if (lastCarID != null && !lastCarID.equalsIgnoreCase(currentVIN)) {
            showErrorDialog(R.string.dfreeeze_different_vehicle_warning);
        }
        prefs.setString("DFreeezeLastUsedVIN", currentVIN);

        heaterClient = CarHeaterClient.getInstance(AvaCarApp.getInstance());

        // The layout must be set before any findViewById below; every view lookup in onCreate
        // depends on it.
        setContentView(R.layout.activity_dfreeeze_overview);

        Toolbar toolbar = (Toolbar) ((LinearLayout) this.findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // View-Elemente in final-Variablen stecken, um sie in Listener-Lambdas verwenden zu können.
        final View control_switch = findViewById(R.id.dfreeeze_layout_control_layout);
        final View planning_switch = findViewById(R.id.dfreeeze_layout_planning_layout);
        final View planning_departure_time = findViewById(R.id.planning_departure_time);
        final View control_mode = findViewById(R.id.control_mode);
        final View vehicleSelect = findViewById(R.id.layout_vehicleSelect);

        // Beta builds hide the extra info icon and make the four comfort-scale separators
        // invisible. INVISIBLE keeps their space, so the scale labels stay aligned.
        if (AvaCarApp.isBetaBuild()) {
            findViewById(R.id.layoutAdditionalImageRight).setVisibility(View.GONE);
            findViewById(R.id.df_info).setVisibility(View.GONE);
            findViewById(R.id.comfort_bar_seperator_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.comfort_bar_seperator_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.comfort_bar_seperator_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.comfort_bar_seperator_4).setVisibility(View.INVISIBLE);

        }

        // The car selector row is set up with its separator logic but without a description. Its
        // spinner is bound to carList further down.
        setupAdditionalDataInternal(vehicleSelect, R.drawable.dfreeeze_beetle, null, null, true);
        vehicleSelect.findViewById(R.id.layoutAdditionalDataDescription).setVisibility(View.GONE);
        findViewById(R.id.layout_addVehicle).findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.GONE);

        if (AvaCarApp.isBetaBuild()) {
            findViewById(R.id.layout_vehicleSelect).findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.GONE);
        }

        final View fancy_seek_bar = planning_switch.findViewById(R.id.planning_fancy_seekbar);


        // The comfort scale bitmap needs the seekbar's real width, which is zero until layout has
        // run. So the scaling happens in the first global layout pass.
        ViewTreeObserver vto = planning_switch.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    SeekBar seekbar = fancy_seek_bar.findViewById(R.id.comfort_seekbar);
                    seekbar.setPadding(0, 0, 0, 20);
                    Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dfreeze_scala);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int targetWidth = seekbar.getWidth();
                    // Height is 30 scaled pixels, so on a display with scaledDensity 3.0 the scale
                    // bitmap is 90 px tall and stretched to the seekbar's width.
                    int targetHeight = (int) (dm.scaledDensity * 30);

                    Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
                    Drawable bfd = new BitmapDrawable(getResources(), bitmap);

                    seekbar.setProgressDrawable(bfd);
                } catch (Exception e) {
                    VwcLogger.debug(TAG, "Error creating bitmap! " + e.toString());
                } finally {
                    // Removing the listener in finally makes the scaling run once, even when
                    // decoding or scaling throws.
                    fancy_seek_bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        carSpinner = vehicleSelect.findViewById(R.id.layoutAdditionalDataSpinner);
        carAdapter = new SpinnerListAdapter(this, R.layout.spinner_item, carList);
        carSpinner.setAdapter(carAdapter);
        // Choosing a real car resets all inputs and requests its status. Choosing the placeholder
        // (null id) only closes the progress dialog, because there is nothing to query.
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VwcLogger.debug(TAG, "VehicleSpinner car selected: " + position + " - " + carAdapter.getItem(position));


                try {
                    selectedCar = carAdapter.getEntryAt(position);
                    if (selectedCar.getId() != null) {
                        if (!progressDialog.isShowing()) {
                            showProgress();
                        }
                        VwcLogger.debug(TAG, "Request Status for " + selectedCar.getName() + " (" + selectedCar.getId() + ")");
                        // Inputs are cleared before the status request, so values from the
                        // previously selected car cannot remain while the new car's callbacks are
                        // pending.
                        resetUserInput();
                        heaterClient.getStatusAsync(selectedCar.getId());
                    } else {
                        dismissProgress();
                    }
                } catch (Exception e) {
                    VwcLogger.debug(TAG, "error loading car data. Are there any cars loaded?");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final View addVehicle = findViewById(R.id.layout_addVehicle);
        // Tapping the add-vehicle row first asks for confirmation, then opens the external cars
        // page inside the embedded web view.
        setupAdditionalData(addVehicle, R.drawable.dfreeeze_beetle_plus, "", getString(R.string.dfreeeze_add_vehicle));
        addVehicle.findViewById(R.id.layoutAdditionalDataDescription).setVisibility(View.GONE);
        addVehicle.setOnClickListener(this::confirmExternalWebsite);
        // This first call only attaches the time-picker click listener. The next call overwrites
        // the image, description and text with the real departure row content.
        setupDepartureRow(planning_departure_time, R.drawable.myvw_generalinspection, "Nur zum Listener setzen", "");
        setupAdditionalDataWithIcon(planning_departure_time, R.drawable.dfreeeze_trips, getString(R.string.dfreeeze_departure_time), getString(R.string.dfreeeze_please_set_departure_time), R.drawable.miniicons_edit);

        updateSeparators(planning_departure_time, false);

        setupAdditionalDataInternal(control_mode, R.drawable.dfreeeze_modus, getString(R.string.dfreeeze_mode_of_operation), null, true);
        modeSpinner = control_mode.findViewById(R.id.layoutAdditionalDataSpinner);
        // The list order auto, heat, cool must match the first three HeaterMode constants:
        // programHeaterWithMode uses the spinner position as an ordinal, and fetchStatus maps
        // modes back to positions 0, 1 and 2.
        List<String> operationValues = new ArrayList<>();
        operationValues.add(getString(R.string.dfreeeze_op_auto));
        operationValues.add(getString(R.string.dfreeeze_op_heat));
        operationValues.add(getString(R.string.dfreeeze_op_cool));
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, operationValues);
        modeSpinner.setAdapter(modeAdapter);

        // These listener fields must exist before initControlSection and initPlanningSection
        // attach them. The planning checked-change listener is built inside initPlanningSection
        // because it needs that section's header and image views.
        this.controlSwitchClickListener = (v) -> onControlSwitchClicked(v);
        this.controlSwitchListener = (v, isChecked) -> onControlSwitchChanged(control_switch, v, isChecked);
        this.planningSwitchClickListener = (v) -> onPlanningSwitchClicked(v);

        final View disclaim = findViewById(R.id.dfreeeze_overview_info_layout);
        disclaim.setOnClickListener(this::showDisclaimer);

        initControlSection(findViewById(R.id.dfreeeze_layout_control_layout));
        initPlanningSection(findViewById(R.id.dfreeeze_layout_planning_layout));

        // Runs last because it touches both switches, both seekbars, the mode spinner and both
        // checked-change listeners, all of which are created above.
        resetUserInput();
    }

    /**
     * Creates a new non-cancelable dialog only when none is showing. Repeated calls while a
     * request is running therefore do not stack dialogs, and dismissProgress closes the current
     * one.
     */
    private void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));

            Drawable drawable = getDrawable(R.drawable.load_animation);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.progress_background));
            progressDialog.show();
        }
    }


    /**
     * Handles a user tap on the heater switch. At this point the switch already holds its new
     * state, so isChecked is the state the user asks for.
     */
    private void onControlSwitchClicked(View v) {
        // Runtime seekbar step p means (p + 1) * 5 minutes: step 0 is 5 minutes, step 5 is 30
        // minutes, step 11 is 60 minutes.
        int minutesToStart = (runtimeSeekBar.getProgress() + 1) * 5;
        boolean isChecked = controlSwitch.isChecked();
        if (selectedCar.getId() == null) {
            showErrorDialog(R.string.dfreeeze_no_car_no_action);
            // With only the placeholder car there is nothing to control, so the tap is undone by
            // restoring the previous switch state.
            controlSwitch.setChecked(!isChecked);

            return;
        }
        // When loggingEnabled is false, a toast is shown and no request goes out; the switch keeps
        // its new position.
        if (!loggingEnabled) {
            Toast.makeText(this, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
            return;
        }
        // Turning on first needs confirmation in the warning dialog; cancelling flips the switch
        // back. Turning off sends the request at once with mode OFF.
        if (isChecked) {
            showWarningDialog(
                    (dialog, id) -> programHeaterWithMode(minutesToStart, dialog, id),
                    (dialog, id) -> onStartHeaterCancelled(isChecked, dialog, id)
            );
        } else {
            VwcLogger.debug(TAG, "Set heater status: [CarID:" + selectedCar + ", Mode: OFF, Restlaufzeit:" + minutesToStart + "]");
            heaterClient.startHeaterAsync(selectedCar.getId(), ClimateControl.HeaterMode.OFF, minutesToStart);
            // Pushes the next poll a full minute past this command, giving the car time to report
            // the new state before the UI is refreshed from the backend.
            restartPolling();
            showProgress();
        }
    }

    private void onStartHeaterCancelled(boolean isChecked, DialogInterface dialog, int id) {
        VwcLogger.debug(TAG, "StartHeater canceled!");
        controlSwitch.setChecked(!isChecked);
    }

    private void programHeaterWithMode(int minutesToStart, DialogInterface dialog, int id) {
        // The spinner position is used directly as a HeaterMode ordinal: position 1 selects
        // HeaterMode.values()[1].
        ClimateControl.HeaterMode selectedMode = ClimateControl.HeaterMode.values()[modeSpinner.getSelectedItemPosition()];
        VwcLogger.debug(TAG, "Set heater status: [CarID:" + selectedCar + ", Mode:" + selectedMode.toString() + ", Restlaufzeit:" + minutesToStart + "]");


        heaterClient.startHeaterAsync(selectedCar.getId(), selectedMode, minutesToStart);
        restartPolling();
        showProgress();
    }

    /**
     * Handles a user tap on the planning switch. It works out how many minutes remain until
     * departure before either asking for confirmation (switch on) or cancelling the program
     * (switch off).
     */
    private void onPlanningSwitchClicked(View v) {
        boolean isChecked = planningSwitch.isChecked();
        VwcLogger.debug(TAG, "planningSwitchClickListener : " + selectedCar + " / " + isChecked);
        int durationOfProgram = 0;


        if (selectedCar.getId() == null) {
            showErrorDialog(R.string.dfreeeze_no_car_no_action);
            planningSwitch.setChecked(!isChecked);
            return;
        }
        if (departureTime == null) {
            Toast.makeText(this, getString(R.string.dfreeeze_please_set_departure_time), Toast.LENGTH_SHORT).show();
            // Without a departure time the switch is forced off rather than flipped back, because
            // only the on state needs a time.
            planningSwitch.setChecked(false);
            return;
        }

        Calendar now = Calendar.getInstance();

        long millis = departureTime.getTimeInMillis() - now.getTimeInMillis();
        // Example: departure 08:00 and now 07:15 gives millis 2,700,000 and minutes 45.
        int minutes = (int) millis / 60000;

        VwcLogger.debug(TAG, "Now: " + now.getTime() + "\nDeparture: " + departureTime.getTime() + "\n" + millis + " , " + minutes);
        // A departure less than a minute away is moved to one minute from now and labelled today,
        // so the program duration is never below one minute.
        if (millis < 60000) {
            departureTime.setTimeInMillis(now.getTimeInMillis());
            departureTime.add(Calendar.MINUTE, 1);
            VwcLogger.debug(TAG, "Departure Time angeglichen! " + departureTime.getTime());

            setDepartureText(getString(R.string.today));

            durationOfProgram = 1;
        } else {
            durationOfProgram = minutes;
        }


        if (selectedCar.getId() == null) {
            showErrorDialog(R.string.dfreeeze_no_car_no_action);
            planningSwitch.setChecked(!isChecked);
            return;
        }
        if (departureTime == null) {
            Toast.makeText(this, getString(R.string.dfreeeze_please_set_departure_time), Toast.LENGTH_SHORT).show();
            planningSwitch.setChecked(false);
            return;
        }

        // The lambda cannot capture durationOfProgram because that variable is reassigned above.
        // The effectively final copy programDuration is needed for it.
        if (isChecked) {
            int programDuration = durationOfProgram;
            showWarningDialog(
                    (dialog, id) -> programHeaterConfirmed(programDuration, dialog, id),
                    (dialog, id) -> onProgramHeaterCancelled(isChecked, dialog, id)
            );
        } else {
            if (!loggingEnabled) {
                Toast.makeText(this, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
                return;
            }
            VwcLogger.debug(TAG, "Programming deleted: " + selectedCar);
            // Switching off deletes the program for the selected car; no confirmation is asked for
            // this direction.
            heaterClient.cancelProgramAsync(selectedCar.getId());
            restartPolling();
            showProgress();
        }
    }

    private void onProgramHeaterCancelled(boolean isChecked, DialogInterface dialog, int id) {
        VwcLogger.debug(TAG, "programHeaterAsync - canceled!");
        planningSwitch.setChecked(!isChecked);
    }

    /**
     * Runs after the user confirms the warning. It sends the duration, the departure as "HH:mm"
     * via formatDepartureTime(true), and the one-based comfort level.
     */
    private void programHeaterConfirmed(int durationOfProgram, DialogInterface dialog, int id) {
        if (!loggingEnabled) {
            Toast.makeText(this, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
            return;
        }

        VwcLogger.debug(TAG, "programHeaterAsync: " + "" + "[CarID:" + selectedCar + ", MinutesToStart:" + durationOfProgram + ", ComfortLevel:" + comfortLevel + "]");

        heaterClient.programHeaterAsync(selectedCar.getId(), durationOfProgram, formatDepartureTime(true), comfortLevel);
        restartPolling();
        showProgress();
    }

    /**
     * Restyles the control section for the switch state. When checked, the mode and runtime rows
     * are locked and greyed via setViewEnabledState, and the header turns green.
     */
    private void onControlSwitchChanged(View control_switch, CompoundButton mSwitch, boolean isChecked) {
        updateSeparators(control_switch.findViewById(R.id.control_switch), isChecked);
        setViewEnabledState(control_switch.findViewById(R.id.control_mode), isChecked);
        setViewEnabledState(control_switch.findViewById(R.id.control_runtime), isChecked);


        TextView switch_header = control_switch.findViewById(R.id.tv_switch_header);
        ImageView switch_image = control_switch.findViewById(R.id.layoutAdditionalDataImage);


        if (isChecked) {
            switch_header.setText(R.string.dfreeeze_heater_active);
            setTextColorResource(switch_header, R.color.vwPieGreen);

            switch_image.setImageResource(R.drawable.dfreeeze_status_active);

            // The runtime thumb is hidden while the heater runs, because the seekbar then shows
            // remaining runtime rather than a value the user can drag.
            runtimeSeekBar.getThumb().setAlpha(0);
        } else {
            switch_header.setText(R.string.dfreeeze_heater_inactive);
            setTextColorResource(switch_header, R.color.vwPieRed);
            switch_image.setImageResource(R.drawable.dfreeeze_status_inactive);
            runtimeSeekBar.getThumb().setAlpha(255);
        }
    }

    /**
     * Restyles the planning section. While checked, the departure row and comfort scale are
     * locked, so the departure and level cannot change under an active program.
     */
    private void onPlanningSwitchChanged(View planning_switch, TextView
            switch_header, ImageView switch_image, CompoundButton mSwitch, boolean isChecked) {
        // A checked state without a departure time is rejected by unchecking. That
        // setChecked(false) fires this listener again with false, which then restyles the section
        // as inactive.
        if (departureTime == null && isChecked) {
            VwcLogger.debug(TAG, "departureTime not set - cannot be set to true!");
            planningSwitch.setChecked(false);
            return;
        }
        updateSeparators(planning_switch.findViewById(R.id.planning_switch), isChecked);
        setViewEnabledState(planning_switch.findViewById(R.id.planning_departure_time), isChecked);
        setViewEnabledState(planning_switch.findViewById(R.id.planning_fancy_seekbar), isChecked);

        if (isChecked) {
            switch_header.setText(R.string.dfreeeze_programming_active);
            setTextColorResource(switch_header, R.color.vwPieGreen);
            switch_image.setImageResource(R.drawable.dfreeeze_status_active);
        } else {
            switch_header.setText(R.string.dfreeeze_programming_inactive);
            setTextColorResource(switch_header, R.color.vwPieRed);
            switch_image.setImageResource(R.drawable.dfreeeze_status_inactive);
        }
    }

    /**
     * Only the positive button opens the web view; cancel simply closes the dialog.
     */
    private void confirmExternalWebsite(View v) {
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setMessage(R.string.forwarded_external_website);
        builder.setPositiveButton(R.string.OK, (dialog, id) -> openAddVehicleWebView(dialog, id));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showDisclaimer(View v) {
        showInfoDialog(R.string.disclaimer_for_dfreeeze_content, R.string.disclaimer);
    }

    /**
     * A locked departure row (planning active) ignores taps. The picker starts at the current time
     * in 24-hour mode.
     */
    private void showTimePicker(View v) {
        if (!v.isEnabled()) {
            return;
        }

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        TimePickerDialog tpd = new TimePickerDialog(this, (timePicker, hourOfDay, minuteOfHour) -> onDepartureTimeSet(c, timePicker, hourOfDay, minuteOfHour), hour, minute, true);
        tpd.show();
    }

    /**
     * Level labels are only tappable while the comfort seekbar is enabled. The tapped label's
     * text, "1" to "5", gives the zero-based level by subtracting one.
     */
    private void onComfortLevelClicked(View v, View txtComfortLevel) {
        if (!v.findViewById(R.id.comfort_seekbar).isEnabled()) {
            return;
        }
        TextView newText = (TextView) txtComfortLevel;

        try {
            // Example: tapping the label "4" gives level 3. A label text that is not a number
            // throws, and the catch below only logs it.
            int level = (Integer.valueOf((String) newText.getText()) - 1);


            setComfortLevel(level);
            updateComfortColors(level);

        } catch (Exception e) {
            VwcLogger.debug(TAG, "ComfortZone Error: " + e.toString());

        }
    }

    /**
     * Adds a placeholder entry with a null id when no real car exists. The null id is what the
     * action handlers and pollRunnable test to block requests.
     */
    private void addDummyCar() {
        CarItem dummyCar = new CarItem();
        dummyCar.setId(null);
        dummyCar.setName(this.getString(R.string.dfreeeze_no_vehicle_available));
        // Category "2" keeps the mode row visible in resetUserInput, since categories of 4 and
        // above hide it, and it parses cleanly as an integer there.
        dummyCar.setCategory("2");
        carList.add(dummyCar);
        VwcLogger.debug(TAG, "Added dummy car: '" + dummyCar + "'");

        dismissProgress();
        carAdapter.notifyDataSetChanged();
    }

    /**
     * Puts every input back to its default: runtime 30 minutes, comfort level 1, mode auto, both
     * switches off and no departure time. The mode row's visibility is then set from the selected
     * car's category.
     */
    private void resetUserInput() {
        String id = "";
        if (selectedCar != null) {
            id = selectedCar.getCategory();
        }
        VwcLogger.debug(TAG, "resetUserInput - " + id + " / " + controlSwitch.isChecked() + " / " + planningSwitch.isChecked());
        // Step 5 equals (5 + 1) * 5 = 30 minutes.
        runtimeSeekBar.setProgress(5);  // 30 Minuten.
        setRuntimeSeekbarText(5);       // Textanzeige für 30 Minuten

        setComfortLevel(0);
        updateComfortColors(0);
        modeSpinner.setSelection(0);
        controlSwitch.setChecked(false);
        // setChecked does not notify listeners when the state is already false. Calling the
        // listener directly makes sure the section is restyled as inactive anyway.
        controlSwitchListener.onCheckedChanged(controlSwitch, false);

        planningSwitch.setChecked(false);
        planningSwitchListener.onCheckedChanged(planningSwitch, false);
        departureTime = null;
        setDepartureText(null);


        if (selectedCar != null) {
            // Cars whose category is 4 or higher hide the mode row. The category must be an
            // integer string, or Integer.valueOf throws here.
            findViewById(R.id.control_mode).setVisibility((Integer.valueOf(selectedCar.getCategory()) >= 4) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Drops any pending poll and schedules the next one 60 seconds from now.
     */
    private void restartPolling() {
        VwcLogger.debug(TAG, "Polling timer reset...");
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 60000);
    }

    /**
     * Reshows the terms if they are newer, registers for callbacks and reloads the car list from
     * scratch. Without a session or stored username the screen is left via onBackPressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VwcLogger.debug(TAG, "onResume()");
        if (LegalText.TERMS_OF_USE.isNewerThanNewSettingDate()) {
            LegalConsentDialogs.getInstance().forceShowTerms(this, true);
        }
        heaterClient.addListener(this);
        if (carList != null) {
            // Cleared so the list is not doubled if cars are fetched again; fetchConfig refills
            // it.
            carList.clear();
        }

        if (heaterClient.isLoggedIn()) {
            showProgress();
            heaterClient.getCarsAsync();
        } else if (!CredentialStore.getDefault().load().getUsername().isEmpty()) {
            showProgress();
            // With stored credentials a login is tried first. Its result arrives in fetchLogin,
            // which requests the cars on success.
            heaterClient.loginWithStoredCredentials();
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Stops polling and unregisters, so no callbacks reach this activity while it is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VwcLogger.debug(TAG, "onPause");
        VwcLogger.debug(TAG, "Quitting polling for Updates...");
        handler.removeCallbacks(pollRunnable);
        this.heaterClient.removeListener(this);
    }

    /**
     * Every 60 seconds requests the latest messages and schedule for the selected car, then
     * reposts itself. Only onPause, the web view and an empty car list remove it.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            VwcLogger.debug(TAG, "pollHandlerTask called! " + selectedCar + "/" + heaterClient);
            // With the placeholder car no request is made, but the runnable still reschedules
            // itself.
            if (selectedCar.getId() != null && heaterClient != null) {
                heaterClient.getLastMessagesAsync(selectedCar.getId());
                heaterClient.getLastSchedule(selectedCar.getId());
            }
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Sets the text color only when background sync is not supported; otherwise the view keeps its
     * existing color.
     */
    private void setTextColorResource(TextView tv, int resource) {
        if (AvaCarApp.supportsBackgroundSync()) {
        } else {
            tv.setTextColor(getResources().getColor(resource));
        }
    }

    /**
     * Applies the typeface only when background sync is not supported, in the same way as
     * setTextColorResource.
     */
    private void applyFont(TextView tv, Typeface tf) {
        if (AvaCarApp.supportsBackgroundSync()) {
        } else {
            tv.setTypeface(tf);
        }
    }

    /**
     * Wires the heater switch and the runtime seekbar. The switch gets both the command click
     * listener and the restyling checked-change listener created in onCreate.
     */
    @SuppressLint("StringFormatInvalid")
    private void initControlSection(View root) {
        controlSwitch = root.findViewById(R.id.layoutAdditionalSwitch);
        applyFont(root.findViewById(R.id.tv_switch_header), AvaCarApp.textBold);
        TextView seekBartextView = root.findViewById(R.id.tv_seekbar_header);
        applyFont(seekBartextView, AvaCarApp.textBold);
        if (AvaCarApp.isBetaBuild()) {
            seekBartextView.setTextColor(getResources().getColor(R.color.vwTextDarkGrey));
        }

        controlSwitch.setOnClickListener(controlSwitchClickListener);
        controlSwitch.setOnCheckedChangeListener(controlSwitchListener);

        runtimeSeekBar = findViewById(R.id.bubbleSeekbar);
        // Max 11 gives twelve steps, from 5 to 60 minutes in 5-minute increments, matching the min
        // and max labels set below.
        runtimeSeekBar.setMax(11);


        runtimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int i, boolean b) {
                // Updates the header on every change, including changes made by setProgress in
                // code, so the text always follows the thumb.
                setRuntimeSeekbarText(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });


        ((TextView) root.findViewById(R.id.tv_seekBarMinValue)).setText(getResources().getString(R.string.minutes_short, 5));
        ((TextView) root.findViewById(R.id.tv_seekBarMaxValue)).setText(getResources().getString(R.string.minutes_short, 60));
    }

    private void setComfortLevel(int level) {
        // Puts the thumb in the middle of the level's 20-point band: level 0 is progress 10 and
        // level 4 is progress 90.
        comfortSeekBar.setProgress(level * 20 + 10);
        updateComfortColors(level);
    }

    /**
     * Wires the planning switch, the comfort info icon, the five level labels and the comfort
     * seekbar, and starts the section in its inactive look.
     */
    private void initPlanningSection(View root) {

        TextView switch_header = root.findViewById(R.id.tv_switch_header);
        applyFont(switch_header, AvaCarApp.textBold);
        switch_header.setText(R.string.dfreeeze_programming_inactive);
        setTextColorResource(switch_header, R.color.vwPieRed);


        ImageView switch_image = root.findViewById(R.id.layoutAdditionalDataImage);
        switch_image.setImageResource(R.drawable.dfreeeze_status_inactive);

        planningSwitch = root.findViewById(R.id.layoutAdditionalSwitch);
        planningSwitch.setOnClickListener(planningSwitchClickListener);
        planningSwitch.setChecked(false);
        // Built here instead of in onCreate because it needs this section's root, header and
        // image. It must exist before resetUserInput calls it.
        this.planningSwitchListener = (v, isChecked) -> onPlanningSwitchChanged(root, switch_header, switch_image, v, isChecked);
        planningSwitch.setOnCheckedChangeListener(planningSwitchListener);

        final View fancySeekbar = root.findViewById(R.id.planning_fancy_seekbar);
        fancySeekbar.findViewById(R.id.layoutAdditionalImageRight).setOnClickListener(this::onComfortInfoClicked);
        if (AvaCarApp.isBetaBuild()) {
            fancySeekbar.findViewById(R.id.layoutAdditionalImageRight).setVisibility(View.INVISIBLE);
        }


        comfortSeekBar = (SeekBar) fancySeekbar.findViewById(R.id.comfort_seekbar);
        // Every label shares one listener; onComfortLevelClicked reads the level from the tapped
        // label's text.
        final View.OnClickListener clickEvent = (v) -> onComfortLevelClicked(fancySeekbar, v);

        comfortLevelViews[0] = (TextView) root.findViewById(R.id.comfort_level_1);
        comfortLevelViews[0].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[0].setOnClickListener(clickEvent);

        comfortLevelViews[1] = (TextView) root.findViewById(R.id.comfort_level_2);
        comfortLevelViews[1].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[1].setOnClickListener(clickEvent);

        comfortLevelViews[2] = (TextView) root.findViewById(R.id.comfort_level_3);
        comfortLevelViews[2].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[2].setOnClickListener(clickEvent);

        comfortLevelViews[3] = (TextView) root.findViewById(R.id.comfort_level_4);
        comfortLevelViews[3].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[3].setOnClickListener(clickEvent);

        comfortLevelViews[4] = (TextView) root.findViewById(R.id.comfort_level_5);
        comfortLevelViews[4].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[4].setOnClickListener(clickEvent);


        comfortSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int i, boolean b) {
                // Keeps the thumb between 10 and 90, so a drag to the far edge still lands on the
                // centre of level 1 or level 5.
                if (seekbar.getProgress() < 10 || seekbar.getProgress() > 90) {
                    seekbar.setProgress((seekbar.getProgress() < 10) ? 10 : 90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!seekBar.isEnabled()) {
                    return;
                }
                // Integer division gives the band: progress 55 becomes level 2, and
                // setComfortLevel then snaps the thumb to 50. The thumb can't go past 90 here, so
                // the result is 0 to 4.
                int level = (int) Math.ceil(seekBar.getProgress() / 20);
                setComfortLevel(level);
            }

        });
    }

    /**
     * Takes a zero-based level, stores the one-based comfortLevel, and colors only the matching
     * label. Beta builds use one accent color; other builds use a color per level.
     */
    private void updateComfortColors(int level) {
        comfortLevel = level + 1;

        int userSelectedColor;

        if (AvaCarApp.isBetaBuild()) {
            switch (level) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    userSelectedColor = getResources().getColor(R.color.primaryColor);
                    break;
                default:
                    userSelectedColor = getResources().getColor(R.color.vwMediumGrey);
                    break;
            }
        } else {
            switch (level) {
                case 0:
                    userSelectedColor = getResources().getColor(R.color.vwComfort_level_one);
                    break;
                case 1:
                    userSelectedColor = getResources().getColor(R.color.vwComfort_level_two);
                    break;
                case 2:
                    userSelectedColor = getResources().getColor(R.color.vwComfort_level_three);
                    break;
                case 3:
                    userSelectedColor = getResources().getColor(R.color.vwComfort_level_four);
                    break;
                case 4:
                    userSelectedColor = getResources().getColor(R.color.vwComfort_level_five);
                    break;
                default:
                    userSelectedColor = getResources().getColor(R.color.vwGreyDark);
                    break;
            }
        }

        // Every label is first reset to the neutral grey, then the selected one is recolored. An
        // out-of-range level leaves all five grey.
        for (int i = 0; i < comfortLevelViews.length; i++) {
            if (AvaCarApp.isBetaBuild()) {
                comfortLevelViews[i].setTextColor(getResources().getColor(R.color.vwMediumGrey));
            } else {
                comfortLevelViews[i].setTextColor(getResources().getColor(R.color.vwGreyDark));
            }
            if (i == level) {
                comfortLevelViews[level].setTextColor(userSelectedColor);
            }
        }
    }

    // Separators are only shown while the switch is unchecked (and the resources enable them):
    // when checked, the half separator becomes invisible and the full separator is removed.
    private void updateSeparators(View root, boolean checked) {
        boolean showHalfSeparator = getResources().getBoolean(R.bool.showHalfSeparator);
        boolean showFullSeparator = getResources().getBoolean(R.bool.showFullSeparator);

        int halfVisibility = checked || !showHalfSeparator ? View.INVISIBLE : View.VISIBLE;
        root.findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(halfVisibility);

        int fullVisibility = checked || !showFullSeparator ? View.GONE : View.VISIBLE;
        root.findViewById(R.id.full_separator).setVisibility(fullVisibility);
    }


    /**
     * Passing -1 as the title id makes showInfoDialog skip the title.
     */
    private void onComfortInfoClicked(View v) {
        showInfoDialog(R.string.dfreeeze_info_comfortlevel, -1);
    }

    /**
     * Not cancelable, so the dialog ends through OK or Cancel. The switch is then either acted on
     * or flipped back, never left in between.
     */
    private void showWarningDialog(DialogInterface.OnClickListener onOkClick, DialogInterface.OnClickListener onCancelClick) {
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setMessage(R.string.dfreeeze_warning);
        builder.setPositiveButton(R.string.OK, onOkClick);
        builder.setNegativeButton(R.string.cancel, onCancelClick);
        builder.setCancelable(false);
        builder.show();
    }

    private void showInfoDialog(int messageId, int titleId) {
        AlertDialog.Builder builder = new DialogBuilder(this);
        // Resource ids are positive, so any value of zero or below, such as -1, means the dialog
        // has no title.
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.OK, (dialog, id) -> dismissDialogOnClick(dialog, id));
        builder.show();
    }

    private static void dismissDialogOnClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void dismissErrorDialogOnClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }


    /**
     * The car spinner is usable only with two or more entries; with one car, or only the
     * placeholder, its background arrow is made invisible.
     */
    private void updateCarSpinnerAvailability() {
        int carArraySize = carList.size();
        boolean isEnabled;

        if (carArraySize <= 1) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }

        int alpha = isEnabled ? 255 : 0;

        VwcLogger.debug(TAG, "check Car-Spinner Availability... " + isEnabled);

        carSpinner.setEnabled(isEnabled);
        // Besides setVisible, the alpha is set on a mutated copy so the change does not affect
        // other spinners sharing the same background drawable.
        carSpinner.getBackground().setVisible(isEnabled, false);
        carSpinner.getBackground().mutate().setAlpha(alpha);

    }


    /**
     * The flag is the switch's checked state: true locks and greys the view and, recursively, its
     * layout children, and false unlocks and recolors them. The view passed in must be a
     * LinearLayout, RelativeLayout or FrameLayout.
     */
    private void setViewEnabledState(View v, boolean isEnabled) {
        // The view's enabled state is the inverse of the flag, so an active heater or program
        // disables its input rows.
        v.setEnabled(!isEnabled);

        int greyDarkColor = getResources().getColor(R.color.vwGreyDark);
        int greymedium = getResources().getColor(R.color.vwMediumGrey);
        int backgroundColor = getResources().getColor(R.color.vwBackground);


        int viewId = v.getId();
        // Comfort-scale containers and labels keep their own background; every other row turns
        // medium grey when locked and white when unlocked.
        if (viewId != R.id.comfort_numbers
                && viewId != R.id.comfort_level_1
                && viewId != R.id.comfort_level_2
                && viewId != R.id.comfort_level_3
                && viewId != R.id.comfort_level_4
                && viewId != R.id.comfort_level_5
                && viewId != R.id.comfort_frame_layout_1
                && viewId != R.id.comfort_frame_layout_2
                && viewId != R.id.comfort_frame_layout_3
                && viewId != R.id.comfort_frame_layout_4
                && viewId != R.id.comfort_frame_layout_5) {
            if (isEnabled) {
                v.setBackgroundColor(greymedium);
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
        }


        // Saturation 0 turns drawables grey while keeping their shapes. It is used for icons,
        // seekbars and the spinner background below.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);


        LinearLayout ll = null;
        RelativeLayout rl = null;
        FrameLayout fl = null;
        ViewGroup allChildren = null;

        if (v instanceof LinearLayout) {
            ll = (LinearLayout) v;
            allChildren = ll;
        }
        if (v instanceof RelativeLayout) {
            rl = (RelativeLayout) v;
            allChildren = rl;
        }
        if (v instanceof FrameLayout) {
            fl = (FrameLayout) v;
            allChildren = fl;
        }

        for (int i = 0; i < allChildren.getChildCount(); i++) {
            View child = allChildren.getChildAt(i);
            child.setEnabled(!isEnabled);

            // Nested layouts are handled by recursion, so deeper rows such as the comfort labels
            // are locked too.
            if (child instanceof LinearLayout || child instanceof RelativeLayout || child instanceof FrameLayout) {
                setViewEnabledState(child, isEnabled);
            }
            if (child.getId() == R.id.layoutAdditionalDataSeparator) {
                if (isEnabled) {
                    child.setBackgroundColor(greymedium);
                } else {
                    child.setBackgroundColor(backgroundColor);
                }
            }

            // Locking greys every text. Unlocking recolors only the runtime header and the value
            // text; other texts keep their current color, and the comfort labels are recolored by
            // the SeekBar branch.
            if (child instanceof TextView) {
                if (isEnabled) {
                    ((TextView) child).setTextColor(greymedium);
                } else {
                    if (child.getId() == R.id.tv_seekbar_header) {
                        if (AvaCarApp.isBetaBuild()) {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.vwTextDarkGrey));
                        } else {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.primaryColor));
                        }
                    }

                    if (child.getId() == R.id.layoutAdditionalTextView) {
                        ((TextView) child).setTextColor(getResources().getColor(R.color.tripRowTextColor));
                    }
                }

            } else if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();
                if (drawable != null) {
                    if (isEnabled) {
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        drawable.setColorFilter(filter);
                    } else {
                        drawable.clearColorFilter();
                    }
                }
            } else if (child instanceof BubbleSeekBar) {
                // For a BubbleSeekBar only the thumb is filtered. The thumb is mutated first so
                // the filter does not reach other users of the same drawable.
                BubbleSeekBar seekBar = (BubbleSeekBar) child;

                Drawable fancyThumb = seekBar.getThumb().mutate();

                if (isEnabled) {
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    fancyThumb.setColorFilter(filter);
                } else {
                    fancyThumb.clearColorFilter();
                }


            } else if (child instanceof SeekBar) {
                SeekBar mSeekBar = (SeekBar) child;
                Drawable seekbar = mSeekBar.getProgressDrawable();
                Drawable thumb = mSeekBar.getThumb();


                if (isEnabled) {
                    seekbar.setColorFilter(new ColorMatrixColorFilter(matrix));
                    thumb.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    seekbar.clearColorFilter();
                    thumb.clearColorFilter();
                    // Unlocking the comfort seekbar recolors the level labels from comfortLevel,
                    // because the text branch greyed them on the way in.
                    updateComfortColors(comfortLevel - 1);


                }
            } else if (child instanceof Spinner) {

                // A fresh spinner background is loaded on each call and greyed on a mutated copy
                // when locked, so the shared resource is never tinted.
                Drawable spinner_with_miniicon = getResources().getDrawable(R.drawable.spinner_with_miniicon);

                if (isEnabled) {
                    child.setBackgroundColor(greyDarkColor);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    spinner_with_miniicon.mutate().setColorFilter(filter);

                } else {
                    child.setBackgroundColor(backgroundColor);
                }
                child.setBackground(spinner_with_miniicon);

            }
        }

    }

    /**
     * Sets the departure to today at the chosen hour and minute. A time that is already past
     * becomes tomorrow: picking 06:00 at 14:00 gives tomorrow 06:00.
     */
    private void onDepartureTimeSet(Calendar c, TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        VwcLogger.debug(TAG, "Gew\u00e4hlte DepartureTime: " + hourOfDay + ":" + minuteOfHour);
        departureTime = Calendar.getInstance();
        departureTime.setTimeZone(TimeZone.getDefault());

        departureTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        departureTime.set(Calendar.MINUTE, minuteOfHour);
        String day = getString(R.string.today);
        c.setTimeInMillis(Calendar.getInstance().getTimeInMillis());


        // c is reset to the current moment first, so the check compares against now and not
        // against when the picker was opened.
        if (departureTime.compareTo(c) < 0) {
            day = getString(R.string.tomorrow);
            departureTime.add(Calendar.HOUR_OF_DAY, 24);
        }


        setDepartureText(day);

    }

    private void setDepartureText(String text) {
        View view = findViewById(R.id.planning_departure_time);
        TextView valueTextView = view.findViewById(R.id.layoutAdditionalTextView);

        // Null shows the prompt text; otherwise the day label is joined with the locale's short
        // time, for example today and 7:05.
        String time = (text == null) ? getString(R.string.dfreeeze_please_set_departure_time) : text + ", " + formatDepartureTime(false);

        valueTextView.setText(time);
    }

    /**
     * With simple true it returns a fixed "HH:mm" string (07:05) for requests; with false it
     * returns the locale's short time for display. Without a departure it returns the prompt text.
     */
    private String formatDepartureTime(boolean simple) {
        String formattedDateTime = "";
        DateFormat mediumTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);


        if (departureTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            formattedDateTime = simple ? simpleDateFormat.format(departureTime.getTime()) : mediumTimeFormat.format(departureTime.getTime());
        } else {
            formattedDateTime = getString(R.string.dfreeeze_please_set_departure_time);
        }

        return formattedDateTime;
    }

    /**
     * Shows the runtime for a seekbar step: step 3 reads 20 minutes.
     */
    private void setRuntimeSeekbarText(int progress) {
        TextView text = findViewById(R.id.tv_seekbar_header);
        String textString = getString(R.string.dfreeeze_runtime) + ": " + (progress + 1) * 5 + " " + getResources().getString(R.string.minutes);
        VwcLogger.debug(TAG, "setRuntimeSeekbarText: i=" + progress + " -> " + textString);
        text.setText(textString);
    }

    /**
     * Used for cars whose runtime cannot be read. The header says unknown and the thumb is hidden
     * so no value is implied.
     */
    private void setUnknownRuntimeText() {
        TextView text = (TextView) findViewById(R.id.tv_seekbar_header);

        String runtime = getString(R.string.dfreeeze_runtime) + " " + getString(R.string.unknown);
        text.setText(runtime);
        runtimeSeekBar.getThumb().setAlpha(0);

        VwcLogger.debug(TAG, "setRuntimeSeekbarText: " + runtime);
    }

    private void showErrorDialog(int messageId) {
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.OK, (dialog, id) -> dismissErrorDialogOnClick(dialog, id));
        builder.show();
    }

    /**
     * Opens the external cars page in the embedded web view when a network is available, and stops
     * polling while it is shown.
     */
    private void openAddVehicleWebView(DialogInterface dialog, int id) {
        // Prüfen, ob eine Internetverbindung besteht
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            showErrorDialog(R.string.no_internet_connection);
        } else {
            String url = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getCarsPageUrl();
            // WebView initialisieren

            WebView webview = (WebView) findViewById(R.id.dfreeeze_add_vehicle_webview);
            WebSettings webSettings = webview.getSettings();
            // JavaScript is turned on for the embedded cars page, and webViewClient below watches
            // its navigation.
            webSettings.setJavaScriptEnabled(true);


            webview.setWebViewClient(webViewClient);
            webview.loadUrl(url);
            webview.setVisibility(View.VISIBLE);

            VwcLogger.debug(TAG, "Quit polling for Updates...");
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Watches navigation inside the add-vehicle page; SSL errors are handed to SslErrorHelper.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SslErrorHelper.INSTANCE.handleSslError(getApplicationContext(), handler, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            VwcLogger.debug(TAG, "overridden url loading: " + url);

            // A URL ending in "#carsViewSettings" closes the web view, clears its cache, forgets
            // the selected car, hides the keyboard and reloads the car list, so a newly added car
            // appears.
            if (url.endsWith("#carsViewSettings")) {
                boolean keepCache = false;
                wView.stopLoading();
                wView.setVisibility(View.GONE);
                wView.clearCache(keepCache);
                selectedCar = null;
                heaterClient.getCarsAsync();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(wView.getWindowToken(), 0);
                // Returning false lets the WebView keep handling the URL itself, though it is
                // already hidden.
                return false;

            }
            return super.shouldOverrideUrlLoading(wView, request);
        }
    };

    /**
     * Reloads the control saved for the selected car and applies its mode, runtime and switch
     * state. It returns whether that control was active, and true when none exists, in which case
     * the UI is left unchanged.
     */
    private boolean applySavedControl() {
        savedControlValues = heaterClient.getControlForId(selectedCar.getId());
        VwcLogger.debug(TAG, "ApplySavedControl for " + selectedCar.getId() + ": " + savedControlValues);
        boolean savedActive = true;

        if (savedControlValues != null) {
            for (int i = 0; i < savedControlValues.length; i++) {
                VwcLogger.debug(TAG, "Inhalte von controlValues: " + i + ": " + savedControlValues[i]);
            }
            int savedMode = (int) savedControlValues[0];
            int savedRuntime = (int) savedControlValues[1];
            // Active means any mode other than OFF. The spinner is only moved for an active mode,
            // since OFF has no spinner entry.
            savedActive = savedMode != ClimateControl.HeaterMode.OFF.ordinal();

            if (savedActive) {
                modeSpinner.setSelection(savedMode);
            }

            // Rounds the runtime up to a 5-minute step: 30 gives step 5 (30 minutes), 7 gives step
            // 1 (10 minutes). Values of 1 or below give step 0.
            int progress = Math.max(((savedRuntime - 1) / 5), 0);
            runtimeSeekBar.setProgress(progress);
            controlSwitch.setChecked(savedActive);
            controlSwitchListener.onCheckedChanged(controlSwitch, savedActive);
        }
        return savedControlValues != null ? savedActive : true;

    }

    /**
     * Restores the program the client keeps for the selected car: comfort level, departure time
     * and an active planning switch. It returns false when none exists, so the caller can turn
     * planning off.
     */
    private boolean applySavedProgram() {
        savedProgram = heaterClient.getProgramForId(selectedCar.getId());
        VwcLogger.debug(TAG, "ApplySavedProgram : " + savedProgram);


        if (savedProgram != null) {

            String savedDepartureTime = savedProgram[1];
            int savedComfortLevel = Integer.parseInt(savedProgram[2]);

            setComfortLevel(savedComfortLevel - 1);

            String time[] = savedDepartureTime.split(":");


            departureTime = Calendar.getInstance();

            int hours = Integer.valueOf(time[0]);
            int minutes = Integer.valueOf(time[1]);

            departureTime.set(Calendar.HOUR_OF_DAY, hours);
            departureTime.set(Calendar.MINUTE, minutes);

            Calendar today = Calendar.getInstance();

            // The cut-off is one hour ahead: at 07:30 a saved 08:00 falls before 08:30 and is
            // shown as tomorrow 08:00.
            today.add(Calendar.HOUR_OF_DAY, 1);

            String day = getString(R.string.today);

            if (departureTime.compareTo(today) < 0) {
                day = getString(R.string.tomorrow);
                departureTime.add(Calendar.HOUR_OF_DAY, 24);
            }

            setDepartureText(day);

            // The listener is called directly so the section is restyled even if the switch was
            // already checked.
            planningSwitch.setChecked(true);
            planningSwitchListener.onCheckedChanged(planningSwitch, true);
        }
        return savedProgram != null ? true : false;
    }

    /**
     * Shows the login failure toast and closes the activity. The progress dialog is dismissed
     * first so it does not outlive the window.
     */
    private void showLoginFailureAndFinish() {
        dismissProgress();
        this.runOnUiThread(this::showLoginFailureToast);
        this.finish();
        return;
    }

    private void showLoginFailureToast() {
        Toast.makeText(this, R.string.login_failure, Toast.LENGTH_SHORT).show();
    }


    /**
     * Back first moves back inside the web view's history, then closes a visible web view and
     * reloads the cars; only with the web view hidden does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.dfreeeze_add_vehicle_webview);

        if (webView.canGoBack() && webView.getVisibility() == View.VISIBLE) {
            webView.goBack();
        } else if (webView.getVisibility() == View.VISIBLE) {
            boolean keepCache = false;
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            webView.clearCache(keepCache);
            selectedCar = null;
            heaterClient.getCarsAsync();
        } else {
            super.onBackPressed();
        }
    }

    private void setupAdditionalDataWithIcon(View view, int imageResourceId, String
            description, String text, int rightImageResourceId) {
        setupAdditionalData(view, imageResourceId, description, text);
        ((ImageView) view.findViewById(R.id.layoutAdditionalImageRight)).setImageResource(rightImageResourceId);
    }

    private void setupAdditionalData(View view, int imageResourceId, String
            description, String text) {
        setupAdditionalDataInternal(view, imageResourceId, description, text, false);
    }

    /**
     * A null description clears the description text, while a null text leaves the current value
     * text as it is. The separators are restyled only when asked.
     */
    private void setupAdditionalDataInternal(View view, int imageResourceId, String
            description, String text, boolean updateSeparator) {
        ((ImageView) view.findViewById(R.id.layoutAdditionalDataImage)).setImageResource(imageResourceId);
        if (description != null) {
            TextView descriptionView = ((TextView) view.findViewById(R.id.layoutAdditionalDataDescription));
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.layoutAdditionalDataDescription)).setText("");
        }
        if (text != null) {
            ((TextView) view.findViewById(R.id.layoutAdditionalTextView)).setText(text);
        }
        if (updateSeparator) {
            updateSeparators(view, false);
        }
    }

    private void setupDepartureRow(View row, int imageResourceId, String
            description, String text) {
        setupAdditionalData(row, imageResourceId, description, text);
        row.setOnClickListener((v) -> showTimePicker(v));
    }

    /**
     * Safe to call before any dialog exists; dismissing an already closed dialog has no effect.
     */
    private void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    /**
     * After a successful login the car list is requested; a failed login closes the screen.
     */
    @Override
    public void fetchLogin(ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onLoginReady");
        VwcLogger.debug(TAG, "" + response.isSuccessful() + " / " + response.getMessage());

        if (response.isSuccessful()) {
            heaterClient.getCarsAsync();
        } else {
            showLoginFailureAndFinish();
        }
    }

    /**
     * Sets the planning switch from the result: on after success, off with a toast after failure.
     * Only the checked-change restyling runs, since setChecked does not fire the click listener.
     */
    @Override
    public void fetchVehicleInfo(String carId, ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onProgramHeaterReady");
        VwcLogger.debug(TAG, "" + response.isSuccessful() + " / " + response.getMessage());

        if (response.isSuccessful()) {
            planningSwitch.setChecked(true);
        } else {
            planningSwitch.setChecked(false);
            Toast.makeText(getApplicationContext(),
                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        dismissProgress();
    }


    /**
     * Rebuilds carList from the response, adds the placeholder when it is empty, and then selects
     * a car. It also requests that car's status and refreshes the spinner and its availability.
     */
    @Override
    public void fetchConfig(final ApiResponse<ItemListWrapper> response) {
        VwcLogger.debug(TAG, "onGetCarsReady - " + response.isSuccessful());

        if (!response.isSuccessful()) {
            showLoginFailureAndFinish();
            return;
        }
        try {

            carList.clear();

            ItemListWrapper data = response.getData();
            List<CarItem> cars = data.getItems();
            for (CarItem car : cars) {
                VwcLogger.debug(TAG, "Car: " + car.getName() + " / " + car.getId() + " / " + car.getCategory());
                carList.add(car);
            }

            VwcLogger.debug(TAG, carList.size() + " cars added to carList.");
            // With only the placeholder there is nothing to poll, so polling is stopped.
            if (carList.isEmpty()) {
                addDummyCar();
                //disable polling
                VwcLogger.debug(TAG, "Quitting polling for Updates...");
                handler.removeCallbacks(pollRunnable);
            }

            String lastUsedId = heaterClient.getLastRequestId();

            VwcLogger.debug(TAG, "Last Used Vehicle: " + lastUsedId);

            // Selects the car whose id matches the client's last requested id, ignoring case. If
            // several match, the last one wins.
            for (CarItem car : carList) {
                if (car.getId() != null && car.getId().equalsIgnoreCase(lastUsedId)) {
                    selectedCar = car;
                    int lastUsedCarIndex = carList.indexOf(car);
                    carSpinner.setSelection(lastUsedCarIndex);
                    VwcLogger.debug(TAG, "Id of Last Used Vehicle found at: " + lastUsedCarIndex);
                }
            }

            // Falls back to the first entry, which is the placeholder when no car was returned; a
            // selectedCar kept from earlier is left as it is.
            if (selectedCar == null) {
                selectedCar = carList.get(0);
            }


            if (selectedCar.getId() != null) {
                heaterClient.getStatusAsync(selectedCar.getId());
            }

            carAdapter.notifyDataSetChanged();
            updateCarSpinnerAvailability();
        } catch (Exception e) {
            VwcLogger.debug(TAG, "Error: " + e.toString());
        }

    }

    /**
     * Applies a schedule received for the selected car: comfort level, departure day and time, and
     * an active planning switch. Results for other car ids are ignored, and an empty slot leaves
     * the planning section unchanged.
     */
    @Override
    public void fetchResponse(String carId, ApiResponse<ScheduleResponse> response) {
        this.dismissProgress();
        VwcLogger.debug(TAG, "onGetLastScheduleReady. " + response.isSuccessful());
        // The progress dialog is closed before this check, so a stale answer for another car still
        // ends the waiting indicator.
        if (selectedCar != null && !carId.equalsIgnoreCase(selectedCar.getId())) {
            VwcLogger.debug(TAG, "returning, because I got schedule infos for wrong id: " + carId + " instead of " + selectedCar.getId());
            return;
        }
        if (!response.isSuccessful()) {

            Toast.makeText(getApplicationContext(),
                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        ScheduleResponse scheduleData = response.getData();

        ScheduleSlot departureProps = scheduleData.getSlot();

        if (departureProps != null) {


            VwcLogger.debug(TAG, "ScheduleStatus: "
                    + departureProps.getComfortLevel() + " / "
                    + departureProps.getTimeLabel() + " / "
                    + departureProps.getDayName()
            );
            String day = "";
            // Only day names TODAY and TOMORROW set a label; any other value leaves the day text
            // empty.
            if (ScheduleSlot.DayType.TODAY.name().equals(departureProps.getDayName())) {
                day = getString(R.string.today);
            } else if (ScheduleSlot.DayType.TOMORROW.name().equals(departureProps.getDayName())) {
                day = getString(R.string.tomorrow);
            }

            setComfortLevel(departureProps.getComfortLevel() - 1);

            String scheduleTime = departureProps.getTimeLabel();
            String[] time = scheduleTime.split(":");

            departureTime = Calendar.getInstance();

            int hours = Integer.parseInt(time[0]);
            // Minutes are the first two characters after the first colon, so a label such as
            // "07:45:00" gives 7 hours and 45 minutes.
            int minutes = Integer.parseInt(time[1].substring(0, 2));

            VwcLogger.debug(TAG, "Zeitinfos aus .getTime() rausfischen: " + scheduleTime + " -> " + hours + ":" + minutes);
            departureTime.set(Calendar.HOUR_OF_DAY, hours);
            departureTime.set(Calendar.MINUTE, minutes);

            VwcLogger.debug(TAG, "DepartureTime: " + departureTime.toString());


            setDepartureText(day);

            this.planningSwitch.setChecked(true);
            planningSwitchListener.onCheckedChanged(planningSwitch, true);

            // Once the backend schedule is shown, the client's program for this car is overwritten
            // with 0, null and 0.
            this.heaterClient.setProgramForId(selectedCar.getId(), 0, null, 0);
        }
    }


    /**
     * A failed result undoes the user's last heater switch change by flipping the switch back,
     * then closes the progress dialog.
     */
    @Override
    public void fetchDetails(String carId, ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onStartHeaterReady");
        VwcLogger.debug(TAG, "" + response.isSuccessful() + " / " + response.getData());

        if (!response.isSuccessful()) {
            boolean isChecked = controlSwitch.isChecked();
            controlSwitch.setChecked(!isChecked);
            Toast.makeText(getApplicationContext(),
                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        this.dismissProgress();
    }


    /**
     * A failed result flips the planning switch back to its previous state, then closes the
     * progress dialog.
     */
    @Override
    public void fetchImage(String carId, ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onCancelProgramReady");
        VwcLogger.debug(TAG, "" + response.isSuccessful() + " / " + response.getMessage());

        if (!response.isSuccessful()) {
            planningSwitch.setChecked(!planningSwitch.isChecked());
            Toast.makeText(getApplicationContext(),
                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        dismissProgress();
    }

    /**
     * After a successful result it caches the saved control and program for the car, asks for its
     * latest messages and schedule, and starts polling. On failure only the progress dialog is
     * closed.
     */
    @Override
    public void fetchOffers(String carId, ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onGetStatusReady for id " + carId + ".");
        VwcLogger.debug(TAG, "" + response.isSuccessful() + " / " + response.getMessage());

        if (carId != null && response.isSuccessful()) {
            savedControlValues = this.heaterClient.getControlForId(carId);
            savedProgram = this.heaterClient.getProgramForId(carId);
            heaterClient.getLastMessagesAsync(carId);
            heaterClient.getLastSchedule(carId);

            VwcLogger.debug(TAG, "Starting polling for Updates...");
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 60000);   //Start Polling
        } else {
            VwcLogger.debug(TAG, "onGetStatusReady NOT SUCCESSFUL");
            dismissProgress();
        }
    }

    /**
     * Works out the heater switch state from the first HeaterRuntimeStatus in the latest messages.
     * It weighs the backend status against the control saved locally, using their timestamps.
     */
    @Override
    public void fetchStatus(String carId, ApiResponse<StatusListHolder> response) {
        VwcLogger.debug(TAG, "onGetLastMessagesReady: " + response.isSuccessful() + " Id:" + carId);


        // Messages for a car other than the selected one are dropped, for example when the user
        // switched cars while a poll was running.
        if (!carId.equalsIgnoreCase(selectedCar.getId())) {
            VwcLogger.debug(TAG, "Got LastMessages for another car's id. Returning...");

            return;
        }

        if (!response.isSuccessful()) {
            Toast.makeText(getApplicationContext(),
                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show();

            return;
        }

        Calendar controlTime = null;
        if (savedControlValues != null) {
            long timeInMillis = savedControlValues[2];
            controlTime = Calendar.getInstance();
            controlTime.setTimeInMillis(timeInMillis);
            VwcLogger.debug(TAG, "...using a saved control from: " + controlTime.getTime().toString());
        } else {
            VwcLogger.debug(TAG, "No saved control available!");
        }

        for (HeaterStatus status : response.getData().getStatuses()) {
            boolean applied;

            VwcLogger.debug(TAG, "Status Message: " + status.getClass() + " - " + status.getLabel() + " - " + status.getDetail() + " - " + status.getTimestamp());
            if (status instanceof HeaterRuntimeStatus) {
                HeaterRuntimeStatus detail = (HeaterRuntimeStatus) status;
                ClimateControl.HeaterMode heaterMode = detail.getMode();

                Calendar statusTime = Calendar.getInstance();
                statusTime.setTimeInMillis(status.getTimestamp());
                VwcLogger.debug(TAG, "HeaterStatus is from: " + statusTime.getTime().toString());

                int compareResult;
                // Without a saved control, compareResult 1 makes the backend status win.
                if (controlTime != null) {
                    VwcLogger.debug(TAG, "SavedControl is from: " + controlTime.getTime().toString());
                    compareResult = statusTime.compareTo(controlTime);
                    VwcLogger.debug(TAG, "...therefore, the result is: " + compareResult);
                } else {
                    //if no savedcontrol exists, simply use the backend
                    compareResult = 1;
                }


                if (compareResult < 0) {
                    VwcLogger.debug(TAG, "Status is older than saved control!");
                    if (savedControlValues != null) {
                        VwcLogger.debug(TAG, "controlvalues[0]:" + savedControlValues[0] + " / operationmode:" + detail.getMode().ordinal());
                    }
                    int offValue = ClimateControl.HeaterMode.OFF.ordinal();


                    // Even when the status is older, an active backend heater beats a saved
                    // control that says OFF; in every other older case the saved control is
                    // applied.
                    if (detail.getMode() != ClimateControl.HeaterMode.OFF && savedControlValues != null && savedControlValues[0] == offValue) {
                        VwcLogger.debug(TAG, "Backend says active, savedControl says inactive. Showing the backend state...");
                        applied = applyHeaterStatus(detail);
                    } else {
                        applied = applySavedControl();
                    }
                } else {
                    VwcLogger.debug(TAG, "Status is younger than saved control (or none available) -> apply received status");
                    applied = applyHeaterStatus(detail);
                }

                // The spinner follows the backend mode in every case, using positions 0, 1 and 2
                // for auto, heat and cool. An OFF mode leaves it unchanged.
                if (heaterMode == ClimateControl.HeaterMode.AUTO)
                    modeSpinner.setSelection(0);
                if (heaterMode == ClimateControl.HeaterMode.HEAT)
                    modeSpinner.setSelection(1);
                if (heaterMode == ClimateControl.HeaterMode.COOL)
                    modeSpinner.setSelection(2);


                // The switch is set and the section restyled with the decided state, even if
                // applySavedControl already set the same value.
                this.controlSwitch.setChecked(applied);
                controlSwitchListener.onCheckedChanged(controlSwitch, applied);
                break;
            }
        }
    }

    /**
     * Returns whether the heater switch should show as on. OFF returns false; an active mode
     * returns true unless a car below category 4 reports no remaining runtime.
     */
    private boolean applyHeaterStatus(HeaterRuntimeStatus detail) {
        boolean applied = false;
        ClimateControl.HeaterMode heaterMode = detail.getMode();
        VwcLogger.debug(TAG, "applying heater status from backend...");
        if (heaterMode != ClimateControl.HeaterMode.OFF) {
            //Mode is Heat, Cool, Auto
            applied = true;
            //Werte nach Fahrzeugklassen aufdroeseln
            int vehicleClass = Integer.valueOf(selectedCar.getCategory());

            if (vehicleClass < 4) {
                //Fahrzeugklassen unter 4 koennen die verbleibende Betriebszeit ausgeben
                int remainingRuntime = detail.getRemainingRuntime();
                VwcLogger.debug(TAG, "Remaining Runtime per Backend: " + remainingRuntime + "min");
                if (remainingRuntime > 0) {
                    // Example: 23 remaining minutes give step (23 - 1) / 5 = 4, shown as 25
                    // minutes.
                    int runtimeProgress = Math.max(((remainingRuntime - 1) / 5), 0);
                    runtimeSeekBar.setProgress(runtimeProgress);
                } else {
                    applied = false;
                    // A car without remaining runtime counts as not running, and the seekbar goes
                    // back to the 30-minute default.
                    runtimeSeekBar.setProgress(5);
                }
            } else {
                //Fahrzeugklasse 4+ koennen das nicht -> Anzeige deaktivieren
                setUnknownRuntimeText();
            }
        }
        return applied;
    }

    /**
     * Handles a failed call according to its type. A failed car list leads to the placeholder, and
     * a failed start or program request flips the matching switch back. A failed schedule falls
     * back to the locally saved program; every other failure shows a toast, with a note when no
     * network is available.
     */
    @Override
    public void reportError(String carId, ClimateControl.HeaterCall heaterCall, Throwable t) {
        String errorMessage = getString(R.string.something_went_wrong);

        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            errorMessage += " " + getString(R.string.no_internet_connection);
        }


        VwcLogger.debug(TAG, "onCallFailure bei " + heaterCall.name() + ": " + t.getMessage() + "...");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (heaterCall == ClimateControl.HeaterCall.GetCars) {
            addDummyCar();
        }
        if (heaterCall == ClimateControl.HeaterCall.ProgramHeater) {
            planningSwitch.setChecked(!planningSwitch.isChecked());

        }
        if (heaterCall == ClimateControl.HeaterCall.StartHeater) {
            controlSwitch.setChecked(!controlSwitch.isChecked());

        }
        if (heaterCall == ClimateControl.HeaterCall.LastSchedule) {
            // Here no toast is shown. When no program is stored either, planning is turned off and
            // restyled.
            if (!applySavedProgram()) {
                planningSwitch.setChecked(false);
                planningSwitchListener.onCheckedChanged(planningSwitch, false);
            }
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            VwcLogger.debug(TAG, "...showing Toast: " + t.getMessage());
        }
    }

}

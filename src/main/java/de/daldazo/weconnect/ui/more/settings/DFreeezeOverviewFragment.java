/*
 * Shows and controls a remote heater for one selected car. It loads the car list, then that car's
 * status, last messages and last schedule through a shared client, and shows them in a heater
 * section (switch, mode, runtime) and a planning section (switch, departure time, comfort level).
 * User actions on the switches call async client methods, show a blocking progress dialog and
 * restart a 60-second polling loop. The client answers through the ApiService callbacks,
 * registered in onResume and removed in onPause. These callbacks hide the progress, undo a switch
 * on failure, and apply either the backend state or the values the client saved locally, whichever
 * is newer.
 */
package de.daldazo.weconnect.ui.more.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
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
import androidx.fragment.app.FragmentActivity;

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

import app.core.StatusListHolder;
import app.core.ApiService;
import app.core.ScheduleSlot;
import app.core.HeaterStatus;
import app.core.CarHeaterClient;
import app.core.ScheduleResponse;
import app.core.HomeFragment;
import app.core.PreferenceStore;
import app.core.CarItem;
import de.daldazo.avacar.ui.dfreeeze.SpinnerListAdapter;
import app.core.VwcLogger;
import app.core.ItemListWrapper;
import app.core.LegalConsentDialogs;
import app.core.HeaterRuntimeStatus;
import androidx.navigation.Navigation;
import app.core.NavActions;
import app.core.SslErrorHelper;
import app.core.DialogBuilder;
import app.core.NetworkUtils;
import app.core.ClimateControl;
import app.core.ApiResponse;
import app.core.ActiveVehicleManager;
import app.core.CredentialStore;

import okhttp3.ResponseBody;

/**
 * Receives all backend results through the ApiService callbacks, so most of its state changes
 * happen there rather than in the click handlers; the callbacks read views bound in onCreateView
 * and therefore need the view to exist.
 */
public class DFreeezeOverviewFragment extends HomeFragment implements ApiService {

    /**
     * Log tag passed to every VwcLogger call in this class.
     */
    final static String TAG = "DFOverviewFragment";

    // Switches for Heater Control and Planning
    private SwitchCompat heaterSwitch;
    /**
     * Both switches are looked up with the same id layoutAdditionalSwitch, each inside its own
     * section root, so a lookup from the wrong root would return the other section's switch.
     */
    private SwitchCompat planningSwitch;

    // TextViews for the Comfortlevel
    private TextView[] comfortLevelViews = new TextView[5];

    // Listener Interfaces for the Switches
    private View.OnClickListener heaterClickListener;
    /**
     * Assigned in onCreateView before setupControlSection registers it; resetUserInput,
     * applySavedControl and fetchStatus also call it directly right after setChecked, so the
     * section's look is refreshed even when the checked state did not change and no change event
     * fires.
     */
    private CompoundButton.OnCheckedChangeListener controlCheckedListener;
    private View.OnClickListener planningClickListener;
    /**
     * Created in setupPlanningSection; resetUserInput, applySavedProgram, fetchResponse and
     * reportError call it directly after setChecked for the same reason as controlCheckedListener.
     */
    private CompoundButton.OnCheckedChangeListener planningCheckedListener;

    // Seekbars for Runtime and ComfortLevel
    private BubbleSeekBar runtimeSeekBar;
    /**
     * Progress is kept between 10 and 90 by its change listener; the 0-based level n sits at
     * n*20+10, so level index 2 (shown as level 3) is at 50.
     */
    private SeekBar comfortSeekBar;

    // Dropdownbox for the Heating Mode
    private Spinner modeSpinner;

    // Progress Dialog
    private ProgressDialog progressDialog;

    // Timestamp for DepartureTime
    private Calendar departureTime = null;

    // Available cars and the currently selected Car
    List<CarItem> cars = new ArrayList<>();
    /**
     * Holds either a real car or the placeholder with a null id; the click handlers and pollTask
     * read it without a null check, so they rely on a car having been chosen by fetchConfig or the
     * car spinner first.
     */
    private CarItem selectedCar = null;

    private Spinner carSpinner;
    /**
     * Built over the cars list itself, so additions and clears on cars show in the spinner after
     * notifyDataSetChanged.
     */
    private SpinnerListAdapter carAdapter;
    /**
     * Shared client obtained in onCreateView; every backend request goes through it, and its
     * results come back through this class's ApiService methods.
     */
    private ClimateControl presenter;
    /**
     * Root of the inflated layout; later lookups by id start here, so they only work after
     * onCreateView.
     */
    private View rootView;

    // Schedule Management Stuff
    private final Handler pollHandler = new Handler();
    /**
     * Locally saved heater control for the selected car, or null; fetchOffers refreshes it before
     * requesting messages, so fetchStatus can compare its save time with the backend status time.
     */
    private long[] savedControlValues = null;
    /**
     * Locally saved program for the selected car, or null; applySavedProgram reads index 1 as an
     * "HH:mm" departure and index 2 as the 1-based comfort level.
     */
    private String[] savedProgram = null;
    /**
     * 1-based comfort level (1 to 5 for valid indexes), written only by highlightComfortLevel and
     * sent with programHeaterAsync.
     */
    private int comfortLevel;

    // OverrideUrlLoading
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Hands the certificate error and its handler to the shared helper, which decides how
            // the page load continues.
            SslErrorHelper.INSTANCE.handleSslError(getContext(), handler, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String urlToLoad = request.getUrl().toString();

            VwcLogger.debug(TAG, "overridden url loading: " + urlToLoad);

            // intercept car page
            if (urlToLoad.endsWith("#carsViewSettings")) {
                // A URL ending in #carsViewSettings means the vehicle page is finished: the web
                // view is hidden, the selection is cleared and the car list is reloaded, so
                // fetchConfig selects a car again. isActive closes the view in the same way.
                view.stopLoading();
                view.setVisibility(View.GONE);
                view.clearCache(false);
                selectedCar = null;
                presenter.getCarsAsync();

                //hide the keyboard again!
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    };

    /**
     * Applies the font only when supportsBackgroundSync() is false; otherwise the layout's own
     * typeface stays.
     */
    private void setTypefaceIfAllowed(TextView view, Typeface typeface) {
        if (!AvaCarApp.supportsBackgroundSync()) {
            view.setTypeface(typeface);
        }
    }

    /**
     * The click has already toggled the switch when this runs, so state is the requested new state
     * and undoing it means setting !state.
     */
    private void onHeaterSwitchClicked(View view) {
        // Runtime bar positions 0..11 map to 5..60 minutes in 5-minute steps, e.g. position 5
        // gives (5+1)*5 = 30 minutes.
        int mins = (runtimeSeekBar.getProgress() + 1) * 5;
        final boolean state = heaterSwitch.isChecked();
        if (selectedCar.getId() == null) {
            showMessage(R.string.dfreeeze_no_car_no_action);
            heaterSwitch.setChecked(!state);
        } else if (!BaseHomeActivity.loggingEnabled) {
            Context toastContext = getContext();
            Toast.makeText(toastContext, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
        } else if (state) {
            showWarningDialog((dialog, which) -> onHeaterModeConfirmed(mins, dialog, which),
                    (dialog, which) -> onStartHeaterCancelled(state, dialog, which));
        } else {
            // Turning it off is sent at once with mode OFF; restarting the polling timer schedules
            // the next poll 60 s after this request.
            VwcLogger.debug(TAG, "Set heater status: [CarID:" + selectedCar
                    + ", Mode: OFF"
                    + ", Restlaufzeit:" + mins + "]");
            presenter.startHeaterAsync(selectedCar.getId(), ClimateControl.HeaterMode.OFF, mins);
            resetPollingTimer();
            showProgress();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Static bridge through which the anonymous seekbar listener calls the private method on an
     * explicit instance; resetUserInputFor, showProgressFor, updateRuntimeFor and hideProgressFor
     * follow the same pattern.
     */
    static void applyComfortLevel(DFreeezeOverviewFragment dFreeezeOverviewFragment, int comfortLevel) {
        dFreeezeOverviewFragment.setComfortLevelProgress(comfortLevel);
    }

    /**
     * Attaches the time picker to the departure row; the header and text set here are replaced by
     * the setupRowWithIcon call that onCreateView makes right after.
     */
    private void setupDepartureRow(View departureRow, int drawableId, String headerText, String text) {
        setupAdditionalRow(departureRow, drawableId, headerText, text);
        departureRow.setOnClickListener(view -> onDepartureTimeClicked(view));
    }

    /**
     * A title id of -1 makes showInfoDialog skip the title, since it sets one only for positive
     * ids.
     */
    private void onComfortInfoClicked(View view) {
        showInfoDialog(R.string.dfreeeze_info_comfortlevel, -1);
    }

    /**
     * Binds the planning section: inactive header and icon, unchecked switch, comfort level texts
     * and comfort bar. It registers the current value of planningClickListener, so onCreateView
     * must assign that field before calling this.
     */
    private void setupPlanningSection(View rootView) {
        TextView textView = rootView.findViewById(R.id.tv_switch_header);
        setTypefaceIfAllowed(textView, AvaCarApp.textBold);
        textView.setText(R.string.dfreeeze_programming_inactive);
        setTextColorIfAllowed(textView, R.color.vwPieRed);

        ImageView imageView = rootView.findViewById(R.id.layoutAdditionalDataImage);
        imageView.setImageResource(R.drawable.dfreeeze_status_inactive);
        planningSwitch = rootView.findViewById(R.id.layoutAdditionalSwitch);
        planningSwitch.setOnClickListener(planningClickListener);
        planningSwitch.setChecked(false);
        // The listener captures this section's header and status image, so onPlanningToggled
        // updates the planning section's views rather than the control section's views with the
        // same ids.
        planningCheckedListener = (buttonView, isChecked) -> onPlanningToggled(rootView, textView, imageView, buttonView, isChecked);
        planningSwitch.setOnCheckedChangeListener(planningCheckedListener);

        View includedComfortLayout = rootView.findViewById(R.id.planning_fancy_seekbar);
        View comfortInfoButton = includedComfortLayout.findViewById(R.id.layoutAdditionalImageRight);

        comfortInfoButton.setOnClickListener(view -> onComfortInfoClicked(view));
        comfortSeekBar = includedComfortLayout.findViewById(R.id.comfort_seekbar);
        // HighlightListener for all Comfortlevel-Textviews
        View.OnClickListener highlightListener = view -> onComfortLevelClicked(includedComfortLayout, view);
        // onComfortLevelClicked parses the tapped text as an integer and subtracts one, so these
        // five texts are expected to hold the numbers 1 to 5; a parse failure there is caught and
        // only logged.
        comfortLevelViews[0] = rootView.findViewById(R.id.comfort_level_1);
        comfortLevelViews[0].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[0].setOnClickListener(highlightListener);
        comfortLevelViews[1] = rootView.findViewById(R.id.comfort_level_2);
        comfortLevelViews[1].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[1].setOnClickListener(highlightListener);
        comfortLevelViews[2] = rootView.findViewById(R.id.comfort_level_3);
        comfortLevelViews[2].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[2].setOnClickListener(highlightListener);
        comfortLevelViews[3] = rootView.findViewById(R.id.comfort_level_4);
        comfortLevelViews[3].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[3].setOnClickListener(highlightListener);
        comfortLevelViews[4] = rootView.findViewById(R.id.comfort_level_5);
        comfortLevelViews[4].setTypeface(AvaCarApp.textBoldAlt);
        comfortLevelViews[4].setOnClickListener(highlightListener);

        comfortSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps the bar to 10..90, the positions of the first and last level (0*20+10 and
                // 4*20+10); setProgress re-enters this method with a value already in range, which
                // ends the recursion.
                if (seekBar.getProgress() < 10) {
                    seekBar.setProgress(10);
                } else if (seekBar.getProgress() > 90) {
                    seekBar.setProgress(90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is snapped only when an enabled bar is released; the integer division
                // picks the level, e.g. progress 47 gives 47/20 = 2, which setComfortLevelProgress
                // moves to 50 and highlights as level 3.
                if (seekBar.isEnabled()) {
                    applyComfortLevel(DFreeezeOverviewFragment.this, (int) Math.ceil(seekBar.getProgress() / 20));
                }
            }
        });
    }

    private void onDisclaimerClicked(View view) {
        showInfoDialog(R.string.disclaimer_for_dfreeeze_content, R.string.disclaimer);
    }

    /**
     * Reverts the planning switch to its state before the click when the warning dialog is
     * cancelled.
     */
    private void onProgramCancelled(boolean state, DialogInterface dialog, int which) {
        VwcLogger.debug(TAG, "programHeaterAsync - canceled!");
        planningSwitch.setChecked(!state);
    }

    static void resetUserInputFor(DFreeezeOverviewFragment dFreeezeOverviewFragment) {
        dFreeezeOverviewFragment.resetUserInput();
    }

    /**
     * Shows a backend runtime status and returns whether the heater should be shown as on: false
     * for mode OFF or a non-positive remaining runtime, true otherwise.
     */
    private boolean applyHeaterStatus(HeaterRuntimeStatus heaterStatus) {

        ClimateControl.HeaterMode receivedMode = heaterStatus.getMode();
        VwcLogger.debug(TAG, "applying heater status from backend...");
        if (receivedMode != ClimateControl.HeaterMode.OFF) {
            // Category is parsed as an integer; below 4 the remaining runtime is shown on the bar,
            // and 4 and above show an unknown runtime but still count as on.
            if (Integer.valueOf(selectedCar.getCategory()) < 4) {
                int remainingRuntime = heaterStatus.getRemainingRuntime(); // im minutes
                VwcLogger.debug(TAG, "Remaining Runtime per Backend: " + remainingRuntime + "min");
                // Worked values for the step conversion below: 12 remaining minutes give (12-1)/5
                // = 2, the 15-minute step; 5 gives 0, the 5-minute step; 60 gives 11. Zero or less
                // resets to position 5, the 30-minute default used by resetUserInput.
                if (remainingRuntime <= 0) {
                    runtimeSeekBar.setProgress(5);
                    return false;
                } else {
                    // round up to 5 min step, will always be at least one min remaining...
                    runtimeSeekBar.setProgress(Math.max((remainingRuntime - 1) / 5, 0));
                }
            } else {
                showUnknownRuntime();
            }
            return true;
        }

        return false;
    }

    /**
     * Not cancelable, so back or outside touches cannot close it; the caller's listener runs for
     * whichever button is pressed, and the cancel listeners use that to undo the switch.
     */
    private void showWarningDialog(DialogInterface.OnClickListener onPositivePressed, DialogInterface.OnClickListener onNegativePressed) {

        AlertDialog.Builder builder = new DialogBuilder(getContext());

        builder.setMessage(R.string.dfreeeze_warning);
        builder.setPositiveButton(R.string.OK, onPositivePressed);
        builder.setNegativeButton(R.string.cancel, onNegativePressed);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Builds a new non-cancelable dialog only when none is showing, so repeated calls keep a
     * single visible dialog; hideProgress dismisses it and drops the reference.
     */
    private void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminateDrawable(getContext().getDrawable(R.drawable.load_animation));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(getContext().getDrawable(R.drawable.progress_background));

            progressDialog.show();
        }
    }

    /**
     * Recursively enables or disables a section and recolours it: container backgrounds,
     * separators, text colours, greyscale filters on images and seekbars, and spinner backgrounds.
     * Only LinearLayout, RelativeLayout and FrameLayout roots are walked, and nested containers of
     * those types are handled by a recursive call.
     */
    private void setGreyedOut(View rootView, boolean deactivate) {

        // disable first!
        rootView.setEnabled(!deactivate);

        int VWgrey_dark = getResources().getColor(R.color.vwGreyDark);
        int VWgrey_medium = getResources().getColor(R.color.vwMediumGrey);
        int VWBG = getResources().getColor(R.color.vwBackground);

        // Comfort level texts and their frames keep their own background; every other container
        // turns dark grey when disabled and white when enabled.
        if ((rootView.getId() == R.id.comfort_numbers
                || rootView.getId() == R.id.comfort_level_1
                || rootView.getId() == R.id.comfort_level_2
                || rootView.getId() == R.id.comfort_level_3
                || rootView.getId() == R.id.comfort_level_4
                || rootView.getId() == R.id.comfort_level_5
                || rootView.getId() == R.id.comfort_frame_layout_1
                || rootView.getId() == R.id.comfort_frame_layout_2
                || rootView.getId() == R.id.comfort_frame_layout_3
                || rootView.getId() == R.id.comfort_frame_layout_4
                || rootView.getId() == R.id.comfort_frame_layout_5)) {

        } else {
            if (deactivate) {
                rootView.setBackgroundColor(VWgrey_dark);
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }

        // Little hack to get the picture into greyscale...
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ViewGroup rootGroup = null;

        if (rootView instanceof LinearLayout) {
            rootGroup = (LinearLayout) rootView;
        }
        if (rootView instanceof RelativeLayout) {
            rootGroup = (RelativeLayout) rootView;
        }
        if (rootView instanceof FrameLayout) {
            rootGroup = (FrameLayout) rootView;
        }

        // Each child is enabled or disabled on its own, because setEnabled on a ViewGroup does not
        // pass the state down to its children.
        for (int i = 0; i < rootGroup.getChildCount(); i++) {
            View view = rootGroup.getChildAt(i);
            view.setEnabled(!deactivate);
            if (view instanceof LinearLayout || view instanceof RelativeLayout || view instanceof FrameLayout) {
                setGreyedOut(view, deactivate);
            }
            if (view.getId() == R.id.layoutAdditionalDataSeparator) {
                if (deactivate) {
                    view.setBackgroundColor(VWgrey_medium);
                } else {
                    view.setBackgroundColor(VWBG);
                }
            }

            // When re-enabled, only the two known text ids get a colour back; other texts keep the
            // grey they received when disabled.
            if (view instanceof TextView){
                if (deactivate) {
                    ((TextView) view).setTextColor(VWgrey_medium);
                } else {
                    if (view.getId() == R.id.tv_seekbar_header)
                        ((TextView) view).setTextColor(getResources().getColor(R.color.primaryColor));
                    if (view.getId() == R.id.layoutAdditionalTextView)
                        ((TextView) view).setTextColor(getResources().getColor(R.color.tripRowTextColor));
                }
            } else if ((view instanceof ImageView) && ((ImageView) view).getDrawable() != null) {
                if (deactivate) {
                    ((ImageView) view).getDrawable().setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    ((ImageView) view).getDrawable().clearColorFilter();

                }
            } else if (view instanceof BubbleSeekBar) {
                // mutate() gives this thumb its own drawable state, so the filter does not spread
                // to other views sharing the same drawable. BubbleSeekBar is tested before
                // SeekBar, so it only gets its thumb filtered.
                Drawable mutable = ((BubbleSeekBar)view).getThumb().mutate();
                if (deactivate) {
                    mutable.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    mutable.clearColorFilter();
                }
            } else if (view instanceof SeekBar) {
                // In the sections handled here this is the comfort bar. Re-enabling it repaints
                // the level highlight, because the recursion had greyed the level texts;
                // highlightComfortLevel also rewrites comfortLevel with its current value.
                SeekBar bar = (SeekBar) view;
                Drawable progress = bar.getProgressDrawable();
                Drawable thumb = bar.getThumb();
                if (deactivate) {
                    progress.setColorFilter(new ColorMatrixColorFilter(matrix));
                    thumb.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    progress.clearColorFilter();
                    thumb.clearColorFilter();
                    highlightComfortLevel(comfortLevel - 1);
                }
            } else if (view instanceof Spinner) {
                // replace backgounds of both spinners with a new one
                Resources res = getResources();
                // A fresh spinner background is loaded each time; when disabling, its mutated copy
                // gets the greyscale filter.
                Drawable spinnerbackground = res.getDrawable(R.drawable.spinner_with_miniicon);
                if (deactivate) {
                    view.setBackgroundColor(VWgrey_dark);
                    spinnerbackground.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    view.setBackgroundColor(VWBG);
                }
                view.setBackground(spinnerbackground);
            }
        }

    }

    /**
     * Single-row variant of bindAdditionalData; it leaves the separators as they are.
     */
    private void setupAdditionalRow(View rootView, int drawableId, String headerText, String text) {
        bindAdditionalData(rootView, drawableId, headerText, text, false);
    }

    // click for planningmode. either programm new or cancel programming.
    private void onPlanningSwitchClicked(View view) {
        // As with the heater switch, the click has already toggled the switch, so state is the
        // requested new state.
        final boolean state = planningSwitch.isChecked();
        VwcLogger.debug(TAG, "planningSwitchClickListener : " + selectedCar + " / " + state);

        if (selectedCar.getId() == null) {
            showMessage(R.string.dfreeeze_no_car_no_action);
            planningSwitch.setChecked(!state);
            return;
        }
        // Without a departure time the switch is forced off; onPlanningToggled also refuses the
        // checked state in that case.
        if (departureTime == null) {
            Context toastContext = getContext();
            Toast.makeText(toastContext, getString(R.string.dfreeeze_please_set_departure_time), Toast.LENGTH_SHORT).show();
            planningSwitch.setChecked(false);
            return;
        }

        // Get time difference for programming in min
        Calendar now = Calendar.getInstance();
        // Milliseconds until departure; the start offset below is this value in whole minutes,
        // e.g. 90 minutes ahead gives 90.
        long timeDifference = departureTime.getTimeInMillis() - now.getTimeInMillis();

        // Convert to Minutes and compare with now.
        int startInMins = (int) timeDifference / (1000 * 60);
        VwcLogger.debug(TAG, "Now: " + now.getTime() + "\nDeparture: " + departureTime.getTime() + "\n" + timeDifference + " , " + startInMins);
        // A departure less than a minute ahead, or already past, is moved to now plus one minute
        // and labelled as today, so the request uses a start offset of 1; e.g. 30 s ahead gives 1.
        if (timeDifference < 60 * 1000) {
            departureTime.setTimeInMillis(now.getTimeInMillis());
            departureTime.add(Calendar.MINUTE, 1);
            VwcLogger.debug(TAG, "Departure Time angeglichen! " + departureTime.getTime());
            updateDepartureLabel(getString(R.string.today));
            startInMins = 1;
        }

        final int minutesToStart = startInMins;
        if (selectedCar.getId() == null) {
            showMessage(R.string.dfreeeze_no_car_no_action);
            planningSwitch.setChecked(!state);
        } else if (departureTime == null) {
            Context toastContext = getContext();
            Toast.makeText(toastContext, getString(R.string.dfreeeze_please_set_departure_time), Toast.LENGTH_SHORT).show();
            planningSwitch.setChecked(false);
        } else if (state) {
            // Turning planning on asks for confirmation and then programs with this start offset;
            // cancel flips the switch back.
            showWarningDialog((dialog, which) -> programHeaterAfterConfirm(minutesToStart, dialog, which),
                    (dialog, which) -> onProgramCancelled(state, dialog, which));
        } else if (!BaseHomeActivity.loggingEnabled) {
            Context toastContext = getContext();
            Toast.makeText(toastContext, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
        } else {
            // Turning planning off deletes the program on the backend; fetchImage later hides the
            // progress and undoes the switch on failure.
            VwcLogger.debug(TAG, "Programming deleted: " + selectedCar);
            presenter.cancelProgramAsync(selectedCar.getId());
            resetPollingTimer();
            showProgress();
        }
    }

    /**
     * Restores the locally saved program after a schedule request failed and returns whether one
     * existed; reportError turns planning off when this returns false.
     */
    private boolean applySavedProgram() {
        savedProgram = presenter.getProgramForId(selectedCar.getId());
        VwcLogger.debug(TAG, "ApplySavedProgram : " + savedProgram);

        if (savedProgram != null) {
            String time = savedProgram[1];
            // The stored comfort level is 1-based, so one is subtracted to get the bar index.
            int comfort = Integer.parseInt(savedProgram[2]);

            setComfortLevelProgress(comfort - 1);

            String[] hoursMinutes = time.split(":");
            departureTime = Calendar.getInstance();
            departureTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hoursMinutes[0]));
            departureTime.set(Calendar.MINUTE, Integer.valueOf(hoursMinutes[1]));
            // A stored time earlier than one hour from now is taken as tomorrow, e.g. at 14:30 a
            // stored 15:00 is before 15:30 and becomes tomorrow 15:00.
            Calendar compTime = Calendar.getInstance();
            compTime.add(Calendar.HOUR_OF_DAY, 1);

            String dayInfo = getString(R.string.today);
            if (departureTime.compareTo(compTime) < 0) {
                dayInfo = getString(R.string.tomorrow);
                departureTime.add(Calendar.HOUR_OF_DAY, 24);
            }

            updateDepartureLabel(dayInfo);
            // The listener is called directly so the planning section is locked and greyed even if
            // the switch was already checked.
            planningSwitch.setChecked(true);
            planningCheckedListener.onCheckedChanged(planningSwitch, true);
        }

        return (savedProgram != null);
    }

    private void onStartHeaterCancelled(boolean state, DialogInterface dialog, int which) {
        VwcLogger.debug(TAG, "StartHeater canceled!");
        heaterSwitch.setChecked(!state);
    }

    /**
     * Uses the locale's short time style for display, or fixed 24-hour "HH:mm" when force24Format
     * is set (e.g. 7:05 PM gives "19:05"), which programHeaterAfterConfirm sends to the backend;
     * with no departure time it returns the prompt text.
     */
    private String formatDepartureTime(boolean force24Format) {
        if (departureTime != null) {

            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

            if (force24Format) {
                dateFormat  = new SimpleDateFormat("HH:mm");
            }

            return dateFormat.format(departureTime.getTime());
        } else {
            return getString(R.string.dfreeeze_please_set_departure_time);
        }
    }

    private void onHeaterModeConfirmed(int startInMins, DialogInterface dialog, int which) {
        // Spinner positions 0..2 are used directly as HeaterMode ordinals; startInMins holds the
        // runtime in minutes passed from onHeaterSwitchClicked.
        ClimateControl.HeaterMode mode = ClimateControl.HeaterMode.values()[modeSpinner.getSelectedItemPosition()];
        VwcLogger.debug(TAG, "Set heater status: [CarID:" + selectedCar
                + ", Mode:" + mode
                + ", Restlaufzeit:" + startInMins + "]");
        presenter.startHeaterAsync(selectedCar.getId(), mode, startInMins);
        resetPollingTimer();
        showProgress();
    }

    private void showLoginFailure() {
        Toast.makeText(getContext(), R.string.login_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * Simple one-button message whose OK only closes the dialog.
     */
    private void showMessage(int messageId) {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    private void programHeaterAfterConfirm(int startInMins, DialogInterface dialog, int which) {

        if (!BaseHomeActivity.loggingEnabled) {
            Context toastContext = getContext();
            Toast.makeText(toastContext, "Communication with DF-Module disabled in TestFragment", Toast.LENGTH_SHORT).show();
            return;
        }

        VwcLogger.debug(TAG, "programHeaterAsync: [CarID:" + selectedCar + ", MinutesToStart:" + startInMins + ", ComfortLevel:" + comfortLevel + "]");
        // Sends the start offset, the departure as 24-hour "HH:mm" and the 1-based comfort level;
        // e.g. departing at 07:30 when it is 06:00 sends 90 and "07:30".
        presenter.programHeaterAsync(selectedCar.getId(), startInMins, formatDepartureTime(true), comfortLevel);
        resetPollingTimer();
        showProgress();
    }

    /**
     * Fills the row like setupAdditionalRow and adds the right-hand icon.
     */
    private void setupRowWithIcon(View rootView, int drawableId1, String headerText, String text, int drawableId2) {
        setupAdditionalRow(rootView, drawableId1, headerText, text);
        ImageView imageView = rootView.findViewById(R.id.layoutAdditionalImageRight);
        imageView.setImageResource(drawableId2);
    }

    // listener to click on a time
    private void onDepartureTimeClicked(View view) {
        // Ignored while the row is disabled, which happens while planning is active; the picker
        // opens at the current time in 24-hour mode and passes its Calendar on to
        // onDepartureTimeSet.
        if (view.isEnabled()) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            TimePickerDialog tpd = new TimePickerDialog(getContext(), (view1, hourOfDay, minute1) -> onDepartureTimeSet(cal, view1, hourOfDay, minute1), hour, minute, true);
            tpd.show();
        }
    }

    /**
     * Builds today's date with the picked hour and minute; a result before now moves 24 hours
     * ahead and is labelled tomorrow, e.g. picking 06:00 at 22:00 gives tomorrow 06:00.
     */
    private void onDepartureTimeSet(Calendar cal, TimePicker timePicker, int hour, int minute) {
        VwcLogger.debug(TAG, "Gewählte DepartureTime: " + hour + ":" + minute);

        departureTime = Calendar.getInstance();
        departureTime.setTimeZone(TimeZone.getDefault());

        departureTime.set(Calendar.HOUR_OF_DAY, hour);
        departureTime.set(Calendar.MINUTE, minute);

        String dayInfo = getString(R.string.today);
        // The picker's Calendar is reused as "now" for the comparison below.
        cal.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
        if (departureTime.compareTo(cal) < 0) {
            dayInfo = getString(R.string.tomorrow);
            departureTime.add(Calendar.HOUR_OF_DAY, 24);
        }

        updateDepartureLabel(dayInfo);
    }

    /**
     * Returns every input to its default: 30-minute runtime, comfort level 1, first mode, both
     * switches off with their sections refreshed, and no departure time. onCreateView calls it,
     * and the car spinner calls it before requesting a newly selected car's status, so the
     * previous car's values do not remain.
     */
    private void resetUserInput() {

        VwcLogger.debug(TAG, "resetUserInput - " + ((selectedCar != null) ? selectedCar.getCategory() : "")
                + " / " + heaterSwitch.isChecked() + " / " + planningSwitch.isChecked());

        // reset all values and switches
        runtimeSeekBar.setProgress(5);
        // The text is set directly as well, because setProgress does not fire the change listener
        // when the bar is already at 5.
        updateRuntimeText(5);

        setComfortLevelProgress(0);
        this.highlightComfortLevel(0);
        modeSpinner.setSelection(0);
        // Each listener is called after setChecked, since no change event fires when a switch is
        // already off.
        heaterSwitch.setChecked(false);
        controlCheckedListener.onCheckedChanged(heaterSwitch, false);
        planningSwitch.setChecked(false);
        planningCheckedListener.onCheckedChanged(planningSwitch, false);
        departureTime = null;
        updateDepartureLabel(null);

        // Hide the mode selection for generation 4 and newer
        if (selectedCar != null) {
            View modeLayout = rootView.findViewById(R.id.control_mode);
            modeLayout.setVisibility((Integer.valueOf(selectedCar.getCategory()) >= 4) ? View.GONE : View.VISIBLE);
        }


    }

    /**
     * Shows a section's half and full separators only when the section is enabled and the boolean
     * resources ask for them. A disabled half separator becomes INVISIBLE and keeps its space,
     * while the full one becomes GONE and gives its space up.
     */
    private void setSeparatorVisibility(View rootView, boolean deactivate) {

        boolean usedHalfSeparators = getResources().getBoolean(R.bool.showHalfSeparator);
        boolean usedFullSeparators = getResources().getBoolean(R.bool.showFullSeparator);

        int half = (deactivate || !usedHalfSeparators) ? View.INVISIBLE : View.VISIBLE;
        rootView.findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(half);
        int full = deactivate || !usedFullSeparators ? View.GONE : View.VISIBLE;
        rootView.findViewById(R.id.full_separator).setVisibility(full);
    }

    /**
     * Applies the locally saved heater control and returns whether the heater is shown as on.
     * fetchStatus uses it when the backend status is older than the saved control.
     */
    private boolean applySavedControl() {

        savedControlValues = presenter.getControlForId(selectedCar.getId());

        VwcLogger.debug(TAG, "ApplySavedControl for " + selectedCar.getId() + ": " + savedControlValues);

        if (savedControlValues != null) {

            for (int i = 0; i < savedControlValues.length; i++) {
                VwcLogger.debug(TAG, "Inhalte von controlValues: " + i + ": " + savedControlValues[i]);
            }

            // The saved control holds the mode ordinal at index 0, the runtime in minutes at index
            // 1 and the save time in milliseconds at index 2. The mode is used directly as the
            // spinner position; OFF has no position and leaves the switch off.
            int operationmode = (int) savedControlValues[0];
            int runtime = (int) savedControlValues[1];
            boolean active = operationmode != ClimateControl.HeaterMode.OFF.ordinal();
            if (active) {
                modeSpinner.setSelection(operationmode);
            }

            // Same step conversion as applyHeaterStatus, e.g. 30 saved minutes give (30-1)/5 = 5,
            // the 30-minute step.
            runtimeSeekBar.setProgress(Math.max((runtime - 1) / 5, 0));
            heaterSwitch.setChecked(active);
            // Called directly for the same reason as in resetUserInput: setChecked does not
            // notify when the switch is already in that state.
            controlCheckedListener.onCheckedChanged(heaterSwitch, active);

            return active;
        }

        // Returns true when the client holds no saved control for this car.
        return true;
    }

    static void showProgressFor(DFreeezeOverviewFragment dFreeezeOverviewFragment) {
        dFreeezeOverviewFragment.showProgress();
    }

    private void updateRuntimeText(int progress) {
        // set Seekbartext
        TextView tv_seekbarheader = (TextView) rootView.findViewById(R.id.tv_seekbar_header);
        // Position to minutes, e.g. position 11 gives (11+1)*5 = 60, shown after the runtime
        // label.
        String seekbarheadertext = getString(R.string.dfreeeze_runtime) + ": " + String.valueOf((progress + 1) * 5) + " " + getResources().getString(R.string.minutes);
        VwcLogger.debug(TAG, "setRuntimeSeekbarText: i=" + progress + " -> " + seekbarheadertext);
        tv_seekbarheader.setText(seekbarheadertext);
    }

    static void updateRuntimeFor(DFreeezeOverviewFragment dFreeezeOverviewFragment, int progress) {
        dFreeezeOverviewFragment.updateRuntimeText(progress);
    }

    /**
     * Maps the 0-based level to the bar position n*20+10, e.g. 4 gives 90, then highlights that
     * level's text.
     */
    private void setComfortLevelProgress(int level) {
        comfortSeekBar.setProgress(level * 20 + 10);
        highlightComfortLevel(level);
    }

    // mark the comfort level text
    private void highlightComfortLevel(int index) {
        // Stores index+1 as comfortLevel and colours only the matching text; an index outside 0..4
        // leaves every text grey but still sets comfortLevel.
        comfortLevel = index + 1;
        for (int i = 0; i < 5; i++) {
            comfortLevelViews[i].setTextColor(getResources().getColor(R.color.vwGreyDark));
            if (i == index) {
                comfortLevelViews[index].setTextColor(getResources().getColor(R.color.blue600));
            }
        }
    }

    /**
     * Placeholder entry shown when no car is available or loading failed. Its null id makes the
     * click handlers show the no-car message and the spinner hide the progress, and category "2"
     * keeps the mode row visible.
     */
    private void addDummyCar() {
        CarItem dummy = new CarItem();

        dummy.setId(null);
        dummy.setName(getString(R.string.dfreeeze_no_vehicle_available));
        dummy.setCategory("2");
        cars.add(dummy);

        VwcLogger.debug(TAG, "Added dummy car: '" + dummy + "'");
        hideProgress();
        carAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the heater switch and the runtime bar. It registers the current values of
     * heaterClickListener and controlCheckedListener, so onCreateView must assign those first. The
     * bar ends are labelled 5 and 5*12 = 60 minutes.
     */
    @SuppressLint("StringFormatInvalid")
    private void setupControlSection(View rootView) {

        heaterSwitch = rootView.findViewById(R.id.layoutAdditionalSwitch);
        setTypefaceIfAllowed(rootView.findViewById(R.id.tv_switch_header), AvaCarApp.textBold);
        setTypefaceIfAllowed(rootView.findViewById(R.id.tv_seekbar_header), AvaCarApp.textBold);
        heaterSwitch.setOnClickListener(heaterClickListener);
        heaterSwitch.setOnCheckedChangeListener(controlCheckedListener);

        runtimeSeekBar = rootView.findViewById(R.id.bubbleSeekbar);
        // A maximum of 11 gives 12 positions, one per 5-minute step from 5 to 60.
        runtimeSeekBar.setMax(11);

        SeekBar.OnSeekBarChangeListener seekbarchangelistener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes as well as drags, so the header follows every
                // setProgress made elsewhere.
                updateRuntimeFor(DFreeezeOverviewFragment.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        runtimeSeekBar.setOnSeekBarChangeListener(seekbarchangelistener);

        ((TextView) rootView.findViewById(R.id.tv_seekBarMinValue)).setText(getResources().getString(R.string.minutes_short, 5));
        ((TextView) rootView.findViewById(R.id.tv_seekBarMaxValue)).setText(getResources().getString(R.string.minutes_short, 5 * 12));
    }

    // check if Add Car - Element is available and/or set the Spinner.
    private void updateCarSpinnerState() {
        // The spinner can only be used with more than one entry; with one, its background is
        // hidden and set to alpha 0 so only the single car name shows.
        final boolean available = cars.size() > 1;
        final int alpha = available ? 255 : 0;
        VwcLogger.debug(TAG, "check Car-Spinner Availability... " + available);
        carSpinner.setEnabled(available);
        carSpinner.getBackground().setVisible(available, false);
        carSpinner.getBackground().mutate().setAlpha(alpha);
    }

    // listener for toggling the planning switch
    private void onPlanningToggled(View rootView, TextView tv_switch_header, ImageView layoutAdditionalDataImage, CompoundButton buttonView, boolean isChecked) {
        // Refuses the checked state without a departure time; setChecked(false) re-enters this
        // listener with false, which then applies the inactive look.
        if (departureTime == null && isChecked) {
            VwcLogger.debug(TAG, "departureTime not set - cannot be set to true!");
            planningSwitch.setChecked(false);
        } else {
            // Checked means a program is set, so the departure row and comfort bar are locked and
            // greyed until the program is cancelled.
            setSeparatorVisibility(rootView.findViewById(R.id.planning_switch), isChecked);
            setGreyedOut(rootView.findViewById(R.id.planning_departure_time), isChecked);
            setGreyedOut(rootView.findViewById(R.id.planning_fancy_seekbar), isChecked);

            int resId;
            if (isChecked) {
                        tv_switch_header.setText(R.string.dfreeeze_programming_active);
                        setTextColorIfAllowed(tv_switch_header, R.color.vwPieGreen);
                resId = R.drawable.dfreeeze_status_active;
            } else {
                        tv_switch_header.setText(R.string.dfreeeze_programming_inactive);
                        setTextColorIfAllowed(tv_switch_header, R.color.vwPieRed);
                resId = R.drawable.dfreeeze_status_inactive;
            }

            layoutAdditionalDataImage.setImageResource(resId);
        }
    }

    /**
     * Opens the vehicle page in the embedded web view with JavaScript enabled, once the user
     * confirms. Polling stops and starts again in fetchOffers after the car list and status
     * reload.
     */
    private void openAddVehicleWebView(DialogInterface dialog, int which) {

        // open car selection webpage
        if (!NetworkUtils.isOnline(AvaCarApp.getInstance())) {
            showMessage(R.string.no_internet_connection);
        } else {
            String carsPageUrl = CarHeaterClient.getInstance(AvaCarApp.getInstance()).getCarsPageUrl();
            WebView weberyWebView = rootView.findViewById(R.id.dfreeeze_add_vehicle_webview);
            weberyWebView.getSettings().setJavaScriptEnabled(true);
            weberyWebView.setWebViewClient(webViewClient);
            weberyWebView.loadUrl(carsPageUrl);
            weberyWebView.setVisibility(View.VISIBLE);

            // Quit polling for Updates at this point
            VwcLogger.debug(TAG, "Quit polling for Updates...");
            pollHandler.removeCallbacks(pollTask);
        }
    }

    // get onClick on Comfortlevel
    private void onComfortLevelClicked(View view, View v) {

        // view is the comfort layout and v the tapped text; taps are ignored while the comfort bar
        // is disabled.
        if (!view.findViewById(R.id.comfort_seekbar).isEnabled()) {
            return;
        }
        int level = 0;
        TextView clicked = (TextView) v;
        try{
            // Text "3" gives index 2. A non-numeric text, or text that is not a String, throws and
            // is only logged.
            level = Integer.valueOf((String) clicked.getText()) - 1;
            setComfortLevelProgress(level);
            highlightComfortLevel(level);
        }catch (Exception e){
            VwcLogger.debug(TAG, "ComfortZone Error: " + e.toString());
        }

    }

    /**
     * Used for category 4 and above, where no remaining runtime is shown.
     */
    private void showUnknownRuntime() {
        // set Seekbartext
        TextView tv_seekbarheader = (TextView) rootView.findViewById(R.id.tv_seekbar_header);
        String seekbarheadertext = getString(R.string.dfreeeze_runtime) + " " + getString(R.string.unknown);
        tv_seekbarheader.setText(seekbarheadertext);
        // Hides the thumb; onControlToggled sets the thumb alpha again whenever the heater switch
        // state is applied.
        runtimeSeekBar.getThumb().setAlpha(0);
        VwcLogger.debug(TAG, "setRuntimeSeekbarText: " + seekbarheadertext);
    }

    /**
     * Drops the reference after dismissing, so the next showProgress builds a new dialog.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Call function every 60 seconds to check car status
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Requests messages (answered in fetchStatus) and schedule (answered in fetchResponse)
            // for a real car, then posts itself again. Once started it repeats every 60 s until
            // removeCallbacks runs in onPause, openAddVehicleWebView or fetchConfig; the
            // placeholder car is skipped without ending the loop.
            VwcLogger.debug(TAG, "pollHandlerTask called! " + selectedCar + "/" + presenter);
            if (selectedCar.getId() != null && presenter != null) {
                presenter.getLastMessagesAsync(selectedCar.getId());
                presenter.getLastSchedule(selectedCar.getId());
            }
            pollHandler.postDelayed(pollTask, 60 * 1000);
        }
    };

    // Reset time for pollingtask
    private void resetPollingTimer() {
        // Removing before posting leaves a single pending run, so the next poll comes 60 s after
        // the latest request.
        VwcLogger.debug(TAG, "Polling timer reset...");
        pollHandler.removeCallbacks(pollTask);
        pollHandler.postDelayed(pollTask, 60 * 1000);
    }

    /**
     * Same condition as setTypefaceIfAllowed; the colour is a resource id, resolved here.
     */
    private void setTextColorIfAllowed(TextView tv_switch_header, int color) {
        if (!AvaCarApp.supportsBackgroundSync()) {
            tv_switch_header.setTextColor(getResources().getColor(color));
        }
    }

    static void hideProgressFor(DFreeezeOverviewFragment dFreeezeOverviewFragment) {
        dFreeezeOverviewFragment.hideProgress();
    }

    private void updateDepartureLabel(String dayInfo) {

        String value1;

        if (dayInfo == null) {
            value1 = getString(R.string.dfreeeze_please_set_departure_time);
        } else {
            // E.g. "today, 7:30 AM" in the locale's short format; an empty dayInfo, which
            // fetchResponse passes for other day names, gives ", " followed by the time.
            value1 = dayInfo + ", " + formatDepartureTime(false);
        }

        View depatureTimeRootView = rootView.findViewById(R.id.planning_departure_time);
        TextView departureTimeTextView = depatureTimeRootView.findViewById(R.id.layoutAdditionalTextView);
        departureTimeTextView.setText(value1);

    }

    /**
     * Sets a title only for a positive resource id; the OK button has no listener and just closes
     * the dialog.
     */
    private void showInfoDialog(int messageResource, int titleResource) {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        if(titleResource>0) {
            builder.setTitle(titleResource);
        }
        builder.setMessage(messageResource);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Used when login or loading the car list fails: hides the progress, shows the login failure
     * toast and finishes the host activity; when detached, only the progress is hidden.
     */
    private void abortAndFinish() {
        hideProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showLoginFailure());
            getActivity().finish();
        }
    }

    /**
     * Checked means the heater is running: the mode and runtime rows are locked and greyed, and
     * the runtime thumb is hidden (alpha 0); unchecked shows it again at 255. rootView here is the
     * control section, which keeps the header and image lookups away from the planning section's
     * views with the same ids.
     */
    private void onControlToggled(View rootView, CompoundButton buttonView, boolean isChecked) {
        setSeparatorVisibility(rootView.findViewById(R.id.control_switch), isChecked);
        setGreyedOut(rootView.findViewById(R.id.control_mode), isChecked);
        setGreyedOut(rootView.findViewById(R.id.control_runtime), isChecked);

        TextView tv_switch_header = (TextView) rootView.findViewById(R.id.tv_switch_header);
        ImageView layoutAdditionalDataImage = (ImageView) rootView.findViewById(R.id.layoutAdditionalDataImage);

        int resId;
        int seekAlpha;

        if (isChecked) {
            tv_switch_header.setText(R.string.dfreeeze_heater_active);
            setTextColorIfAllowed(tv_switch_header, R.color.vwPieGreen);
            seekAlpha = 0;
            resId = R.drawable.dfreeeze_status_active;
        } else {
            tv_switch_header.setText(R.string.dfreeeze_heater_inactive);
            setTextColorIfAllowed(tv_switch_header, R.color.vwPieRed);
            seekAlpha = 255;
            resId = R.drawable.dfreeeze_status_inactive;
        }

        runtimeSeekBar.getThumb().setAlpha(seekAlpha);
        layoutAdditionalDataImage.setImageResource(resId);
    }

    /**
     * Fills one of the shared row layouts: icon, optional header and optional main text; twoRows
     * also shows the separators.
     */
    private void bindAdditionalData(View rootView, int drawableId, String headerText, String description, boolean twoRows) {

        ImageView layoutAdditionalDataImage = (ImageView) rootView.findViewById(R.id.layoutAdditionalDataImage);
        layoutAdditionalDataImage.setImageResource(drawableId);

        // A null header clears the small description text; a null description leaves the main text
        // as it was.
        if (headerText != null) {
            TextView layoutAdditionalDataDescription = (TextView) rootView.findViewById(R.id.layoutAdditionalDataDescription);
            layoutAdditionalDataDescription.setText(headerText);
            layoutAdditionalDataDescription.setVisibility(View.VISIBLE);
        } else {
            TextView layoutAdditionalDataDescription = (TextView) rootView.findViewById(R.id.layoutAdditionalDataDescription);
            layoutAdditionalDataDescription.setText("");
        }

        if (description != null) {
            TextView layoutAdditionalDataHeader = (TextView) rootView.findViewById(R.id.layoutAdditionalTextView);
            layoutAdditionalDataHeader.setText(description);
        }
        if (twoRows) {
            setSeparatorVisibility(rootView, false);
        }
    }

    /**
     * Asks for confirmation before the external vehicle page opens; cancel does nothing.
     */
    private void onAddVehicleClicked(View view) {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        builder.setMessage(R.string.forwarded_external_website);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> openAddVehicleWebView(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Handles back presses: returns true when the web view used the event, either by going back in
     * its history or by closing itself and reloading the car list as the URL interception does;
     * returns false while the web view is hidden.
     */
    @Override
    public boolean isActive() {

        WebView weberyWebView = rootView.findViewById(R.id.dfreeeze_add_vehicle_webview);

        if (weberyWebView.canGoBack()&&weberyWebView.getVisibility() == View.VISIBLE) {
            weberyWebView.goBack();
            return true;
        } else if (weberyWebView.getVisibility() == View.VISIBLE) {
            weberyWebView.stopLoading();
            weberyWebView.setVisibility(View.GONE);
            weberyWebView.clearCache(false);
            selectedCar = null;
            presenter.getCarsAsync();
            return true;
        }
        return false;
    }

    /**
     * Builds the screen: warns when the active vehicle's VIN differs from the last one stored,
     * gets the shared client, binds the rows and both sections, and resets the inputs. The
     * listener fields must be assigned before setupControlSection and setupPlanningSection, which
     * register them, and resetUserInput needs both sections bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        PreferenceStore df = PreferenceStore.INSTANCE;
        // No stored VIN, as on first use, skips the warning; the comparison ignores case.
        String oldVin = df.getStringWithDefault("DFreeezeLastUsedVIN", null);
        String dfvin = ActiveVehicleManager.instance.ensureCurrentVehicle().getVin();
        if (oldVin != null && !oldVin.equalsIgnoreCase(dfvin)){
            showMessage(R.string.dfreeeze_different_vehicle_warning);
        }
        // Update last known VIN
        df.setString("DFreeezeLastUsedVIN", dfvin);

        // Don't forget to set the presenter
        presenter = CarHeaterClient.getInstance(AvaCarApp.getInstance());
        rootView =  inflater.inflate(R.layout.activity_dfreeeze_overview, container, false);
        rootView.findViewById(R.id.tool_bar_layout).setVisibility(View.GONE);

        // ROOTS: Control & Planning
        View control_layout = rootView.findViewById(R.id.dfreeeze_layout_control_layout);

        // Elements of Layout
        View departure_row = rootView.findViewById(R.id.planning_departure_time);
        View mode_row = rootView.findViewById(R.id.control_mode);
        View select_car_row = rootView.findViewById(R.id.layout_vehicleSelect);

        // Fill layout to reserve space for spinner when restarting
        // vehicle selection
        bindAdditionalData(select_car_row, R.drawable.dfreeeze_beetle, null, null, true);
        // The car row shows only the icon and spinner, without the small description.
        select_car_row.findViewById(R.id.layoutAdditionalDataDescription).setVisibility(View.GONE);

        View add_car_row = rootView.findViewById(R.id.layout_addVehicle);
        add_car_row.findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.GONE);

        // init fancy seekbar
        View rootPlanningView = rootView.findViewById(R.id.dfreeeze_layout_planning_layout);
        final View planning_scoping = rootPlanningView.findViewById(R.id.planning_fancy_seekbar);
        // The comfort scale image is scaled to the bar's width, which is only known after layout,
        // so this runs on the first global layout and removes itself in finally, also when scaling
        // fails.
        ViewTreeObserver vto = rootPlanningView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    int targetWidth = -1;

                    try{
                        SeekBar bar = planning_scoping.findViewById(R.id.comfort_seekbar);
                        bar.setPadding(0, 0, 0, 20);

                        Bitmap bmIn = BitmapFactory.decodeResource(getResources(), R.drawable.dfreeze_scala);
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                        // A bar without a width yet makes createScaledBitmap throw, and the catch
                        // only logs it, leaving the default drawable; the height is 30 scaled
                        // pixels, e.g. 90 px at a scaled density of 3.0.
                        targetWidth = bar.getWidth();
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bmIn, targetWidth, (int) (30 * dm.scaledDensity), true);
                        bar.setProgressDrawable(new BitmapDrawable(getResources(), newBitmap));
                    } catch(Exception e){
                        VwcLogger.debug(TAG, "Error creating bitmap! " + e.toString());
                    } finally {
                        planning_scoping.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
            }
        });

        carSpinner = (Spinner) select_car_row.findViewById(R.id.layoutAdditionalDataSpinner);
        carAdapter = new SpinnerListAdapter(getContext(), R.layout.spinner_item, cars);
        carSpinner.setAdapter(carAdapter);
        // Selecting a real car shows the progress, resets the inputs and requests its status
        // (answered in fetchOffers); selecting the placeholder only hides the progress. Any
        // exception is only logged.
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VwcLogger.debug(TAG, "VehicleSpinner car selected: " + position + " - " + carAdapter.getItem(position));
                try {
                    selectedCar = carAdapter.getEntryAt(position);

                    if (selectedCar.getId() != null) {
                        // Avoids creating a second dialog when fetchConfig or onResume already
                        // show one.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            showProgressFor(DFreeezeOverviewFragment.this);
                        }
                        VwcLogger.debug(TAG, "Request Status for " + selectedCar.getName() + " (" + selectedCar.getId() + ")");
                        resetUserInputFor(DFreeezeOverviewFragment.this);
                        presenter.getStatusAsync(selectedCar.getId());
                    } else {
                        hideProgressFor(DFreeezeOverviewFragment.this);
                    }
                } catch (Exception e) {
                    VwcLogger.debug(TAG, "error loading car data. Are there any cars loaded?");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row that opens the vehicle page; its small description is hidden below.
        setupAdditionalRow(add_car_row, R.drawable.dfreeeze_beetle_plus, "", getString(R.string.dfreeeze_add_vehicle));
        add_car_row.findViewById(R.id.layoutAdditionalDataDescription).setVisibility(View.GONE);
        add_car_row.setOnClickListener(view -> onAddVehicleClicked(view));

        // Configure additional elements

        setupDepartureRow(departure_row, R.drawable.myvw_generalinspection, "Nur zum Listener setzen", "");
        // Replaces the header and text set by setupDepartureRow and adds the edit icon on the
        // right.
        setupRowWithIcon(departure_row, R.drawable.dfreeeze_trips, getString(R.string.dfreeeze_departure_time), getString(R.string.dfreeeze_please_set_departure_time), R.drawable.miniicons_edit);
        setSeparatorVisibility(departure_row, false);
        bindAdditionalData(mode_row, R.drawable.dfreeeze_modus, getString(R.string.dfreeeze_mode_of_operation), null, true);
        // Entries are added in the order auto, heat, cool, since positions double as HeaterMode
        // ordinals in onHeaterModeConfirmed and fetchStatus.
        modeSpinner = (Spinner) mode_row.findViewById(R.id.layoutAdditionalDataSpinner);
        List<String> listbox = new ArrayList<>();
        listbox.add(getString(R.string.dfreeeze_op_auto));
        listbox.add(getString(R.string.dfreeeze_op_heat));
        listbox.add(getString(R.string.dfreeeze_op_cool));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listbox);
        modeSpinner.setAdapter(dataAdapter);

        // Create Listener Interfaces for all important elements
        heaterClickListener = view -> onHeaterSwitchClicked(view);
        // Bound to the control layout, so onControlToggled finds the control section's header and
        // image rather than the planning section's views with the same ids.
        controlCheckedListener = (buttonView, isChecked) -> {
            onControlToggled(control_layout, buttonView, isChecked);
        };
        planningClickListener = view-> onPlanningSwitchClicked(view);

        rootView.findViewById(R.id.dfreeeze_overview_info_layout).setOnClickListener(view -> onDisclaimerClicked(view));

        // Setup Controlpanel and Planning
        setupControlSection(rootView.findViewById(R.id.dfreeeze_layout_control_layout));
        setupPlanningSection(rootView.findViewById(R.id.dfreeeze_layout_planning_layout));

        resetUserInput();
        return rootView;
    }

    /**
     * Stops polling and unregisters from the client, so no callback reaches this fragment while
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        VwcLogger.debug(TAG, "onPause");

        // Quit polling for Updates at this point
        VwcLogger.debug(TAG, "Quitting polling for Updates...");
        pollHandler.removeCallbacks(pollTask);

        presenter.removeListener(this);
    }

    // check if user is logged in, if not return to Login.
    @Override
    public void onResume() {
        // Registers with the client again and reloads. When logged in it requests the car list;
        // with a stored username it logs in, continuing in fetchLogin; otherwise it navigates to
        // onboarding.
        super.onResume();
        VwcLogger.debug(TAG, "onResume()");

        FragmentActivity activity = getActivity();

        // Shows the terms again when a newer version applies and an activity is attached.
        if (LegalText.TERMS_OF_USE.isNewerThanNewSettingDate() && activity != null) {
            LegalConsentDialogs.getInstance().forceShowTerms(activity, true);
        }
        // re-register listener callbacks
        presenter.addListener(this);

        // The list is emptied here, but the spinner only sees this after fetchConfig or
        // addDummyCar call notifyDataSetChanged.
        if (cars != null) cars.clear();

        if (presenter.isLoggedIn()) {
            showProgress();
            presenter.getCarsAsync();
        } else if (!CredentialStore.getDefault().load().getUsername().isEmpty()) {
            showProgress();
            presenter.loginWithStoredCredentials();
        } else {

            Navigation.findNavController(getView()).navigate(NavActions.dfreezeOnboarding());
        }
    }

    /**
     * Login result: success continues with the car list, failure goes through abortAndFinish.
     */
    @Override
    public void fetchLogin(ApiResponse<ResponseBody> response) {
        VwcLogger.debug(TAG, "onLoginReady");
        VwcLogger.debug(TAG, response.isSuccess() + " / " + response.getMessage());

        if (response.isSuccess()) {
            presenter.getCarsAsync();
        } else {
            abortAndFinish();
        }
    }

    /**
     * Car list result. On success it rebuilds the list, uses the placeholder when it is empty,
     * re-selects the last requested car or the first entry, and requests that car's status. Any
     * exception during this is only logged.
     */
    @Override
    public void fetchConfig(ApiResponse<ItemListWrapper> response) {
        VwcLogger.debug(TAG, "onGetCarsReady - " + response.isSuccess());

        if (!response.isSuccess()) {
            abortAndFinish();
        } else {
            try {
                cars.clear();
                for (CarItem car : response.getData().getItems()) {
                    VwcLogger.debug(TAG, "Car: " + car.getName() + " / " + car.getId() + " / " + car.getCategory());
                    cars.add(car);
                }
                VwcLogger.debug(TAG, cars.size() + " cars added to carList.");

                // Quit polling for Updates if no car available
                if (cars.isEmpty()) {
                    // The placeholder becomes the only entry, and polling stops because there is
                    // no car to poll.
                    addDummyCar();
                    VwcLogger.debug(TAG, "Quitting polling for Updates...");
                    pollHandler.removeCallbacks(pollTask);
                }

                // get the last used vehicle and select it if available
                String lastId = presenter.getLastRequestId();
                VwcLogger.debug(TAG, "Last Used Vehicle: "+lastId);
                // The id match ignores case and the loop does not stop, so with several matches
                // the last one is selected.
                for (CarItem car : cars) {
                    if (car.getId() != null && car.getId().equalsIgnoreCase(lastId)) {
                        selectedCar = car;
                        int id = cars.indexOf(car);
                        carSpinner.setSelection(id);
                        VwcLogger.debug(TAG, "Id of Last Used Vehicle found at: "+id);
                    }
                }

                // set first car as default if nothing was set
                if (selectedCar == null) {
                    // Runs when no last-used car matched and nothing was selected before, e.g.
                    // after the web view cleared the selection.
                    selectedCar = cars.get(0);
                }

                // The placeholder has a null id, so no status is requested for it.
                if (selectedCar.getId() != null) {
                    presenter.getStatusAsync(selectedCar.getId());
                }

                carAdapter.notifyDataSetChanged();
                updateCarSpinnerState();

            }catch(Exception e){
                VwcLogger.debug(TAG, "Error: " + e.toString());
            }

        }
    }

    /**
     * Schedule result for the planning section.
     */
    @Override
    public void fetchResponse(String id, ApiResponse<ScheduleResponse> response) {

        // The progress is hidden first, also for results that are then ignored.
        hideProgress();

        VwcLogger.debug(TAG, "onGetLastScheduleReady. " + response.isSuccess());

        // A result for a car other than the selected one is dropped; with no selection it is
        // applied.
        if(selectedCar != null && !id.equalsIgnoreCase(selectedCar.getId())){
            VwcLogger.debug(TAG, "returning, because I got schedule infos for wrong id: " + id + " instead of " + selectedCar.getId() );
            return;
        }


        if (!response.isSuccess()) {
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {

            ScheduleSlot slot = response.getData().getSlot();

            // Without a slot the planning section stays as it is.
            if (slot != null) {

                VwcLogger.debug(TAG, "ScheduleStatus: " + slot.getComfortLevel() + " / " + slot.getTimeLabel() + " / " + slot.getDayName());

                String dayInfo = "";
                // Only TODAY and TOMORROW get a label; other day names keep an empty dayInfo.
                if (ScheduleSlot.DayType.TODAY.name().equals(slot.getDayName())) {
                    dayInfo = getString(R.string.today);
                } else if (ScheduleSlot.DayType.TOMORROW.name().equals(slot.getDayName())) {
                    dayInfo = getString(R.string.tomorrow);
                }

                // The backend comfort level is 1-based, so one is subtracted for the bar index.
                setComfortLevelProgress(slot.getComfortLevel() - 1);

                // Get timestamp for departure time from backend
                String time = slot.getTimeLabel();
                String[] hhmm = time.split(":");

                departureTime = Calendar.getInstance();
                int hour = Integer.parseInt(hhmm[0]);
                // Minutes are the first two characters after the first colon, e.g. "07:30:00"
                // splits into "07", "30", "00" and gives 7 and 30.
                int minute = Integer.parseInt(hhmm[1].substring(0, 2));
                VwcLogger.debug(TAG, "Zeitinfos aus .getTime() rausfischen: " + time + " -> " + hour + ":" + minute);
                departureTime.set(Calendar.HOUR_OF_DAY, hour);
                departureTime.set(Calendar.MINUTE, minute);

                VwcLogger.debug(TAG, "DepartureTime: " + departureTime.toString());

                updateDepartureLabel(dayInfo);
                // Shown as programmed, with the listener called so the section locks even if the
                // switch was already checked.
                planningSwitch.setChecked(true);
                planningCheckedListener.onCheckedChanged(planningSwitch, true);
                // Overwrites the locally stored program for this car with zero and null values
                // once the backend schedule is shown.
                presenter.setProgramForId(selectedCar.getId(),0,null,0);
            }
        }
    }

    // start heater on backend ready
    @Override
    public void fetchDetails(String id, ApiResponse<ResponseBody> response) {
        // Result of the start or stop request; on failure the switch flips back from the state it
        // now shows, and success leaves it as the user set it.
        VwcLogger.debug(TAG, "onStartHeaterReady");
        VwcLogger.debug(TAG, response.isSuccess() + " / " + response.getData());
        if (!response.isSuccess()) {
            final boolean state = heaterSwitch.isChecked();
            heaterSwitch.setChecked(!state);
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        hideProgress();
    }

    // program attempt ready and programming is done without problems. otherwise, actions are taken to create a toast
    @Override
    public void fetchVehicleInfo(String id, ApiResponse<ResponseBody> response) {
        // Result of programHeaterAsync: the switch is set to match success or failure, and
        // setChecked fires the planning listener only when the state changes.
        VwcLogger.debug(TAG, "onProgramHeaterReady");
        VwcLogger.debug(TAG, response.isSuccess() + " / " + response.getMessage());
        if (response.isSuccess()) {
            planningSwitch.setChecked(true);
        } else {
            planningSwitch.setChecked(false);
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        hideProgress();
    }

    // cancel of programm prepared
    @Override
    public void fetchImage(String id, ApiResponse<ResponseBody> response) {
        // Result of cancelProgramAsync; on failure the switch flips back, so planning shows as
        // active again.
        VwcLogger.debug(TAG, "onCancelProgramReady");
        VwcLogger.debug(TAG, response.isSuccess() + " / " + response.getMessage());
        hideProgress();
        if (!response.isSuccess()) {
            planningSwitch.setChecked(!planningSwitch.isChecked());
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    // present backend status, get last know config if neccessary.
    @Override
    public void fetchOffers(String id, ApiResponse<ResponseBody> response) {
        // Status result for a car. On success it loads the saved control and program first, so
        // fetchStatus and reportError can use them. It then requests messages and schedule and
        // starts polling 60 s later. A null id or a failure only hides the progress.
        VwcLogger.debug(TAG, "onGetStatusReady for id " + id + ".");
        VwcLogger.debug(TAG, response.isSuccess() + " / " + response.getMessage());

        if (id == null || !response.isSuccess()) {
            VwcLogger.debug(TAG, "onGetStatusReady NOT SUCCESSFUL");
            hideProgress();
        } else {
            savedControlValues = presenter.getControlForId(id);
            savedProgram = presenter.getProgramForId(id);
            presenter.getLastMessagesAsync(id);
            presenter.getLastSchedule(id);

            VwcLogger.debug(TAG, "Starting polling for Updates...");
            // Removing before posting leaves a single pending poll, even when a status arrives
            // while the loop is already running.
            pollHandler.removeCallbacks(pollTask);
            pollHandler.postDelayed(pollTask, 60 * 1000);
        }
    }

    /**
     * Last messages result. It decides whether the backend heater status or the locally saved
     * control is shown, based on which one is newer, and applies the first runtime status found in
     * the list.
     */
    @Override
    public void fetchStatus(String id, ApiResponse<StatusListHolder> response) {
        VwcLogger.debug(TAG, "onGetLastMessagesReady: " + response.isSuccess() + " Id:" + id);

        // Messages for a car other than the selected one are ignored.
        if (!id.equalsIgnoreCase(selectedCar.getId())) {
            VwcLogger.debug(TAG, "Got LastMessages for another car's id. Returning...");
            return;
        }

        if (!response.isSuccess()) {
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {
            Calendar compDate = null;
            String logmessage = "No saved control available!";

            // Index 2 of the saved control is its save time in milliseconds, used as the
            // comparison date.
            if (savedControlValues != null) {
                long saveDate = savedControlValues[2];
                compDate = Calendar.getInstance();
                compDate.setTimeInMillis(saveDate);
                logmessage = "...using a saved control from: " + compDate.getTime().toString();
            }
            VwcLogger.debug(TAG, logmessage);

            for (HeaterStatus status : response.getData().getStatuses()) {
                VwcLogger.debug(TAG, "Status Message: " + status.getClass() + " - " + status.getLabel() + " - " + status.getDetail() + " - " + status.getTimestamp());

                if (status instanceof HeaterRuntimeStatus) {
                    HeaterRuntimeStatus heaterStatus = (HeaterRuntimeStatus) status;
                    ClimateControl.HeaterMode receivedMode = heaterStatus.getMode();
                    // check if saved or received schedule is younger
                    Calendar calReceived = Calendar.getInstance();
                    calReceived.setTimeInMillis(status.getTimestamp());
                    VwcLogger.debug(TAG, "HeaterStatus is from: " + calReceived.getTime().toString());

                    if (compDate != null) {
                        VwcLogger.debug(TAG, "SavedControl is from: " + compDate.getTime().toString());
                    }
                    // Without a saved control, timediff is forced to 1, so the backend status is
                    // applied.
                    int timediff = compDate == null ? 1 : calReceived.compareTo(compDate);
                    if (compDate != null) {
                        VwcLogger.debug(TAG, "...therefore, the result is: " + timediff);
                    }

                    // timediff < 0: calReceived is before compDate
                    boolean heaterOn;
                    if (timediff < 0) {
                        VwcLogger.debug(TAG, "Status is older than saved control!");
                        if (savedControlValues != null) {
                            VwcLogger.debug(TAG, "controlvalues[0]:" + savedControlValues[0] + " / operationmode:" + heaterStatus.getMode().ordinal());
                        }

                        // show the backend state only if the backend is active while the saved control is off
                        int modeBackendOff = ClimateControl.HeaterMode.OFF.ordinal();
                        // An older backend status still wins when it reports an active heater
                        // while the saved control is OFF; otherwise the saved control is applied.
                        if ((heaterStatus.getMode() != ClimateControl.HeaterMode.OFF) && (savedControlValues != null && savedControlValues[0] == modeBackendOff)) {
                            VwcLogger.debug(TAG, "Backend says active, savedControl says inactive. Showing the backend state...");
                            heaterOn = applyHeaterStatus(heaterStatus);
                        } else {
                            heaterOn = applySavedControl();
                        }
                    } else {
                        VwcLogger.debug(TAG, "Status is younger than saved control (or none available) -> apply received status");
                        heaterOn = applyHeaterStatus(heaterStatus);
                    }

                    // The spinner follows the backend mode even when the saved control was applied
                    // above, which can override the selection applySavedControl made; OFF leaves
                    // the spinner unchanged.
                    if (receivedMode == ClimateControl.HeaterMode.AUTO) {
                        modeSpinner.setSelection(0);

                    }
                    if (receivedMode == ClimateControl.HeaterMode.HEAT) {
                        modeSpinner.setSelection(1);
                    }
                    if (receivedMode == ClimateControl.HeaterMode.COOL) {
                        modeSpinner.setSelection(2);
                    }

                    // The listener is called so the control section's look matches heaterOn even
                    // if the switch already had that state.
                    heaterSwitch.setChecked(heaterOn);
                    controlCheckedListener.onCheckedChanged(heaterSwitch, heaterOn);
                    // Only the first HeaterRuntimeStatus in the list is applied.
                    break;
                }
            }
        }
    }

    /**
     * Common failure path for client calls. It builds the error text, dismisses the progress and
     * undoes the switch of a failed start or program call. A failed car list gets the placeholder.
     * A failed schedule request falls back to the saved program, or turns planning off, without a
     * toast; every other call type shows a toast.
     */
    @Override
    public void reportError(String sourceId, ClimateControl.HeaterCall callType, Throwable throwable) {
        String errorMessage = getString(R.string.something_went_wrong);
        boolean onlineState = NetworkUtils.isOnline(AvaCarApp.getInstance());

        if (!onlineState) {
            // Adds the no-connection text when the device is offline.
            errorMessage += " " + getString(R.string.no_internet_connection);
        }

        VwcLogger.debug(TAG, "onCallFailure bei " + callType.name() + ": " + throwable.getMessage() + "...");

        // The reference is kept after dismissal, but showProgress also checks isShowing, so it
        // still creates a new dialog next time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (callType == ClimateControl.HeaterCall.GetCars) {
            // Fill the spinner with something, while in "offline" mode.

            addDummyCar();
        }

        if (callType == ClimateControl.HeaterCall.ProgramHeater) {
            planningSwitch.setChecked(!planningSwitch.isChecked());
        }

        if (callType == ClimateControl.HeaterCall.StartHeater) {
            heaterSwitch.setChecked(!heaterSwitch.isChecked());
        }

        // Falls back to the saved program loaded in fetchOffers; if none exists, planning is
        // switched off and its listener called so the section unlocks.
        if (callType == ClimateControl.HeaterCall.LastSchedule) {
            if(!applySavedProgram()) {
                planningSwitch.setChecked(false);
                planningCheckedListener.onCheckedChanged(planningSwitch, false);
            }

        } else {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                VwcLogger.debug(TAG, "...showing Toast: " + throwable.getMessage());
        }

    }
}

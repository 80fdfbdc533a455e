/*
 * Abstract base activity that, while resumed, subscribes itself to the app's trip, refuel, score,
 * challenge, usage, reminder, PDU, mapping-table, dongle and profile singletons, and turns their
 * callbacks into dialogs, restarts and toolbar changes. onResume first compares the profile name
 * saved by the last onPause with the current one; on a change it schedules a restart of
 * MainActivity and returns before registering any listener. Most dialog code is posted through
 * runOnUiThread so it can be triggered from any thread. Shared fields such as currentDialog,
 * pausedTripDialog, progressDialog and mappingTableDialog record which dialog is open, so it can
 * be dismissed later or not shown twice. Subclasses supply the toolbar view and can extend the
 * options menu through a ToolbarMenuListener.
 */
package de.daldazo.avacar.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.core.DialogBuilder;
import app.core.Achievement;
import app.core.AppLog;
import app.core.AppUsageTracker;
import app.core.TripEventListener;
import app.core.CarProfileManager;
import app.core.Challenge;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.CarConnectionManager;
import app.core.DateUtils;
import app.core.EventListener;
import app.core.FreemiumManager;
import app.core.FuelLevelBuffer;
import app.core.HomeFragment2;
import app.core.ProfileResult;
import app.core.LegalDialogManager;
import de.daldazo.avacar.model.lawfull.LegalText;
import app.core.LocationTracker;
import app.core.MappingTableUpdater;
import app.core.DataObjectConverter;
import app.core.PduManager;
import app.core.PermissionHelper;
import app.core.PhoneUtils;
import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;
import app.core.RateAppManager;
import app.core.RefuelDetector;
import app.core.RefuellingStop;
import app.core.LevelChangeListener;
import app.core.TripListener;
import app.core.PduListener;
import app.core.ScoreManager;
import app.core.SelectionListener;
import app.core.PermissionCallback;
import app.core.ServiceType;
import app.core.TingelTourManager;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripTracker;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleStatus;
import app.core.VersionBlacklist;
import app.core.WarningLight;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.anonymousdata.AnonymousDataScheduler;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.settings.ServiceInspectionReminder;
import de.daldazo.avacar.ui.challenges.ChallengeDialog;
import de.daldazo.avacar.ui.challenges.LevelChangeDialogActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.lawfull.LawfulOverviewActivity;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnersFragment;
import de.daldazo.avacar.ui.settings.PDUSettingsActivity;
import de.daldazo.avacar.ui.views.EyecatcherDialog;
import de.daldazo.avacar.ui.views.VWTypeFaceSearchView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity of the application. Registers the app-wide listeners while resumed and shows the shared dialogs
 * and the toolbar menu.
 */

@SuppressWarnings({"PMD.TooManyMethods", "PMD.GodClass", "PMD.CyclomaticComplexity", "PMD.NPathComplexity", "PMD.CouplingBetweenObjects"})
public abstract class AvaCarBaseActivity extends BaseToolbarActivity implements BluetoothDongleConnection.ConnectionListener, ServiceInspectionReminder.ReminderCondition, LevelChangeListener, RefuelDetector.RefuelListener, EventListener, CarProfileManager.VehicleActivationListener, CarProfileManager.RefreshListener, TripListener, MappingTableUpdater.UpdateListener, TripEventListener, PduListener, FreemiumManager.FreemiumListener, AppUsageTracker.UsageListener
{
    private static final String TAG = "X3JJqpfQcb";
    // Static, so one value is shared by every instance of every subclass for the life of the
    // process.
    public static boolean firstRun = true;
    private MenuItem editItem;
    private MenuItem deleteItem;
    private MenuItem scoreItem;
    private MenuItem searchItem;
    // Holds the last message or refuel dialog shown here; closeAlertDialogs dismisses it if it is
    // still showing, and each new dialog of that kind replaces the reference.
    private AlertDialog currentDialog;
    // Set by askAboutPausedTrip and kept apart from currentDialog, so the paused-trip question
    // survives being overwritten by a later message or refuel dialog and can still be closed.
    private AlertDialog pausedTripDialog;
    private MenuItem imprintItem;
    private MenuItem exportItem;
    private Menu menu;
    // Not assigned in this class; it is only cancelled here, in onStart, onResume, onStop and
    // onPause, and only when a caller has set it.
    public ExpiryCountDownTimer countDownTimer;
    // Non-null from the moment restartWithNewProfile or restartWithNewLanguage schedules its
    // restart until the timer task runs; showChallengeDialog checks it and returns at once while
    // it is set.
    private Timer restartTimer;
    // Non-null while the first mapping-table info dialog is open. While it shows, onProgress and
    // onConnectionInProgress do not open the progress dialog, and showMappingTableUpdateSuccess
    // returns without doing anything.
    AlertDialog mappingTableDialog = null;
    // Shared by onProgress and onConnectionInProgress, which only change its message; it is
    // dismissed and set back to null on success, on failure, or when checkPendingDialogs finds no
    // update running.
    ProgressDialog progressDialog = null;
    private Map<ServiceType, VehicleStatus> itemsMap = new HashMap<>();
    // True when the last onResume stopped early because a profile restart was scheduled.
    boolean vinChanged;
    // Set true first thing in onPause and false only near the end of onResume. When onResume
    // returns early for a restart it stays true, so delayed challenge dialogs are not shown during
    // the restart.
    boolean paused;
    // Time of the last location permission request, in milliseconds; onResume asks again only
    // after more than 60000 ms.
    long lastLocationRequest = 0L;
    private List<ServiceType> menuItemsList = new ArrayList<>();
    // Kept so showRegistrationPopupIfNeeded does not stack a second popup on one that is still
    // showing.
    private AlertDialog registrationDialog = null;

    // Guards against opening the cookie banner twice within one activity; set before show and
    // cleared by either button.
    private boolean cookieBannerShowing;

    // When true, challenge, level-change and points-gained dialogs are skipped.
    private boolean suppressChallenges = false;


    // Shows a titled message with a single OK button on the UI thread and stores it in
    // currentDialog, so closeAlertDialogs can dismiss it. A positive autoDismissMillis closes it
    // after that delay; zero or less leaves it open until the user closes it.
    private void showMessageDialog(final String message, final String title, final boolean cancelable, final long autoDismissMillis)
    {
        runOnUiThread(() ->
                      {
                          final AlertDialog.Builder builder = new DialogBuilder(AvaCarBaseActivity.this);
                          builder.setTitle(title);
                          builder.setMessage(message);
                          builder.setPositiveButton(getResources().getString(R.string.OK), null);
                          builder.setCancelable(cancelable);
                          final AlertDialog shownDialog = builder.show();
                          currentDialog = shownDialog;
                          if (autoDismissMillis > 0)
                          {
                              // The Handler is created inside runOnUiThread, so the dismissal also
                              // runs on the UI thread. It dismisses the dialog shown here, even if
                              // currentDialog has been replaced in the meantime.
                              new Handler().postDelayed(() ->
                                                        {
                                                            AppLog.error(TAG, "Dialog " + title + " automatically dismissed.");
                                                            shownDialog.dismiss();
                                                        }, autoDismissMillis);
                          }
                      });
    }

    /**
     * Checks the trip timeouts and asks about a paused trip of the given vehicle when no dongle is connected.
     */
    private void onCarSettingsChanged(Vehicle vehicle)
    {
        // Runs for every call, even when vehicle is null, before the paused-trip lookup below.
        TripTracker.INSTANCE.finishAllTimedOutTrips();

        if (vehicle != null)
        {
            Trip pausedTrip = AvaCarDatabase.requireInstance().getAssetDao().findActiveTrip(vehicle);

            // The paused-trip question is asked only when the dongle connection is not fully up,
            // the last Bluetooth device is not active, and the database still holds an active trip
            // for this vehicle.
            if(CarConnectionManager.INSTANCE.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK &&
                    !BluetoothConnectionReceiver.getInstance().isLastDeviceActive() && pausedTrip != null)
            {
                AppLog.error(TAG, "Check if should ask about paused trip");
                // The trip's end state is restored before the question, so the end time shown and
                // compared below comes from the restored trip.
                TripTracker.INSTANCE.restoreTripEndState(pausedTrip);

                // The stored value is the end time of the last trip the user answered about.
                // Example: stored 1000, trip ends at 1500, so the user is asked; any answer stores
                // 1500, so the same trip is not asked about again.
                long tripAnnounceLimit = PreferenceStore.INSTANCE.getLongOrDefault("last_paused_trip_timestamp");

                if (tripAnnounceLimit < pausedTrip.getEndTime())
                {
                    // Open dialogs are closed first so the paused-trip question is not shown on
                    // top of them.
                    closeAlertDialogs();
                    askAboutPausedTrip(pausedTrip, false);
                }
                else
                {
                    AppLog.error(TAG, "Already asked for the trip: " + pausedTrip.getTimestamp());
                }
            }
        }
    }

    // Creates a new indeterminate, non-cancelable dialog only when none is showing. Callers set
    // the message right after, so repeated progress updates reuse the open dialog instead of
    // stacking new ones.
    private void showProgressDialog()
    {
        if (progressDialog == null || !progressDialog.isShowing())
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);

            progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.load_animation));

            progressDialog.setIndeterminate(true);

            progressDialog.show();
        }
    }

    /**
     * Shows the refuel stop dialog for the latest refuel stop of the given vehicle, if there is one.
     */
    private void onCarSettingsCleared(Vehicle vehicle)
    {
        // Called from onResume right after onCarSettingsChanged, so a paused-trip question may be
        // followed by this refuel dialog; the refuel dialog then takes over currentDialog, while
        // the question stays tracked in pausedTripDialog.
        RefuellingStop refuelData = AvaCarDatabase.requireInstance().getPreferenceDao().getLastBefore(vehicle, System.currentTimeMillis());
        if (refuelData != null)
        {
            showRefuelStopDialog(refuelData);
        }
    }

    /**
     * Shows a dialog that forces user to update the application when it is blacklisted.
     */
    private void showForcedUpdateDialog()
    {
        // Called on every onResume, so a blacklisted version gets the dialog again each time the
        // activity returns to the foreground.
        if (VersionBlacklist.isBlacklisted())
        {
            final AlertDialog.Builder builder = new DialogBuilder(this, false);
            builder.setTitle(R.string.forced_update_title);
            builder.setMessage(VersionBlacklist.getBlacklistMessage());
            builder.setPositiveButton(R.string.forced_update_update, (dialog, which) ->
            {
                try
                {
                    // Opens the store app through a market URI; if no activity handles that
                    // intent, the catch below opens the same package page as a web URL instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AvaCarApp.getInstance().getPackageName())));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AvaCarApp.getInstance().getPackageName())));
                }
            });
            // The dialog is cancelable, so the user can close it without updating; it then comes
            // back on the next onResume.
            builder.setCancelable(true);
            // The negative button calls support through PhoneUtils and passes the button's label
            // as text.
            builder.setNegativeButton(R.string.forced_update_contact, (dialog, which) -> PhoneUtils.callSupport(AvaCarBaseActivity.this, getString(R.string.forced_update_contact)));
            builder.show();
        }
    }

    // Returns true when a restart was scheduled, and onResume then stops. Example: onPause saved
    // "A"; the profile is now "B" and the intent has neither extra, so a restart starts. The new
    // MainActivity carries START_VW_PROFILE_MASK, and "last_vin" is still "A" until its next
    // onPause, so that activity takes the else branch and shows the reactivated-vehicle dialog
    // instead of restarting again.
    private boolean showPartnerList()
    {
        String lastVIN = PreferenceStore.INSTANCE.getStringOrEmpty("last_vin");
        // Both sides of the comparison are profile names; onPause stores getName(), not getVin(),
        // under this key.
        String currentVIN = CarProfileManager.getInstance().getCurrentProfile().getName();
        AppLog.error(TAG, "last used VIN: " + lastVIN + " current VIN: " + currentVIN);

        boolean isRestartNeeded = false;

        //Restart the activity when VIN changes. If the activity is already restarted, do not do anything
        if (!lastVIN.equals(currentVIN))
        {
            AppLog.error(TAG, "VIN has changed");
            Intent intent = getIntent();
            // restartWithNewProfile sets START_VW_PROFILE_MASK; checkServicePartnerSet puts
            // START_SERVICE_PARTNER_MASK on its ServicePartnerActivity intent. Either one stops a
            // second restart.
            boolean isRestarted = intent.getBooleanExtra("START_VW_PROFILE_MASK", false);
            AppLog.error(TAG, "is App restarted: " + isRestarted);
            boolean startServicePartner = intent.getBooleanExtra("START_SERVICE_PARTNER_MASK", false);
            if (!isRestarted && !startServicePartner)
            {
                AppLog.error(TAG, "VIN changed but app is not restarted with new profile, force the profile change");
                restartWithNewProfile();
                isRestartNeeded = true;
            }
            else
            {
                AppLog.error(TAG, "VIN changed, app is already restarted, continue...");
                //App is restarted with a new profile
                CarProfileManager.getInstance().showReactivatedVehicleDialog(AvaCarBaseActivity.this, CarProfileManager.getInstance().getCurrentProfile(), null);
            }
        }
        else
        {
            AppLog.error(TAG, "VIN is the same as onPause");
        }

        return isRestartNeeded;
    }

    // Skipped when suppressChallenges is set; otherwise it starts LevelChangeDialogActivity with
    // the OpenMode extra set to 0.
    private void openLevelChangeDialog()
    {
        if (!suppressChallenges)
        {
            final Intent openLevelChangeIntent = new Intent(AvaCarBaseActivity.this, LevelChangeDialogActivity.class);
            openLevelChangeIntent.putExtra("OpenMode", 0);
            startActivity(openLevelChangeIntent);
        }
    }

    // Dismisses only the two tracked dialogs. The registration, mapping-table, progress, cookie
    // and forced-update dialogs are not affected.
    private void closeAlertDialogs()
    {
        AppLog.error(TAG, "close previous alert dialogs");
        if (pausedTripDialog != null && pausedTripDialog.isShowing())
        {
            pausedTripDialog.dismiss();
        }
        if (currentDialog != null && currentDialog.isShowing())
        {
            currentDialog.dismiss();
        }
    }

    // Sets the flag of every ServiceType value to true. The flags belong to the enum constants, so
    // the reset applies app-wide; it runs from onPause and onStop.
    private void onSearchClosed()
    {
        for (ServiceType type : ServiceType.values())
        {
            type.setFlag(true);
        }
    }

    // Marks the stop as shown and saves it before the dialog appears, so the flag is stored
    // whether the user saves, cancels, or never answers. The save button opens
    // RefuelDetailActivity in edit mode for this stop's id.
    private void showRefuelStopDialog(final RefuellingStop refuelData)
    {
        runOnUiThread(() ->
                      {
                          final AlertDialog.Builder builder = new DialogBuilder(AvaCarBaseActivity.this);
                          builder.setTitle(this.getString(R.string.refuel_stop_cardview_headline));
                          builder.setMessage(this.getString(R.string.refuel_stop_cardview_subtitle));
                          builder.setPositiveButton(getResources().getString(R.string.refuel_stop_cardview_save), (dialog, which) ->
                          {
                              Intent intent = new Intent(AvaCarApp.getInstance(), RefuelDetailActivity.class);
                              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                              intent.putExtra("REFUEL_STATION_ID", refuelData.getId());
                              intent.putExtra("IS_REFUELINGSTOP_DETECTED", true);
                              intent.putExtra("REFUEL_STATION_IS_EDIT_MODE", true);
                              intent.putExtra("REFUEL_STOP_NEWLY_CREATED", true);
                              startActivity(intent);
                          });
                          builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                          refuelData.setHasStopBeenShown(true);
                          AvaCarDatabase.requireInstance().getPreferenceDao().update(refuelData);
                          currentDialog = builder.show();
                      });
    }

    // Shows the success notification and dialog after closing any open progress dialog. It does
    // nothing while the first-run info dialog is open, so the two mapping-table dialogs never
    // overlap.
    private void showMappingTableUpdateSuccess()
    {
        if (mappingTableDialog != null && mappingTableDialog.isShowing())
        {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AlertDialog.Builder myAlertDialogBuilder = new DialogBuilder(this)
                .setMessage(R.string.mapping_table_update_success_text)
                .setTitle(R.string.mapping_table_update_info_title)
                .setPositiveButton(R.string.OK, null);

        //Show notification to the user that mapping table is updated.
        NotificationHelper.getInstance().showMappingTableSuccessNotification();
        myAlertDialogBuilder.show();
    }

    // Inflates the toolbar menu, keeps references to its items for the public getters and
    // show/hide methods, and wires the score and imprint actions.
    private void setupToolbarMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_main_menu, menu);
        this.menu = menu;

        // The export group starts hidden; showExportItem later makes the export item visible.
        this.menu.setGroupVisible(R.id.export_group, false);

        scoreItem = menu.findItem(R.id.action_score);
        searchItem = menu.findItem(R.id.action_search);

        VWTypeFaceSearchView vwTypeFaceSearchView = new VWTypeFaceSearchView(this);
        searchItem.setActionView(vwTypeFaceSearchView);

        deleteItem = menu.findItem(R.id.action_delete);
        editItem = menu.findItem(R.id.action_edit);

        imprintItem = menu.findItem(R.id.action_imprint);
        exportItem = menu.findItem(R.id.action_export);
        // Drawable.setVisible hides only the icon's drawable; the item's own visibility is
        // controlled separately.
        exportItem.getIcon().setVisible(false, true);

        // findItem returns null when the inflated menu lacks the id, so listeners are attached
        // only to items that exist.
        if (scoreItem != null)
        {
            scoreItem.setOnMenuItemClickListener(item ->
            {
                Intent intent = new Intent(AvaCarBaseActivity.this, ScoreTrophyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The result comes back through onActivityResult, which forwards it to every
                // attached fragment.
                startActivityForResult(intent, 796);
                return true;
            });
        }

        if (imprintItem != null)
        {
            imprintItem.setOnMenuItemClickListener(item ->
            {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // The HomeFragment2 branch casts to MainActivity. That fragment is assumed to
                // be hosted only there.
                if (fragment != null && fragment.getClass() == HomeFragment2.class)
                {
                    ((MainActivity) (Object) AvaCarBaseActivity.this).showSection(R.string.title_section_Rechtliches);
                }
                else
                {
                    Intent intent = new Intent(AvaCarBaseActivity.this, LawfulOverviewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return true;
            });
        }

        // Called last, so the subclass listener sees, and may change, the items already set up
        // above.
        if (menuListener != null)
        {
            menuListener.setupToolbarMenu(menu);
        }
    }

    // Non-cancelable message with no auto-dismiss.
    private void showDialog(String message, String title)
    {
        showDialog(message, title, false);
    }

    // Passing 0 as autoDismissMillis keeps the dialog open until the user closes it.
    private void showDialog(String message, String title, boolean cancelabe)
    {
        showMessageDialog(message, title, cancelabe, 0);
    }

    // Called from onResume. The first-run info dialog takes priority; otherwise the success dialog
    // is shown, or a progress dialog matching the updater's current state. A progress dialog left
    // over after the update stopped is then closed.
    private void checkPendingDialogs()
    {
        //Check whether any dialog should be shown
        if (!showMappingTableInfoIfNeeded())
        {
            // Success is shown when the updater reports a new version or the intent asks for it
            // with dialog_type 2.
            if (MappingTableUpdater.getInstance().shouldNotifyNewVersion()
                    || getIntent().getIntExtra("dialog_type", -1) == 2)
            {
                // The extra is removed so a later onResume on the same intent does not show the
                // success dialog again.
                getIntent().removeExtra("dialog_type");
                showMappingTableUpdateSuccess();
            }
            else if (MappingTableUpdater.getInstance().getState() == MappingTableUpdater.UpdateState.UPDATE_INPROGRESS)
            {
                // onProgress posts through runOnUiThread, which runs at once when already on the
                // UI thread, so the progress dialog exists before the check below and shows 0
                // percent until real progress arrives.
                onProgress(0.0F);
            }
            else if (MappingTableUpdater.getInstance().getState() == MappingTableUpdater.UpdateState.CONNECTION_INPROGRESS)
            {
                onConnectionInProgress();
            }
        }

        //Dismiss the progress dialog in the case when update process is terminated
        if ((progressDialog != null && progressDialog.isShowing())
                && (MappingTableUpdater.getInstance().getState() != MappingTableUpdater.UpdateState.CONNECTION_INPROGRESS
                && MappingTableUpdater.getInstance().getState() != MappingTableUpdater.UpdateState.UPDATE_INPROGRESS))
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Restarts into a fresh MainActivity task after 3000 ms. If the activity is already destroyed
    // or finishing, nothing is scheduled and restartTimer stays null.
    private void restartWithNewProfile()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (this)
                {
                    AppLog.error(TAG, "Restart activity with the new profile");

                    final ProgressDialog dialog = new ProgressDialog(AvaCarBaseActivity.this);
                    dialog.setIndeterminateDrawable(getDrawable(R.drawable.load_animation));
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.profile_change_message));

                    if (!isDestroyed() && !isFinishing())
                    {
                        // The dialog is non-cancelable, so the user waits the 3000 ms before the
                        // timer task closes it, finishes this activity and starts the new one.
                        dialog.show();

                        restartTimer = new Timer();
                        restartTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                Intent intent = new Intent(AvaCarBaseActivity.this, MainActivity.class);
                                intent.putExtra("START_VW_PROFILE_MASK", true);
                                // CLEAR_TASK together with NEW_TASK starts a fresh MainActivity
                                // task. START_VW_PROFILE_MASK tells the new showPartnerList that
                                // the restart already happened. This task runs on the Timer thread
                                // after 3000 ms.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialog.dismiss();
                                finish();
                                startActivity(intent);
                                restartTimer = null;
                            }
                        }, 3000L);
                    }
                }
            }
        });
    }

    // Returns true when the info dialog was shown. It appears if the updater asks for it or the
    // intent has dialog_type 1, but only on a MainActivity and only when no earlier info dialog is
    // still tracked.
    private boolean showMappingTableInfoIfNeeded()
    {
        boolean isPresent = MappingTableUpdater.getInstance().isShowFirstDialog();
        boolean forceShow = getIntent().getIntExtra("dialog_type", -1) == 1;

        // The cast to Object lets the instanceof test against MainActivity compile, so only
        // MainActivity instances show this dialog.
        if ((isPresent || forceShow) && mappingTableDialog == null && (Object) this instanceof MainActivity)
        {
            // Removing the extra keeps a forced show from repeating on the next onResume.
            getIntent().removeExtra("dialog_type");
            mappingTableDialog = new DialogBuilder(this)
                    .setMessage(R.string.mapping_table_update_info_text)
                    .setTitle(R.string.mapping_table_update_info_title)
                    .setPositiveButton(R.string.OK,
                                       (dialog, which) ->
                                       {
                                           // OK or cancelling clears the field and reports the
                                           // first dialog as shown. Until then, no further info
                                           // dialog is created.
                                           mappingTableDialog = null;
                                           MappingTableUpdater.getInstance().setFirstDialogShown();
                                       })
                    .setOnCancelListener(dialog ->
                                         {
                                             // Cancelling has the same effect as OK, so the
                                             // updater marks the first dialog shown however it is
                                             // closed.
                                             mappingTableDialog = null;
                                             MappingTableUpdater.getInstance().setFirstDialogShown();
                                         })
                    .show();

            return true;
        }

        return false;
    }

    // Run at the end of onResume. It turns the PDU onboarding result extras of the launching
    // intent into the warning-light list or the onboarding error dialog.
    private void handleOnboardingExtras()
    {
        Intent intent = getIntent();
        final boolean displayPopup = intent.getBooleanExtra("PDU_ONBOARDING_SUCCESS_POPUP", false);
        final boolean displayErrorPopup = intent.getBooleanExtra("PDU_ONBOARDING_ERROR_POPUP", false);
        final Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        if (displayPopup)
        {
            // The current vehicle's name serves as the PDU name for both popups; its warning
            // lights are read by its VIN.
            List<WarningLight> warnings = PduManager.INSTANCE.getWarningLights(vehicle.getVin());
            onWarningLights(vehicle.getName(), warnings);
        }

        if (displayErrorPopup)
        {
            // The error code comes from PDU_ONBOARDING_POPUP_ERRORCODE and is passed to onPduError
            // together with the vehicle name.
            final String errorCode = intent.getStringExtra("PDU_ONBOARDING_POPUP_ERRORCODE");
            onPduError(vehicle.getName(), errorCode);
        }
    }

    /**
     * Sets the toolbar elevation to 4dp.
     */
    public void updateToolbarElevation()
    {
        // Does nothing while getToolBarView returns null, which is the default here.
        if (getToolBarView() == null)
        {
            return;
        }
        // Converts 4dp to pixels: with density 2.75 the elevation is 11 pixels.
        float elevation = getResources().getDisplayMetrics().density * 4.0F;
        getToolBarView().setElevation(elevation);
    }

    /**
     * Method used to notify the listeners about the current progress.
     *
     * @param progress current progress of update of the mapping table, shown as percentage of 1.
     */
    @Override
    public void onProgress(float progress)
    {
        // Example: progress 0.375 becomes (int) 37.5 = 37, so the message ends in "37" followed by
        // the percent unit. Nothing is shown while the first-run info dialog is open.
        runOnUiThread(() ->
                      {
                          if (mappingTableDialog != null && mappingTableDialog.isShowing())
                          {
                              return;
                          }
                          showProgressDialog();
                          progressDialog.setMessage(getString(R.string.mapping_table_update_text) + "\n" + ((int) (progress * 100.0F)) + getString(R.string.unit_percent));
                      });
    }

    // Waits 2000 ms on a new thread, then shows the challenge only if it exists, is not dismissed,
    // the activity is not finishing, and, checked again on the UI thread, not paused. A pending
    // restart blocks the call only at its start.
    protected void showChallengeDialog(final long challengeId)
    {
        if(restartTimer != null)
        {
            return;
        }

        if (!suppressChallenges)
        {
            new Thread(() ->
                       {
                           try
                           {
                               // If the sleep is interrupted, the exception is logged, the
                               // interrupt flag is restored and the checks below still run.
                               Thread.sleep(2000L);
                           }
                           catch (InterruptedException exc)
                           {
                               AppLog.logException(exc);
                               Thread.currentThread().interrupt();
                           }
                           Challenge challenge = ChallengeRepository.INSTANCE.getChallengeById(challengeId);
                           if (challenge == null || challenge.isDismissed())
                           {
                               return;
                           }
                           AppLog.error(TAG, "Showing challenge #" + String.valueOf(challengeId));
                           if (isFinishing())
                           {
                               return;
                           }
                           runOnUiThread(() ->
                           {
                               if (!paused && !isFinishing())
                               {
                                   ChallengeDialog.createForChallengeMode(challengeId, ChallengeDialog.MODE_OPEN_CHALLENGE_BLOCKED).show(getSupportFragmentManager(), "ChallengeDialog");
                               }
                           });
                       }).start();
        }
    }

    @Override
    public void onTripSaved(Challenge challenge)
    {
        // noop
    }

    @Override
    public void onTripStopped(Challenge challenge)
    {
        // noop
    }

    @Override
    public void onTripPaused(Challenge challenge)
    {
        // Math.max keeps the stored value from going back: stored 500 with completedAt 300 stays
        // 500, while completedAt 800 stores 800.
        PreferenceStore.INSTANCE.setLong("last_score_notification_shown", Math.max(challenge.getCompletedAt(), PreferenceStore.INSTANCE.getLongOrDefault("last_score_notification_shown")));
        // The challenge's timestamp is passed as the id that showChallengeDialog looks up in
        // ChallengeRepository.
        showChallengeDialog(challenge.getTimestamp());
    }

    @Override
    public void onTripsAdded(List<Challenge> challengeList)
    {
        // noop
    }

    @Override
    public void onTripsRemoved(List<Challenge> challengeList)
    {
        // noop
    }

    @Override
    public void onTripResumed(Challenge challenge)
    {
        // noop
    }

    @Override
    public void onTripUpdated(Trip trip)
    {
        // Any paused-trip question or message is closed first.
        closeAlertDialogs();
        // The flag is set when askAboutPausedTrip shows its question. If the user saw it, a resume
        // notice for the trip is shown and the flag is cleared, so the notice appears once.
        if (PreferenceStore.INSTANCE.isFlagSet("trip_end_question_dialog_shown"))
        {
            String title = String.format(getString(R.string.automatic_trip_resume_notification_title), DateUtils.formatDateCompactMillis(trip.getStartTime()));
            showDialog(getString(R.string.automatic_trip_resume_notification_msg), title);
            PreferenceStore.INSTANCE.setFlag("trip_end_question_dialog_shown", false);
        }
    }

    @Override
    public void onFreemiumChanged(boolean available)
    {
        // noop
    }

    @Override
    public boolean isDue()
    {
        // Shows the pending service dialogs as a side effect and always reports due.
        ServiceInspectionReminder.getInstance().showPendingServiceDialogs(this);
        return true;
    }

    // Null until onCreateOptionsMenu has run.
    public Menu getMenu()
    {
        return menu;
    }

    @Override
    public void onDeactivated()
    {
        // noop
    }

    @Override
    public void onRefresh(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onProgressCount(int progress)
    {
        // noop
    }

    @Override
    public void onPduError(String pduName, String errorCode)
    {
        // The onboarding notification is cancelled before the generic onboarding error dialog is
        // posted to the UI thread.
        NotificationHelper.getInstance().cancelNotification(NotificationHelper.NotificationType.PDU_ONBOARDING);
        runOnUiThread(() -> DataObjectConverter.showOnboardingError(AvaCarBaseActivity.this));
    }

    // Stores the given list itself; getMenuItemsList returns that same reference.
    public void setMenuItemsList(List<ServiceType> menuItemsList)
    {
        this.menuItemsList = menuItemsList;
    }

    @Override
    public void onRefuelCreated(RefuellingStop refuelStop)
    {
        // noop
    }

    @Override
    public void onRefuelModified(RefuellingStop refuelStop)
    {
        // noop
    }

    @Override
    public void onRefuelDeleted(RefuellingStop refuelStop)
    {
        // nop
    }

    /**
     * Method called whenever a new trip starts.
     */
    @Override
    public void onTripStarted(Trip trip)
    {
        // The start notice replaces any open dialog, closes itself after 5000 ms, and clears the
        // trip-end flag, so a later onTripUpdated does not add a resume notice.
        closeAlertDialogs();
        String title = String.format(getString(R.string.automatic_trip_start_notification_title), DateUtils.formatDateCompactMillis(trip.getStartTime()));
        showMessageDialog(String.format(getString(R.string.automatic_trip_start_notification_msg), DateUtils.formatTimeOfDay(trip.getStartTime())), title, true, 5000L);
        PreferenceStore.INSTANCE.setFlag("trip_end_question_dialog_shown", false);
    }

    public boolean checkServicePartnerSet(final boolean relaunchApp)
    {
        //If current vehicle has no Service Partner associated with it, tell the user and optionally open the Service Partner selection.
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();

        // The service partner is looked up by the vehicle's favourite service partner id. When none is found, a
        // non-cancelable warning is shown and false is returned.
        if (AvaCarDatabase.requireInstance().getCacheDao().findInDatabase(vehicle.getFavouriteServicePartnerId()) == null)
        {
            final DialogBuilder alert = new DialogBuilder(AvaCarBaseActivity.this);
            alert.setTag("missingServicePartner");
            alert.setTitle(R.string.alert_warning_title);
            alert.setMessage(R.string.no_valid_service_partner);
            alert.setCancelable(false);

            // Closing the dialog returns false to the caller in either case. With relaunchApp, OK
            // also starts ServicePartnerActivity with START_SERVICE_PARTNER_MASK, one of the
            // extras showPartnerList checks before forcing a restart, and finishes this activity.
            alert.setPositiveButton(R.string.OK, (dialog, which) ->
            {
                if (relaunchApp)
                {
                    Intent intent = new Intent(AvaCarBaseActivity.this, ServicePartnerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("INVALID_SERVICE_PARTNER", true);
                    intent.putExtra("START_SERVICE_PARTNER_MASK", true);
                    startActivity(intent);
                    finish();
                }
            });
            alert.show();

            return false;
        }

        return true;
    }

    // Does nothing before the menu has been created.
    public void hideImprintItem()
    {
        if (imprintItem != null)
        {
            imprintItem.setVisible(false);
        }
    }

    // Lets screens add to the toolbar menu; its method runs at the end of this class's own menu
    // setup.
    public interface ToolbarMenuListener
    {

        void setupToolbarMenu(Menu menu);
    }

    // Set by subclasses or fragments and used only when the options menu is created, so it must be
    // set before then to take effect.
    private ToolbarMenuListener menuListener;

    public void resetMenuListener()
    {
        this.menuListener = null;
    }

    public List<ServiceType> getMenuItemsList()
    {
        return menuItemsList;
    }

    // Makes the export item visible even though its group was hidden during setup; nothing happens
    // before the menu exists.
    public void showExportItem()
    {
        if (exportItem != null)
        {
            exportItem.setVisible(true);
        }
    }

    // Sets the elevation back to 0, the opposite of updateToolbarElevation; does nothing while
    // there is no toolbar view.
    public void resetToolbarElevation()
    {
        if (getToolBarView() == null)
        {
            return;
        }
        getToolBarView().setElevation(0.0F);
    }

    // Does nothing before the menu has been created.
    public void showScoreMenu()
    {
        if (scoreItem != null)
        {
            scoreItem.setVisible(true);
        }
    }

    public MenuItem getImprintItem()
    {
        return imprintItem;
    }

    /**
     * Shows the registration popup if there is a Service Partner selected and if the registration popup is not deactivated.
     *
     * @return true when the popup is shown; false when the not shown.
     */
    public boolean showRegistrationPopupIfNeeded()
    {

        // The DEACTIVATE_REGISTRATION_POPUP flag is read into isRegistered; when it is set, or no
        // service partner is chosen, false is returned and nothing is shown.
        boolean isRegistered = PreferenceStore.INSTANCE.getFlag("DEACTIVATE_REGISTRATION_POPUP");
        boolean servicePartnerSelected = AvaCarApp.isServicePartnerChosen();

        if (servicePartnerSelected && !isRegistered)
        {
            // The field is assigned inside the posted runnable, so this check only sees dialogs
            // that have already been created.
            if (registrationDialog != null && registrationDialog.isShowing())
            {
                return false;
            }

            // Six benefit strings, each shown as one bullet line under the bold list title.
            int[] benefits = {R.string.settings_backup_title, R.string.carport_vehicle_details, R.string.registration_reminder_popup_list_fuel,
                    R.string.last_parking, R.string.registration_reminder_popup_list_statistics, R.string.registration_reminder_popup_list_more};

            // Builds a bold heading followed by one bullet line per benefit, using &#8226; for the
            // bullet character.
            StringBuilder messageBuilder = new StringBuilder("<b>");
            messageBuilder.append(getString(R.string.registration_reminder_popup_list_title));
            messageBuilder.append("</b>");

            for (int benefit : benefits)
            {
                messageBuilder.append("<br/>&#8226;  ");
                messageBuilder.append(getString(benefit));
            }

            String htmlMessageText = messageBuilder.toString();

            runOnUiThread(() ->
                          {
                              // TextUtils.concat keeps the Spanned from Html.fromHtml, so the bold
                              // title and bullets survive next to the plain description.
                              registrationDialog = new DialogBuilder(AvaCarBaseActivity.this, true)
                                      .setTitle(R.string.registration_reminder_popup_title)
                                      .setMessage(TextUtils.concat(getString(R.string.registration_reminder_popup_description), "\n\n", Html.fromHtml(htmlMessageText)))
                                      .setPositiveButton(R.string.registration_reminder_login_now, (dialog, which) ->
                                      {
                                          Intent intent = new Intent(AvaCarBaseActivity.this, TokenActivity.class);
                                          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                          intent.putExtra("FIRST_START", false);
                                          // Both buttons record the popup as shown, set the intent
                                          // extra to false so onResume's extra check no longer
                                          // fires, and cancel the registration notification; the
                                          // preference that also triggers the popup is not changed
                                          // here.
                                          FreemiumManager.getInstance().recordPopupShown();
                                          getIntent().putExtra("SHOW_REGISTRATION_POPUP", false);
                                          // TokenActivity is started through the service manager
                                          // with request code 791.
                                          AvaCarApp.getInstance().getServiceManager().startActivityForResult(AvaCarBaseActivity.this, intent, 791);
                                          NotificationHelper.getInstance().cancelNotification(NotificationHelper.NotificationType.REGISTRATION);
                                      })
                                      .setNegativeButton(R.string.action_later, (dialog, which) ->
                                      {
                                          FreemiumManager.getInstance().recordPopupShown();
                                          getIntent().putExtra("SHOW_REGISTRATION_POPUP", false);
                                          NotificationHelper.getInstance().cancelNotification(NotificationHelper.NotificationType.REGISTRATION);
                                      })
                                      .setCancelable(false)
                                      .show();
                          });
            // True means the dialog was posted to the UI thread, not that it is already visible.
            return true;
        }
        return false;
    }

    @Override
    public void onConnectionInProgress()
    {
        // Shows the progress dialog with the coupling text unless the first-run info dialog is
        // open.
        runOnUiThread(() ->
                      {
                          if (mappingTableDialog != null && mappingTableDialog.isShowing())
                          {
                              return;
                          }
                          showProgressDialog();
                          progressDialog.setMessage(getString(R.string.mapping_table_coupling_text));
                      });
    }

    @Override
    public void onUsageRecorded(int currentUsage)
    {
        // Shows the points-gained dialog for the current usage with challenge id -1 and an empty
        // fragment tag, unless challenges are suppressed.
        if (!suppressChallenges)
        {
            ChallengeDialog.createForDisplay(-1L, ChallengeDialog.MODE_OPEN_CHALLENGE_POINTS_GAINED, currentUsage).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Method called whenever a trip finishes.
     *
     * @param trip The finished trip
     */
    @Override
    public void onTripFinished(Trip trip)
    {
        // A null trip is ignored; otherwise the current profile decides whether this activity
        // reacts.
        if (trip == null)
        {
            return;
        }
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        // Trip events for another profile are ignored, judged by comparing the trip's vehicle id with
        // the current vehicle id. Only matching events close the open dialogs.
        if (trip.getVehicleId() != vehicle.getId())
        {
            AppLog.error(TAG, "finished trip comes from different profile, do not react on event");
            return;
        }
        closeAlertDialogs();
    }

    // Clears the forced service-partner choice, then after 2000 ms restarts MainActivity.
    // START_VW_PROFILE_MASK is copied from this activity's intent, and INVALID_SERVICE_PARTNER
    // carries gatekeeperEmailChange.
    public void restartAfterServicePartnerSelection(boolean gatekeeperEmailChange)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (this)
                {
                    // The flag is cleared at once, before the dialog and the delayed restart.
                    PreferenceStore.INSTANCE.setFlag("force_choose_service_partner", false);

                    AppLog.error(TAG, "Restart activity after selecting favourite SP");

                    final ProgressDialog dialog = new ProgressDialog(AvaCarBaseActivity.this);
                    dialog.setIndeterminateDrawable(getDrawable(R.drawable.load_animation));
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.configuration_process_ready));
                    dialog.show();

                    new Timer().schedule(new TimerTask()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 Intent intent = new Intent(AvaCarBaseActivity.this, MainActivity.class);
                                                 boolean isVWProfileOpen = AvaCarBaseActivity.this.getIntent().getBooleanExtra("START_VW_PROFILE_MASK", false);
                                                 AppLog.error(TAG, "Will restart with VW Profile opened: " + isVWProfileOpen);
                                                 intent.putExtra("START_VW_PROFILE_MASK", isVWProfileOpen);
                                                 intent.putExtra("INVALID_SERVICE_PARTNER", gatekeeperEmailChange);
                                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                 dialog.dismiss();
                                                 finish();
                                                 startActivity(intent);
                                             }
                                         }, 2000L);
                }
            }
        });

    }

    // Shows the cookie banner until the user confirms with OK. The "more info" button opens the
    // legal page but does not set the seen flag, so the banner is offered again on the next call.
    protected void showCookieBanner()
    {
        boolean cookieBannerSeen = PreferenceStore.INSTANCE.isFlagSet("settings_cookie_banner_seen");
        if (!cookieBannerSeen && !cookieBannerShowing)
        {
            final AlertDialog.Builder builder = new DialogBuilder(this);
            builder.setMessage(getString(R.string.msg_cookie_banner));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, (dialog, which) ->
            {
                // Confirming stores the seen flag and the cookie text's version date, enables
                // tracking and initializes tagging with the application context.
                PreferenceStore.INSTANCE.setFlag("settings_cookie_banner_seen", true);
                LegalText.COOKIE.saveNewVersionDate();
                PreferenceStore.INSTANCE.setFlag("settings_allow_ensighten_tracking", true);
                EnsightenTaggingUtil.initialize(getApplicationContext());
                cookieBannerShowing = false;
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.more_info, (dialog, which) ->
            {
                Intent intent = new Intent(getApplicationContext(), LawfulActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL_PARAMETER", LegalText.COOKIE.getUrl());
                startActivity(intent);
                cookieBannerShowing = false;
                dialog.dismiss();
            });
            cookieBannerShowing = true;
            builder.show();
        }
    }

    /**
     * Returns the toolbar view; null unless overridden.
     */

    public View getToolBarView()
    {
        // updateToolbarElevation and resetToolbarElevation return early while this stays null.
        return null;
    }

    // Cancels the fingerprint notification and shows the PDU identification eyecatcher; only the
    // positive action does something, opening PDUSettingsActivity.
    protected void showPduIdentificationHint()
    {
        NotificationHelper.getInstance().cancelNotification(NotificationHelper.NotificationType.PDU_FINGERPRINT);
        final EyecatcherDialog dialog = EyecatcherDialog.newInstance(EyecatcherDialog.EyecatcherType.PDU, R.drawable.eyecatcher_homescreen_pduidentification, R.string.pdu_identify_ecus, R.string.pdu_tingeltour_dialog_text, R.string.onboarding_lets_go);
        dialog.addListener(new EyecatcherDialog.EyecatcherListener()
        {
            @Override
            public void onPositiveClick()
            {
                Intent intent = new Intent(AvaCarBaseActivity.this, PDUSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AvaCarBaseActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeClick()
            {
                // noop
            }

            @Override
            public void onClose()
            {
                // noop
            }
        });
        dialog.setIconScale(1.0F);
        dialog.show(getSupportFragmentManager(), EyecatcherDialog.CLASS_NAME);
    }

    // Has no effect on a menu that is already built until onCreateOptionsMenu runs again.
    public void setMenuListener(ToolbarMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    @Override
    public void onWarningLights(String pduName, List<WarningLight> warningLights)
    {
        // The warning lights are shown through DataObjectConverter on the UI thread.
        runOnUiThread(() ->
                      {
                          DataObjectConverter.showEntryListDialog(this, warningLights);
                      });
    }

    @Override
    public void onUpdate(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onUpdateWithFlag(ProfileResult response, boolean showToast)
    {
        // A dialog titled with the logout section shows the response's status message, but only
        // when showToast is true.
        if (showToast)
        {
            runOnUiThread(() ->
                          {
                              DialogBuilder alertDialogBuilder = new DialogBuilder(this);
                              alertDialogBuilder.setMessage(response.getStatusMessage());
                              alertDialogBuilder.setTitle(R.string.title_section_logout);
                              alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss());
                              alertDialogBuilder.show();
                          });
        }
    }

    @Override
    public void onConsentResult(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onChangeProfileResult(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onGetProfileResult(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onDeleteProfileResult(ProfileResult response)
    {
        // noop
    }

    @Override
    public void onCarportResult(ProfileResult response)
    {
        // noop
    }

    public MenuItem getScoreItem()
    {
        return scoreItem;
    }

    // Stores the given map itself; getItemsMap returns that same reference.
    public void setItemsMap(Map<ServiceType, VehicleStatus> itemsMap)
    {
        this.itemsMap = itemsMap;
    }

    public Map<ServiceType, VehicleStatus> getItemsMap()
    {
        return itemsMap;
    }

    @Override
    public void onActivated(Vehicle vehicle)
    {
        // The PDU identification hint is shown only when DataObjectConverter.resetPdu returns true.
        if (DataObjectConverter.resetPdu())
        {
            showPduIdentificationHint();
        }
    }

    @Override
    public void onRefuelDetected(final RefuellingStop refuelStop)
    {
        // Refuel events for any vehicle other than the current profile are logged and ignored.
        Vehicle refuelStopVehicle = CarProfileManager.getInstance().getCurrentProfile();
        if (refuelStop.getVehicleId() != refuelStopVehicle.getId())
        {
            AppLog.error(TAG, "Received info about refuel from other vehicle, ignore");
            return;
        }

        AppLog.error(TAG, "onRefuelDetected");

        // The dialog marks the stop shown and becomes currentDialog.
        showRefuelStopDialog(refuelStop);
    }

    @Override
    public void refresh()
    {
        AppLog.error(TAG, "onVehicleProfileChanged, will deregister current listeners as the app will be restarted");
        // On the UI thread, checkServicePartnerSet(true) decides: with a partner found, trip
        // callbacks are dropped, open dialogs closed and the profile restart scheduled; without
        // one, its warning dialog is shown and no restart happens here.
        runOnUiThread(() ->
                      {
                          if (shouldShowServicePartnerDialog())
                          {
                              // Only the TripTracker listener is removed now, so no trip dialogs
                              // appear during the 3000 ms wait; the other listeners stay until
                              // onPause.
                              TripTracker.INSTANCE.removeListener(AvaCarBaseActivity.this);
                              closeAlertDialogs();
                              restartWithNewProfile();
                          }
                      });
    }


    // Returns true when the favourite service partner is found; when it is missing, the warning is
    // shown with relaunch enabled and false is returned.
    public boolean shouldShowServicePartnerDialog()
    {
        return checkServicePartnerSet(true);
    }

    @Override
    public void onScoreChanged(Achievement usage)
    {
        // noop
    }

    public void showScoreItem()
    {
        if (imprintItem != null)
        {
            imprintItem.setVisible(true);
        }
    }

    @Override
    public void onReset(ProfileResult apiResponse)
    {
        // noop
    }

    /**
     * Method called whenever a trip is paused.
     */
    @Override
    public void onTripPaused(Trip trip)
    {
        // Open dialogs are closed; the question is asked only when automatic trip finishing is
        // configured, that is, a non-zero number of minutes.
        AppLog.error(TAG, "onTripPaused");
        closeAlertDialogs();
        if (PreferenceStore.INSTANCE.getAutoTripFinishMinutes() != 0)
        {
            askAboutPausedTrip(trip, false);
        }
    }

    // Synchronized on the activity. Yes, No and cancel all store the trip's end time, so the trip
    // is not asked about again unless forceNotify is true; only Yes finishes the trip.
    public synchronized void askAboutPausedTrip(final Trip trip, boolean forceNotify)
    {
        AppLog.error(TAG, "askAboutPausedTrip");

        long tripAnnounceLimit = PreferenceStore.INSTANCE.getLongOrDefault("last_paused_trip_timestamp");

        // forceNotify skips the comparison with the stored end time; otherwise the rule is the
        // same as in onCarSettingsChanged.
        if (forceNotify || tripAnnounceLimit < trip.getEndTime())
        {
            runOnUiThread(() ->
                          {
                              // onTripUpdated reads this flag to decide whether to tell the user
                              // that the trip resumed.
                              PreferenceStore.INSTANCE.setFlag("trip_end_question_dialog_shown", true);
                              final AlertDialog.Builder builder = new DialogBuilder(this);
                              builder.setTitle(R.string.automatic_trip_end_notification_title);
                              builder.setMessage(DateUtils.formatDateTimeSeconds(trip.getEndTime()));
                              builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) ->
                              {
                                  PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
                                  AppLog.error(TAG, "User decided to finish the trip");
                                  AppLog.error(TAG, "Trip Start time: " + DateUtils.formatTimeOfDay(trip.getStartTime()));
                                  AppLog.error(TAG, "Trip End time: " + DateUtils.formatTimeOfDay(trip.getEndTime()));
                                  TripTracker.INSTANCE.finishTrip(trip);
                              });
                              builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                              PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
                                              AppLog.error(TAG, "User decided to pause the trip");
                                          }
                              );

                              //Called when the dialog is cancelled, e.g. by touching outside of it
                              builder.setOnCancelListener(dialog -> {
                                  PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
                                  AppLog.error(TAG, "User cancelled the dialog");
                              });

                              pausedTripDialog = builder.show();
                          });
        }
    }

    /**
     * Opens the level change dialog when the level rises.
     */
    @Override
    public void onLevelChanged(ChallengeLevel previousLevel, ChallengeLevel currentLevel)
    {
        // Only a rise to a level above 0 opens the dialog: 2 to 3 opens it, while 3 to 2 or -1 to
        // 0 does not.
        if (previousLevel.getLevel() < currentLevel.getLevel() && currentLevel.getLevel() > 0)
        {
            openLevelChangeDialog();
            return;
        }
        previousLevel.getLevel();
        currentLevel.getLevel();
    }

    @Override
    public void onNewVersionAvailable()
    {
        // The boolean result is ignored; the dialog is shown only if the conditions in
        // showMappingTableInfoIfNeeded hold.
        runOnUiThread(this::showMappingTableInfoIfNeeded);
    }

    @Override
    public void onStateChanged(TingelTourManager.TingelTourState tingelTourState)
    {
        // noop
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every attached fragment, including those started with request
        // codes other than their own.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Request code 7656 is also passed to RateAppManager with this activity.
        if (7656 == requestCode)
        {
            RateAppManager.getInstance().onRateResult(resultCode, this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // The theme is set before super.onCreate, so views created afterward use it.
        this.setTheme(R.style.AppTheme);
        super.onCreate(bundle);

        // switch to the vehicle profile passed in the intent
        long vehicleId = getIntent().getLongExtra("SWITCH_TO_VEHICLE_PROFILE", -1L);
        if (vehicleId != -1L)
        {
            Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().findById(vehicleId);
            if (vehicle != null)
            {
                CarProfileManager.getInstance().selectOfflineProfile(vehicle);
            }
        }
        // The primary-device check starts in the background and does not block creation.
        PrimaryDeviceCheck.getInstance().checkInBackground(AvaCarBaseActivity.this);

        // display dataplug message
        if(PreferenceStore.INSTANCE.getBooleanOrDefault("connection_problem_notification", false))
        {
            final DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.missing_connection);
            builder.setMessage(R.string.no_connection_dataplug);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                PreferenceStore.INSTANCE.setFlag("connection_problem_notification", false);
            });
            builder.show();
        }

        NotificationHelper.getInstance().cancelForegroundIfDisconnected();

        // only register samsung warning with registered vehicle
        if(!TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getVin()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && !PreferenceStore.INSTANCE.getBooleanOrDefault("SAMSUNG_OREO_WARNING", false))
        {
            final DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.information);
            builder.setMessage(R.string.samsung_bluetooth_warning);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                PreferenceStore.INSTANCE.setFlag("SAMSUNG_OREO_WARNING", true);
            });
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //returns true if you want the menu to be displayed, if you return false it will not be shown.
        final boolean returnValue = super.onCreateOptionsMenu(menu);

        // The toolbar items are inflated and wired even though the value returned is the one from
        // super.
        setupToolbarMenu(menu);

        return returnValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        switch (id)
        {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // paused is set first, so the challenge threads started by showChallengeDialog do not show
        // their dialog once the pause has begun.
        paused = true;

        FreemiumManager.getInstance().unregisterListener(this);

        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        onSearchClosed();

        //save VIN of the current profile
        String currentVIN = CarProfileManager.getInstance().getCurrentProfile().getName();
        AppLog.error(TAG, "onPause, set the last used VIN: " + currentVIN);
        AppLog.error(TAG, "onPause, set the last used VIN: " + currentVIN);
        // The profile name stored here is what showPartnerList compares against on the next
        // onResume.
        PreferenceStore.INSTANCE.setString("last_vin", currentVIN);

        // The listeners added in onResume are removed here; this also runs after an onResume that
        // returned early and registered none.
        TripTracker.INSTANCE.removeListener(this);
        RefuelDetector.getInstance().removeListener(this);
        ScoreManager.INSTANCE.removeListener(this);
        ChallengeRepository.INSTANCE.removeListener(this);
        AppUsageTracker.getInstance().removeListener(this);
        ServiceInspectionReminder.getInstance().removeListener(this);
        PduManager.INSTANCE.removeListener(this);
        MappingTableUpdater.getInstance().removeListener(this);
        // Open trip and message dialogs are closed so they do not remain when the activity is
        // left.
        closeAlertDialogs();
        BluetoothDongleConnection.getInstance().removeListener(this);
        NotificationHelper.getInstance().cancelForegroundIfDisconnected();
        CarProfileManager.getInstance().removeRefreshListener(this);
        CarProfileManager.getInstance().removeVehicleChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                // Only ServicePartnersFragment instances receive the permission results.
                if (fragment instanceof ServicePartnersFragment)
                {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        FreemiumManager.getInstance().registerListener(this);

        // A running countdown is cancelled on every resume before anything else is shown.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        showForcedUpdateDialog();

        // ask for the location permission at most once a minute
        if (!PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_FINE) && System.currentTimeMillis() - lastLocationRequest > 60000L)
        {
            lastLocationRequest = System.currentTimeMillis();
            PermissionHelper.requestPermission(this, PermissionHelper.Permission.LOCATION_FINE, new PermissionCallback()
            {
                @Override
                public void onDenied()
                {

                }

                @Override
                public void onGranted()
                {
                    LocationTracker.getInstance().startTracking(false);
                }
            });
        }

        //Check if the profile has changed and take appropriate action
        boolean shouldRestartActivity = showPartnerList();

        if (shouldRestartActivity)
        {
            vinChanged = true;
            return;
        }

        vinChanged = false;
        CarProfileManager.getInstance().addRefreshListener(this);
        CarProfileManager.getInstance().addVehicleChangeListener(this);

        TripTracker.INSTANCE.addListener(this);
        AppUsageTracker.getInstance().addListener(this);
        RefuelDetector.getInstance().addListener(this);
        ScoreManager.INSTANCE.addListener(this);
        ChallengeRepository.INSTANCE.registerListener(this);
        ServiceInspectionReminder.getInstance().addListener(this);
        PduManager.INSTANCE.addListener(this);

        AppUsageTracker.getInstance().checkDailyUsage();
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        // Paused-trip handling runs before the refuel dialog, and both run before the pending
        // service dialogs, the rate dialog and the mapping-table dialogs.
        onCarSettingsChanged(vehicle);
        onCarSettingsCleared(vehicle);
        ServiceInspectionReminder.getInstance().showPendingServiceDialogs(this);
        // show rate app dialog if needed
        RateAppManager.getInstance().showRateDialogIfNeeded(this);
        // Pending mapping-table dialogs are settled from the updater's state before this activity
        // subscribes to the updater's later events.
        checkPendingDialogs();
        MappingTableUpdater.getInstance().addListener(this);

        AnonymousDataScheduler.getInstance().markAppSent();

        BluetoothDongleConnection.getInstance().addListener(this);

        ChallengeRepository.INSTANCE.processBackgroundChallenges(null);

        // Legal dialogs are shown only after a service partner has been chosen.
        if (AvaCarApp.isServicePartnerChosen())
        {
            LegalDialogManager.getInstance().showIfNeeded(this);
        }

        // show the registration popup only when requested
        if (PreferenceStore.INSTANCE.getBooleanOrDefault("SHOW_REGISTRATION_POPUP", false) || getIntent().getBooleanExtra("SHOW_REGISTRATION_POPUP", false))
        {
            showRegistrationPopupIfNeeded();
        }

        // paused is cleared only here, after all dialogs above, so challenge dialogs delayed
        // earlier are not shown during resume.
        paused = false;
        handleOnboardingExtras();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The average saved by onStop is added back as one sample to the buffer. Example: onStop
        // saved 6.4, so the buffer gets 6.4 on the next start.
        final float dongleAverageFuelValue = PreferenceStore.INSTANCE.getFloat("AVERAGE_FUEL_VALUE");
        FuelLevelBuffer.INSTANCE.add(dongleAverageFuelValue);
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The buffer's average is saved so the next onStart can add it back.
        float averageFuelValue = (float) FuelLevelBuffer.INSTANCE.getAverage();
        PreferenceStore.INSTANCE.setFloat("AVERAGE_FUEL_VALUE", averageFuelValue);
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        // The ServiceType flags are reset on stop as well as on pause.
        onSearchClosed();
    }

    @Override
    public void onUpToDate()
    {
        // Shows the success dialog on the UI thread, subject to the same guard against the info
        // dialog.
        runOnUiThread(this::showMappingTableUpdateSuccess);
    }

    @Override
    public void onUpdateFailed()
    {
        runOnUiThread(() ->
                      {
                          // Any progress dialog is closed before the failure message so the two do
                          // not show together.
                          if (progressDialog != null && progressDialog.isShowing())
                          {
                              progressDialog.dismiss();
                              progressDialog = null;
                          }
                          new DialogBuilder(this)
                                  .setMessage(R.string.mapping_table_update_fail_text)
                                  .setTitle(R.string.mapping_table_update_info_title)
                                  .setPositiveButton(R.string.OK, null)
                                  .show();
                      });
    }

    public void hideScoreItem()
    {
        if (scoreItem != null)
        {
            scoreItem.setVisible(false);
        }
    }

    @Override
    public void onConnectionProblem()
    {
        // Nothing is posted once the activity is finishing; the dialog is the same one onCreate
        // shows from the stored preference.
        if (AvaCarBaseActivity.this.isFinishing())
        {
            return;
        }

        runOnUiThread(() ->
                      {
                          final DialogBuilder builder = new DialogBuilder(this);
                          builder.setTitle(R.string.missing_connection);
                          builder.setMessage(R.string.no_connection_dataplug);
                          builder.setCancelable(false);
                          builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                              PreferenceStore.INSTANCE.setFlag("connection_problem_notification", false);
                          });
                          builder.show();
                      });
    }


    public MenuItem getExportItem()
    {
        return exportItem;
    }

    public void restartWithNewLanguage()
    {

        // Shows a non-cancelable dialog, then after 3000 ms on the Timer thread finishes this
        // activity and starts a fresh MainActivity task with START_SETTINGS_MASK; restartTimer
        // blocks challenge dialogs until then.
        runOnUiThread(() ->
                      {
                          AppLog.error(TAG, "Restart activity with new language.");
                          final ProgressDialog dialog = new ProgressDialog(this);
                          dialog.setIndeterminateDrawable(getDrawable(R.drawable.load_animation));
                          dialog.setCancelable(false);
                          dialog.setMessage(getString(R.string.language_change_message));
                          dialog.show();

                          restartTimer = new Timer();
                          restartTimer.schedule(new TimerTask()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        Intent intent = new Intent(AvaCarBaseActivity.this, MainActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("START_SETTINGS_MASK", true);
                                                        finish();
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                        restartTimer = null;
                                                    }
                                                }, 3000L);
                      });
    }

    public MenuItem getEditItem()
    {
        return editItem;
    }

    public MenuItem getDeleteItem()
    {
        return deleteItem;
    }

}

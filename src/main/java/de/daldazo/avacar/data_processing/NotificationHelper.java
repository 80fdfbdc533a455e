/*
 * Builds, posts, queues and cancels the app's Android notifications for trips, connection status,
 * service and oil reminders, fuel and AdBlue levels, challenges, appointments, mapping table
 * updates and backup progress. A lazily created singleton sets up two channels on API 26 and
 * later: one for ordinary alerts and one for the ongoing foreground notification.
 * registerObservers() subscribes it to trip, smooth drive, signal, vehicle state, PDU and
 * connection sources, and their callbacks drive many of the notifications. Most alerts go through
 * postNotification, which shows them only while the vehicle is stopped and connected and otherwise
 * queues them until log() or onCarSettingsChanged() flushes the queue. Notification ids come from
 * NotificationType ordinals or from fixed offsets added to record ids, and the cancel methods
 * rebuild the same ids.
 */
package de.daldazo.avacar.data_processing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpAndRestoreJobService;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.challenges.ForeignChallengesActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.refuelling_stops.EnterFuelActivity;
import de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.CarConnectionManager;
import app.core.ConnectionStatusListener;
import de.daldazo.avacar.connectivity.ConnectionState;
import app.core.VwcLogger;
import app.core.LogSink;
import app.core.CarProfileManager;
import app.core.DataObjectConverter;
import app.core.PduListener;
import app.core.PduManager;
import app.core.SmoothDriveMeasurement;
import app.core.SmoothDriveRecognizer;
import app.core.TripListener;
import app.core.TripTracker;
import app.core.TingelTourManager;
import app.core.UnitFormatter;
import app.core.VehicleSignalTracker;
import app.core.VehicleStateMonitor;
import app.core.VehicleStatus;
import app.core.VersionBlacklist;
import app.core.WarningLight;

/**
 * Single object that listens to several sources at once. Its callbacks do one of four things:
 * flush the pending queue, replace the shared foreground notification under id 41213, show or
 * cancel the AdBlue alert, or nothing at all for the empty ones.
 */
public class NotificationHelper implements ConnectionStatus.PhaseListener, ConnectionStatusListener, CarSettingsListener, LogSink, CarProfileManager.VehicleActivationListener, TripListener, SmoothDriveRecognizer.SmoothDriveListener, VehicleStateMonitor.StateListener, PduListener {
    /**
     * Created on the first getInstance() call, so AvaCarApp.getInstance() must already be
     * available by then because the constructor depends on it.
     */
    private static NotificationHelper instance;
    /**
     * Notifications held back by postNotification, as (id, notification) pairs. Both the add and
     * the copy-and-clear synchronize on the list itself, so a flush never loses an entry added at
     * the same moment.
     */
    private final List<Pair<Integer, Notification>> pendingNotifications = Collections.synchronizedList(new ArrayList<>());
    private NotificationManager notificationManager;
    private Bitmap largeIcon;
    private String appChannelId;
    private String foregroundChannelId;
    /**
     * Last notification built for the shared foreground id 41213, by either showTripNotification
     * or showMessageNotification; getForegroundNotification returns it.
     */
    private Notification foregroundNotification;
    /**
     * Last built backup progress notification. cancelBackupNotification checks that it is non-null
     * and resets it to null.
     */
    private Notification backupNotification;
    /**
     * Passed to every future-dated alarm set by the three challenge schedulers; when it runs,
     * ChallengeRepository schedules the unlock notifications again.
     */
    private Runnable challengeScheduleTask = () -> {
        ChallengeRepository.instance.scheduleUnlockNotifications();
    };

    /**
     * The order matters: both channel ids must be set before createNotificationChannels() reads
     * them. The foreground channel id is the app name with "_foreground" appended.
     */
    private NotificationHelper() {
        this.notificationManager = (NotificationManager)AvaCarApp.getInstance().getSystemService("notification");
        this.largeIcon = BitmapFactory.decodeResource(AvaCarApp.getInstance().getResources(), R.mipmap.ic_launcher);
        this.appChannelId = AvaCarApp.getInstance().getString(R.string.app_name);
        this.foregroundChannelId = AvaCarApp.getInstance().getString(R.string.app_name) + "_foreground";
        this.createNotificationChannels();
    }

    /**
     * Called when a trip finishes or pauses, when the connection phase resets or fails, and from
     * cancelForegroundIfDisconnected. The foreground service gives up its notification first, then
     * id 41213 is cancelled on the manager as well.
     */
    private void cancelForegroundNotification() {
        try {
            // Any exception here, including a missing service instance, is logged and not
            // rethrown. The cancel below still runs in that case.
            ConnectionGuard.instance.stopForeground(true);
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }
        this.notificationManager.cancel(41213);

    }

    /**
     * Runs on every smooth drive update, so the ongoing notification is rebuilt each time and
     * replaces whatever trip or connection message was shown under id 41213. The body is the
     * distance label followed by the trip length formatted to one decimal.
     */
    private void showTripNotification(Trip measurement) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        builder.setContentTitle(measurement.getTitle());
        builder.setContentText(this.getStringResource(R.string.distance_desc) + ": " + UnitFormatter.formatHalfEven(measurement.getTripLength(), 1));
        builder.setLargeIcon(this.largeIcon);
        builder.setSmallIcon(R.drawable.menu_trips);
        builder.setVisibility(1);
        // Being ongoing, it can't be swiped away. It leaves through cancelForegroundNotification,
        // or is replaced by showMessageNotification under the same id.
        builder.setOngoing(true);
        builder.setContentIntent(this.createMainPendingIntent());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.foregroundChannelId);
        }

        this.foregroundNotification = builder.build();
        // Posted straight to the manager, bypassing the postNotification gate, so the trip display
        // does not wait for the stopped-and-connected condition.
        this.notificationManager.notify(41213, this.foregroundNotification);
    }

    private String getStringResource(int resourceId) {
        return AvaCarApp.getInstance().getApplicationContext().getString(resourceId);
    }

    /**
     * Shared builder for multi-line alerts. Each message is appended with a trailing newline, and
     * the result is both the collapsed text and the expanded big text; for example, messages "A"
     * and "B" give "A\nB\n". A resourceId of -1 leaves the small icon unset. The alert cancels
     * itself on tap and uses the app channel on API 26 and later; callers add the content intent.
     */
    private android.app.Notification.Builder createNotificationBuilder(String title, int resourceId, String... messages) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        builder.setContentTitle(title);
        android.app.Notification.BigTextStyle t = new android.app.Notification.BigTextStyle();
        StringBuilder b = new StringBuilder();

        for (String message : messages) {
            b.append(message).append("\n");
        }

        String longText = b.toString();
        t.bigText(longText);
        builder.setStyle(t);
        builder.setContentText(longText);
        if (resourceId != -1) {
            builder.setSmallIcon(resourceId);
        }

        builder.setLargeIcon(this.largeIcon);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.appChannelId);
        }

        return builder;
    }

    /**
     * Wraps an activity intent in a PendingIntent whose back stack places MainActivity's parent
     * activities beneath it. A null intent falls back to opening MainActivity.
     */
    private PendingIntent createPendingIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        }

        // The caller's intent is modified here: its action becomes the current time in
        // milliseconds. Intents built at different moments therefore don't compare equal, so each
        // notification keeps its own extras even though every PendingIntent uses request code 0.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(AvaCarApp.getInstance());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, 134217728);
    }

    /**
     * Lazily creates the single instance; that first call also decodes the launcher icon and
     * creates the channels.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }

        return instance;
    }

    // Posts right away when allowed, otherwise keeps it for postPendingNotifications().
    private void postNotification(int id, Notification notification) {
        // Gate for every alert that passes through here. The notification goes to the manager only
        // when ServiceReminders reports the vehicle stopped and connected. A later alert with the
        // same id replaces the earlier one once shown; while queued, both entries are kept and
        // posted in order, so the last one wins.
        if (ServiceReminders.isVehicleStoppedAndConnected()) {
            this.notificationManager.notify(id, notification);
        } else {
            synchronized(this.pendingNotifications) {
                this.pendingNotifications.add(new Pair(id, notification));
            }
        }

    }

    /**
     * Common path of the three challenge schedulers once their date has come. It stores the
     * current time under preferenceKey when profileId is 1, and 0 for any other profile. It then
     * posts an alert whose tap opens MainActivity with START_CHALLENGES_MASK and the extra named
     * by extra both set to true, and finally reschedules the challenge unlock notifications.
     */
    private void showSettingsNotification(int profileId, String preferenceKey, int textResourceId, NotificationType typeId, String extra) {
        PreferenceStore.INSTANCE.setLong(preferenceKey, profileId == 1 ? System.currentTimeMillis() : 0L);
        String title = this.getStringResource(R.string.app_name);
        String text = this.getStringResource(textResourceId);
        android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.icon_challenges_open);
        notificationBuilder.setLargeIcon(this.largeIcon);
        Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        intent.putExtra("START_CHALLENGES_MASK", true);
        intent.putExtra(extra, true);
        intent.setFlags(268468224);
        notificationBuilder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(this.appChannelId);
        }

        // The id is the type's ordinal, so a repeat of the same challenge kind replaces the
        // earlier alert.
        this.postNotification(typeId.ordinal(), notificationBuilder.build());
        ChallengeRepository.instance.scheduleUnlockNotifications();
    }

    private PendingIntent createMainPendingIntent() {
        return this.createPendingIntent(null);
    }

    /**
     * Runs once, from the constructor. Both channels have low importance and a blue light; they
     * differ only in id, display name and lock screen visibility (0 for the app channel, 1 for the
     * foreground channel). Below API 26 nothing is created, and the builders skip setChannelId.
     */
    private void createNotificationChannels() {
        String name;
        NotificationChannel notificationChannel;
        if (Build.VERSION.SDK_INT >= 26) {
            name = this.appChannelId;
            String description = this.getStringResource(R.string.app_name);
            notificationChannel = new NotificationChannel(name, description, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(0);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            name = this.foregroundChannelId;
            // The foreground channel's display name is the same string as its id.
            notificationChannel = new NotificationChannel(name, this.getStringResource(R.string.app_name) + "_foreground", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(1);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    /**
     * Flushes the queue. The list is copied and cleared under its lock, and then each pair goes
     * back through postNotification. If the gate is still closed, entries are added again to the
     * now empty list, not to the copy being iterated, so the loop ends and nothing is dropped.
     */
    private void postPendingNotifications() {
        List<Pair<Integer, Notification>> queued;
        synchronized(this.pendingNotifications) {
            queued = new ArrayList<>(this.pendingNotifications);
            this.pendingNotifications.clear();
        }

        for (Pair<Integer, Notification> pair : queued) {
            this.postNotification(pair.first, pair.second);
        }

    }

    /**
     * Despite its name, the parameter is not a PendingIntent request code; it is stored as the
     * dialog_type extra. The mapping table alerts pass 1 for the update alert and 2 for the
     * success alert.
     */
    private PendingIntent createDialogPendingIntent(int requestCode) {
        Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        intent.putExtra("dialog_type", requestCode);
        return this.createPendingIntent(intent);
    }

    /**
     * Must be called after getInstance() for any of the listener callbacks in this class to fire.
     * Nothing in this class removes these listeners again.
     */
    public void registerObservers() {
        SmoothDriveRecognizer.INSTANCE.addSmoothDriveListener(this);
        TripTracker.INSTANCE.addListener(this);
        VehicleSignalTracker.getInstance().addProcessor(this);
        VehicleStateMonitor.getInstance().addStateListener(this);
        PduManager.INSTANCE.addListener(this);
        // The dongle connection listener is registered only on API 26 and later.
        if (Build.VERSION.SDK_INT >= 26) {
            CarConnectionManager.INSTANCE.addStatusListener(this);
        }
    }

    /**
     * The type depends only on whether textResourceId is the service_inspection string: that one
     * maps to AUTO_SERVICE_LEAD_INSPECTION, and any other id maps to AUTO_SERVICE_LEAD_OIL. The
     * given string becomes the title, and a fixed success string becomes the body.
     */
    public void showServiceNotification(int textResourceId) {
        String title = AvaCarApp.getInstance().getString(textResourceId);
        String text = AvaCarApp.getInstance().getString(R.string.notification_auto_service_lead_success);
        this.showNotification(title, R.drawable.myvw_servicedate, textResourceId == R.string.service_inspection ? NotificationType.AUTO_SERVICE_LEAD_INSPECTION : NotificationType.AUTO_SERVICE_LEAD_OIL, text);
    }

    /**
     * Rebuilds the backup notification with the new progress against the fixed maximum of 100 and
     * posts it directly under the caller's id. The running service's notification is updated only
     * when that id is 1111, the id startBackupForeground uses.
     */
    public void updateBackupNotification(int notificationId, int progress) {
        this.buildBackupProgressNotification(progress);
        this.notificationManager.notify(notificationId, this.backupNotification);
    }

    /**
     * A date that is now or in the past shows the alert at once. A future date sets an alarm with
     * challengeScheduleTask and this scheduler's own number, 1000300; the unlock and foreign
     * schedulers use 1000200 and 1000400.
     */
    public void scheduleExplorationNotification(int profileId, long date) {
        if (date <= System.currentTimeMillis()) {
            this.showSettingsNotification(profileId, "challenge_exploration_notification", R.string.challenge_notification_message_exploration_info, NotificationType.CHALLENGE_EXPLORATION, "from_explore_notification");
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), date, this.challengeScheduleTask, 1000300L);
        }

    }

    /**
     * Announces a detected refuel stop. Tapping opens RefuelDetailActivity in edit mode for the
     * new stop, and an action button opens EnterFuelActivity to enter the costs. It is built with
     * NotificationCompat at priority 2 but still passes through the postNotification gate.
     */
    public void showRefuelDetectedNotification(long refuelId) {
        Context ctx = AvaCarApp.getInstance().getApplicationContext();
        String title = this.getStringResource(R.string.notification_refuel_detected);
        String text = this.getStringResource(R.string.notification_refuel_detected_text);
        String inputCostsMessage = this.getStringResource(R.string.notification_refuel_cost_input);
        Intent intentImpl = new Intent(AvaCarApp.getInstance().getApplicationContext(), RefuelDetailActivity.class);
        intentImpl.putExtra("REFUEL_STATION_ID", refuelId);
        intentImpl.putExtra("IS_REFUELINGSTOP_DETECTED", true);
        intentImpl.putExtra("REFUEL_STATION_IS_EDIT_MODE", true);
        intentImpl.putExtra("REFUEL_STOP_NEWLY_CREATED", true);
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(ctx)).setSmallIcon(R.drawable.ic_wn_fuel_notify).setContentTitle((CharSequence)title).setContentText(text).setContentIntent(this.createPendingIntent(intentImpl));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(this.appChannelId);
        }

        Intent inputCostsIntent = new Intent(ctx, EnterFuelActivity.class);
        inputCostsIntent.putExtra("KEY_REFUELING_STOP_ID", refuelId);
        // Each refuel stop uses its notification id as request code, so every notification keeps
        // its own action PendingIntent and extras.
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(ctx, (int)(1000L + refuelId), inputCostsIntent, 134217728);
        // The action icon is -1, so the button is given no icon resource.
        notificationBuilder.addAction((new NotificationCompat.Action.Builder(-1, inputCostsMessage, pendingIntent)).build());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(2);
        // Uses the same offset as the action's request code: refuelId 42 gives notification id
        // 1042 and request code 1042.
        int notificationId = (int)(1000L + refuelId);
        this.postNotification(notificationId, notificationBuilder.build());
    }

    /**
     * Used only as a trigger to flush queued notifications; the message is ignored.
     */
    @Override
    public void log(String message) {
        this.postPendingNotifications();
    }

    /**
     * Another flush trigger; the vehicle argument is not read.
     */
    @Override
    public void onCarSettingsChanged(Vehicle carSettings) {
        this.postPendingNotifications();
    }

    @Override
    public void onCarSettingsCleared(Vehicle carSettings) {
    }

    /**
     * Tapping opens MainActivity's open-challenge dialog, with the challenge timestamp serving as
     * the challenge id. The notification id is the timestamp cast to int plus 100, the same scheme
     * as showChallengeCompletedNotification, so a challenge's completion alert replaces its
     * near-checkpoint alert.
     */
    public void showNearCheckpointNotification(Challenge challenge) {
        String title = challenge.resolveName();
        String text = String.format(this.getStringResource(R.string.challenge_notification_message_near_checkpoint), challenge.resolveName());
        android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.icon_challenges_open);
        notificationBuilder.setLargeIcon(this.largeIcon);
        Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        intent.putExtra("START_OPEN_CHALLENGE_DIALOG", true);
        intent.putExtra("START_OPEN_CHALLENGE_DIALOG_CHALLENGE_ID", challenge.getTimestamp());
        intent.setFlags(268468224);
        notificationBuilder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(this.appChannelId);
        }

        this.postNotification((int)challenge.getTimestamp() + 100, notificationBuilder.build());
    }

    @Override
    public void onTripStarted(Trip measurement) {
    }

    /**
     * Needs a current profile. It picks one of three texts from the remaining oil change days:
     * exactly 0 gives the today text; a negative value gives the overdue text and a positive one
     * the remaining text, both using the absolute value cut to an int, so -3.7 shows "3". It posts
     * as OIL, replacing an earlier oil distance alert.
     */
    public void showOilDaysNotification() {
        Vehicle vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
        String title = AvaCarApp.getInstance().getString(R.string.notification_oil);
        String text = AvaCarApp.getInstance().getString(R.string.notification_oil_text);
        String message;
        double days = vehicleProfile.getOilChangeRemaining();
        if (days == 0.0D) {
            message = AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_days_today);
        } else {
            message = String.format(AvaCarApp.getInstance().getString(days < 0.0D ? R.string.notification_inspection_oil_negative_days : R.string.notification_inspection_oil_days), "" + (int)Math.abs(days));
        }

        this.showNotification(title, R.drawable.ic_wn_engineoillevel_notify, NotificationType.OIL, text, message);
    }

    @Override
    public void onDeactivated() {
    }

    /**
     * Finishing a trip removes the ongoing trip notification.
     */
    @Override
    public void onTripFinished(Trip measurement) {
        this.cancelForegroundNotification();
    }

    /**
     * On each vehicle activation, a true result from DataObjectConverter.resetPdu() shows the
     * fingerprint notification through DataObjectConverter, outside this class's queue.
     */
    @Override
    public void onActivated(Vehicle t) {
        if (DataObjectConverter.resetPdu()) {
            DataObjectConverter.showFingerprintNotification(AvaCarApp.getInstance());
        }

    }

    @Override
    public void onProgressCount(int progress) {
    }

    /**
     * Foreign challenge scheduler: a date that is now or past shows the alert with key
     * challenge_foreign_notification and extra from_foreign_notification; a future date sets an
     * alarm with number 1000400.
     */
    public void scheduleForeignChallengeNotification(int profileId, long date) {
        if (date <= System.currentTimeMillis()) {
            this.showSettingsNotification(profileId, "challenge_foreign_notification", R.string.challenge_notification_message_foreign, NotificationType.CHALLENGE_FOREIGN, "from_foreign_notification");
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), date, this.challengeScheduleTask, 1000400L);
        }

    }

    /**
     * Posts only when the appointment still exists in the database, so a call for a deleted
     * appointment shows nothing. The id is 5000 plus appointmentId, so 7 gives 5007. Tapping
     * scrolls the home screen to the news card.
     */
    public void showAppointmentNotification(long appointmentId) {
        if (AvaCarDatabase.requireInstance().getProfileDao().getAppointmentById(appointmentId) != null) {
            Resources resource = AvaCarApp.getInstance().getResources();
            android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(AvaCarApp.getInstance());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(resource.getString(R.string.appointment_notification_title));
            notificationBuilder.setContentText(resource.getString(R.string.appointment_notification_message));
            notificationBuilder.setSmallIcon(R.drawable.icon_service_partner_notify);
            Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
            intent.putExtra("SCROLL_HOMESCREEN_TO_CARDID", R.id.container_news);
            notificationBuilder.setContentIntent(this.createPendingIntent(intent));
            if (Build.VERSION.SDK_INT >= 26) {
                notificationBuilder.setChannelId(this.appChannelId);
            }

            this.postNotification((int)(5000L + appointmentId), notificationBuilder.build());
        }

    }

    @Override
    public void write(String message) {
    }

    /**
     * Same three-way text choice as showOilDaysNotification, applied to the remaining service time
     * and posted as INSPECTION. The kilometre variant uses the same type, so whichever comes later
     * replaces the other.
     */
    public void showInspectionDaysNotification() {
        Vehicle vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
        String title = AvaCarApp.getInstance().getString(R.string.notification_inspection);
        String text = AvaCarApp.getInstance().getString(R.string.notification_inspection_text);
        String message;
        double days = vehicleProfile.getRemainingServiceTime();
        if (days == 0.0D) {
            message = AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_days_today);
        } else {
            message = String.format(AvaCarApp.getInstance().getString(days < 0.0D ? R.string.notification_inspection_oil_negative_days : R.string.notification_inspection_oil_days), "" + (int)Math.abs(days));
        }

        this.showNotification(title, R.drawable.icon_service_partner_notify, NotificationType.INSPECTION, text, message);
    }

    /**
     * A negative remaining distance selects the overdue kilometre text with the sign removed and
     * the value cut to an int, so -250.6 shows "250". Zero and positive values use the normal
     * text; there is no separate today case.
     */
    public void showInspectionKilometersNotification() {
        Vehicle vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
        String title = AvaCarApp.getInstance().getString(R.string.notification_inspection);
        String text = AvaCarApp.getInstance().getString(R.string.notification_inspection_text);
        double kilometers = vehicleProfile.getRemainingServiceDistance();
        String message;
        if (kilometers < 0.0D) {
            kilometers *= -1.0D;
            message = String.format(AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_negative_kilometer), "" + (int)Math.abs(kilometers));
        } else {
            message = String.format(AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_kilometer), "" + (int)Math.abs(kilometers));
        }

        this.showNotification(title, R.drawable.icon_service_partner_notify, NotificationType.INSPECTION, text, message);
    }

    /**
     * The PDU error message is handed to DataObjectConverter's onboarding notification; the phase
     * is not used.
     */
    @Override
    public void onPduError(String phase, String message) {
        DataObjectConverter.showOnboardingNotification(AvaCarApp.getInstance(), message);
    }

    @Override
    public void onWarningLights(String errorCode, List<WarningLight> warningLights) {
        // Warning lights trigger the same onboarding notification with a null message; the code
        // and light list are not read.
        DataObjectConverter.showOnboardingNotification(AvaCarApp.getInstance(), null);
    }

    /**
     * Stage 1 shows the AdBlue low alert (type 1) when carSettingsChanged is true; otherwise it
     * cancels the AdBlue alert.
     */
    @Override
    public void onWarningStage1(Vehicle t, boolean carSettingsChanged) {
        if (carSettingsChanged) {
            this.showAdBlueNotification(1);
        } else {
            this.cancelAdBlueWarning();
        }

    }

    /**
     * Stage 2 shows the empty alert (type 2) when carSettingsChanged is true. Otherwise it shows
     * the low alert only if the vehicle still has isAdBlueWarnOne set, and cancels the alert if
     * not. Both stages share the AD_BLUE_WARNING id, so the newer alert replaces the older one.
     */
    @Override
    public void onWarningStage2(Vehicle t, boolean carSettingsChanged) {
        byte notificationType;
        if (carSettingsChanged) {
            notificationType = 2;
        } else {
            if (!t.isAdBlueWarnOne()) {
                this.cancelAdBlueWarning();
                return;
            }

            notificationType = 1;
        }

        this.showAdBlueNotification(notificationType);
    }

    /**
     * The text is formatted with the challenge name and points, and the id follows the
     * timestamp-plus-100 scheme. Tapping scrolls the home screen to the challenge card.
     */
    public void showChallengeCompletedNotification(Challenge model) {
        String title = AvaCarApp.getInstance().getString(R.string.challenge_completed_header);
        String text = String.format(this.getStringResource(R.string.challenge_completed_text), model.resolveName(), model.getPoints());
        android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.icon_challenges_open);
        notificationBuilder.setLargeIcon(this.largeIcon);
        Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        intent.putExtra("SCROLL_HOMESCREEN_TO_CARDID", R.id.container_challenge);
        intent.setFlags(268468224);
        notificationBuilder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(this.appChannelId);
        }

        this.postNotification((int)model.getTimestamp() + 100, notificationBuilder.build());
    }

    /**
     * The icon comes from the warning, but every warning shares the WARNING id, so only the latest
     * one stays visible.
     */
    public void showWarningNotification(Warning vehicleStatus) {
        String title = AvaCarApp.getInstance().getString(R.string.notification_warning);
        String text1 = AvaCarApp.getInstance().getString(R.string.notification_warning_text1);
        String text2 = AvaCarApp.getInstance().getString(R.string.notification_warning_text2);
        this.showNotification(title, vehicleStatus.getIconRes(), NotificationType.WARNING, text1, text2);
    }

    /**
     * Maps the connection state onto a phase by constant name. Enum.valueOf throws
     * IllegalArgumentException for a state whose name has no phase of the same name.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState state) {
        onPhaseChanged(ConnectionStatus.ConnectionPhase.valueOf(state.name()));
    }

    /**
     * Drives the shared foreground notification. The two starting phases show the connecting text,
     * the fully connected phase shows the connected text, and NOT_STARTED or either failure
     * cancels the notification. Any other phase leaves it as it is.
     */
    @Override
    public void onPhaseChanged(ConnectionStatus.ConnectionPhase phase) {
        switch(phase) {
            case BLUETOOTH_CONNECTION_STARTED:
            case BLUETOOTH_OK_DONGLE_STARTET:
                this.showMessageNotification(R.string.status_connecting, R.drawable.menu_disconnected);
                break;
            case BLUETOOTH_OK_DONGLE_OK:
                this.showMessageNotification(R.string.status_connected, R.drawable.menu_connected);
                break;
            case NOT_STARTED:
            case VIN_FAILURE:
            case AUTHORIZATION_FAILURE:
                this.cancelForegroundNotification();
        }

    }

    @Override
    public void onStateChanged(TingelTourManager.TingelTourState state) {
    }

    @Override
    public void onTripPaused(Trip measurement) {
        // Pausing a trip also removes the ongoing trip notification.
        this.cancelForegroundNotification();
    }

    @Override
    public void onSmoothDriveUpdate(Trip measurement, SmoothDriveMeasurement gpsPosition) {
        // The gpsPosition argument is not used; only the trip measurement feeds the notification.
        this.showTripNotification(measurement);
    }

    public void cancelAdBlueWarning() {
        this.cancelNotification(NotificationType.AD_BLUE_WARNING);
    }

    @Override
    public void onTripUpdated(Trip measurement) {
    }

    /**
     * Cancels on the manager only. An entry still waiting in the pending queue is not removed and
     * can be shown later.
     */
    public void cancelNotificationById(int id) {
        this.notificationManager.cancel(id);
    }

    /**
     * Cancels the challenge alert posted under the timestamp-plus-100 id.
     */
    public void cancelChallengeNotification(Challenge model) {
        this.cancelNotificationById((int)(100L + model.getTimestamp()));
    }

    /**
     * Both mapping table alerts use the NEW_MAPPINGTABLE_VERSION id, so the success alert replaces
     * the update alert. They differ in text and in dialog_type (1 for update, 2 for success).
     */
    public void showMappingTableUpdateNotification() {
        android.app.Notification.Builder builder = this.createNotificationBuilder(AvaCarApp.getInstance().getString(R.string.mapping_table_update_info_title), R.drawable.ic_mapping_table, AvaCarApp.getInstance().getString(R.string.mapping_table_update_notification_text));
        builder.setContentIntent(this.createDialogPendingIntent(1));
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.appChannelId);
        }

        this.postNotification(NotificationType.NEW_MAPPINGTABLE_VERSION.ordinal(), builder.build());
    }

    public void showMappingTableSuccessNotification() {
        android.app.Notification.Builder builder = this.createNotificationBuilder(AvaCarApp.getInstance().getString(R.string.mapping_table_update_info_title), R.drawable.ic_mapping_table, AvaCarApp.getInstance().getString(R.string.mapping_table_update_success_text));
        builder.setContentIntent(this.createDialogPendingIntent(2));
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.appChannelId);
        }

        this.postNotification(NotificationType.NEW_MAPPINGTABLE_VERSION.ordinal(), builder.build());
    }

    /**
     * Same sign handling as the inspection kilometre alert, applied to the remaining oil change
     * distance and posted as OIL.
     */
    public void showOilKilometersNotification() {
        Vehicle vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
        String title = AvaCarApp.getInstance().getString(R.string.notification_oil);
        String text = AvaCarApp.getInstance().getString(R.string.notification_oil_text);
        double kilometers = vehicleProfile.getOilChangeDistanceLeft();
        String message;
        if (kilometers < 0.0D) {
            kilometers *= -1.0D;
            message = String.format(AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_negative_kilometer), "" + (int)Math.abs(kilometers));
        } else {
            message = String.format(AvaCarApp.getInstance().getString(R.string.notification_inspection_oil_kilometer), "" + (int)Math.abs(kilometers));
        }

        this.showNotification(title, R.drawable.ic_wn_engineoillevel_notify, NotificationType.OIL, text, message);
    }

    /**
     * The body text comes from VersionBlacklist.getBlacklistMessage(). No intent is given, so
     * tapping opens MainActivity.
     */
    public void showAppBlacklistedNotification() {
        String title = AvaCarApp.getInstance().getString(R.string.forced_update_title);
        String text = VersionBlacklist.getBlacklistMessage();
        this.showNotification(title, R.drawable.connected_no_rot, NotificationType.APP_VERSION_BLACKLISTED, text);
    }

    public void cancelMappingTableNotification() {
        this.cancelNotification(NotificationHelper.NotificationType.NEW_MAPPINGTABLE_VERSION);
    }

    public void showTireChangeNotification() {
        String title = AvaCarApp.getInstance().getString(R.string.notification_tire_change);
        String text = AvaCarApp.getInstance().getString(R.string.notification_tire_change_text);
        this.showNotification(title, R.drawable.ic_wn_tirepressure_notify, NotificationType.TIRE, text);
    }

    /**
     * Must use the same offset as showInvalidServicePartnerNotification: ordinal 12 plus 5500
     * gives id 5512.
     */
    public void cancelInvalidServicePartner() {
        this.notificationManager.cancel(NotificationType.INVALID_SERVICE_PARTNER.ordinal() + 5500);
    }

    /**
     * Does nothing unless a backup notification was built and the job service instance exists.
     * When both hold, the service leaves the foreground, the given id is cancelled and the field
     * is cleared, so a second call has no effect.
     */
    public void cancelBackupNotification(int notificationId) {
        if (this.backupNotification != null && BackUpAndRestoreJobService.getInstance() != null) {
            BackUpAndRestoreJobService.getInstance().stopForeground(true);
            this.notificationManager.cancel(notificationId);
            this.backupNotification = null;
        }

    }

    /**
     * The fuel value is cut to an int and shown in litres, so 7.9 appears as "7 l" after the
     * label. cancelFuelNotifications removes this alert together with FUEL_VERY_LOW.
     */
    public void showFuelLowNotification() {
        Vehicle vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
        String title = AvaCarApp.getInstance().getString(R.string.notification_refuel_level_very_low);
        String text = AvaCarApp.getInstance().getString(R.string.notification_refuel_level_text);
        String fuelReserve = String.valueOf((int)vehicleProfile.getFuelValue());
        String message = AvaCarApp.getInstance().getString(R.string.notification_refuel_level) + " " + fuelReserve + " l";
        this.showNotification(title, R.drawable.ic_wn_fuel_notify, NotificationType.FUEL_LOW, text, message);
    }

    /**
     * Makes the backup job service a foreground service with a fresh progress notification under
     * the fixed id 1111. Without a service instance, nothing is built or shown.
     */
    public void startBackupForeground(int progress) {
        if (BackUpAndRestoreJobService.getInstance() != null) {
            this.buildBackupProgressNotification(progress);
            BackUpAndRestoreJobService.getInstance().startForeground(1111, this.backupNotification);
        }

    }

    /**
     * Central builder for typed alerts. The first message is the collapsed text, and all messages
     * joined with trailing newlines form the expanded text, so messages must hold at least one
     * entry or messages[0] throws. A null intent opens MainActivity. The id is the type's ordinal,
     * so a new alert replaces the previous one of its type.
     */
    public void showNotificationWithIntent(String title, int resourceId, NotificationHelper.NotificationType typeId, Intent intent, String... messages) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(messages[0]);
        StringBuilder b = new StringBuilder();

        for (String message : messages) {
            b.append(message).append("\n");
        }

        android.app.Notification.BigTextStyle t = new android.app.Notification.BigTextStyle();
        t.bigText(b.toString());
        builder.setStyle(t);
        if (resourceId != -1) {
            builder.setSmallIcon(resourceId);
        }

        builder.setLargeIcon(this.largeIcon);
        builder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.appChannelId);
        }

        this.postNotification(typeId.ordinal(), builder.build());
    }

    /**
     * Same as showNotificationWithIntent with a null intent, so tapping opens MainActivity.
     */
    public void showNotification(String title, int resourceId, NotificationHelper.NotificationType typeId, String... messages) {
        this.showNotificationWithIntent(title, resourceId, typeId, null, messages);
    }

    /**
     * The body depends on whether automatic service lead for oil is on in the current profile. A
     * negative timestamp leaves out SWITCH_TO_VEHICLE_PROFILE, so the tap just opens MainActivity;
     * zero or any positive value is passed as that extra.
     */
    public void showInvalidServicePartnerNotification(long timestamp) {
        String title = AvaCarApp.getInstance().getString(R.string.app_name);
        Vehicle t = CarProfileManager.getInstance().getCurrentProfile();
        android.app.Notification.Builder builder = this.createNotificationBuilder(title, R.drawable.faq_servicepartner, AvaCarApp.getInstance().getString(t.isAutomaticServiceLeadOil() ? R.string.no_valid_service_partner_asl_activated : R.string.no_valid_service_partner));
        Intent intent = new Intent(AvaCarApp.getInstance(), MainActivity.class);
        intent.setFlags(98304);
        if (timestamp >= 0L) {
            intent.putExtra("SWITCH_TO_VEHICLE_PROFILE", timestamp);
        }

        builder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.appChannelId);
        }

        this.postNotification(NotificationType.INVALID_SERVICE_PARTNER.ordinal() + 5500, builder.build());
    }

    /**
     * Cancels by ordinal, matching the ids used by showNotificationWithIntent,
     * showSettingsNotification, the mapping table alerts and the country alert.
     */
    public void cancelNotification(NotificationHelper.NotificationType type) {
        this.notificationManager.cancel(type.ordinal());
    }

    public void cancelFuelNotifications() {
        this.notificationManager.cancel(NotificationType.FUEL_LOW.ordinal());
        this.notificationManager.cancel(NotificationType.FUEL_VERY_LOW.ordinal());
    }

    /**
     * The country's localized name fills the welcome text, and tapping opens
     * ForeignChallengesActivity with the country's ISO code. All countries share the
     * CHALLENGE_NEW_COUNTRY id, so the newest replaces the previous one.
     */
    public void showForeignCountryNotification(Country country) {
        String title = this.getStringResource(R.string.app_name);
        String cn = Country.getLocalizedName(country, AvaCarApp.getInstance().getApplicationContext());
        String text = String.format(this.getStringResource(R.string.challenge_foreign_country_welcome_notification), cn);
        android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.icon_challenges_open);
        notificationBuilder.setLargeIcon(this.largeIcon);
        Intent intent = new Intent(AvaCarApp.getInstance(), ForeignChallengesActivity.class);
        intent.putExtra("countrycode", country.getIsoCode());
        intent.setFlags(268468224);
        notificationBuilder.setContentIntent(this.createPendingIntent(intent));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(this.appChannelId);
        }

        this.postNotification(NotificationHelper.NotificationType.CHALLENGE_NEW_COUNTRY.ordinal(), notificationBuilder.build());
    }

    /**
     * Cancels only when the dongle connection is down and the last Bluetooth device is also
     * reported inactive; if either is still active, the notification stays.
     */
    public void cancelForegroundIfDisconnected() {
        if (!BluetoothDongleConnection.getInstance().isConnected() && !BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
            this.cancelForegroundNotification();
        }

    }

    /**
     * Writes the connection status into the shared foreground slot (id 41213, foreground channel),
     * replacing any trip notification. Unlike the trip version it is not set ongoing, and it also
     * bypasses the postNotification gate.
     */
    public void showMessageNotification(int resourceText, int iconResource) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        builder.setContentTitle(this.getStringResource(R.string.app_name));
        builder.setContentText(this.getStringResource(resourceText));
        android.app.Notification.BigTextStyle t = new android.app.Notification.BigTextStyle();
        t.bigText(this.getStringResource(resourceText));
        builder.setStyle(t);
        builder.setLargeIcon(this.largeIcon);
        builder.setSmallIcon(iconResource);
        builder.setVisibility(1);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.foregroundChannelId);
        }

        builder.setContentIntent(this.createMainPendingIntent());
        this.foregroundNotification = builder.build();
        this.notificationManager.notify(41213, this.foregroundNotification);
    }

    /**
     * Builds an ongoing, determinate progress notification with a maximum of 100, stores it in
     * backupNotification and returns it. Callers post it themselves, and cancelBackupNotification
     * checks the stored instance.
     */
    public Notification buildBackupProgressNotification(int progress) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(AvaCarApp.getInstance());
        builder.setContentTitle(this.getStringResource(R.string.settings_backup_title));
        builder.setContentText(this.getStringResource(R.string.backed_data_transfer));
        builder.setLargeIcon(this.largeIcon);
        builder.setSmallIcon(R.drawable.backup_dropdown);
        builder.setVisibility(1);
        builder.setOngoing(true);
        builder.setProgress(100, progress, false);
        builder.setContentIntent(this.createMainPendingIntent());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(this.foregroundChannelId);
        }

        this.backupNotification = builder.build();
        return this.backupNotification;
    }

    /**
     * Unlock scheduler: a date that is now or past shows the alert with key
     * challenge_unlock_notification and extra from_notification; a future date sets an alarm with
     * number 1000200.
     */
    public void scheduleUnlockChallengeNotification(int profileId, long date) {
        if (date <= System.currentTimeMillis()) {
            this.showSettingsNotification(profileId, "challenge_unlock_notification", R.string.challenge_notification_message_unlock, NotificationHelper.NotificationType.CHALLENGE_UNLOCK, "from_notification");
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), date, this.challengeScheduleTask, 1000200L);
        }

    }

    public String getForegroundChannelId() {
        return this.foregroundChannelId;
    }

    /**
     * Null until a trip or message notification is built. cancelForegroundNotification does not
     * reset it, so it can still hold a notification that is no longer shown.
     */
    public Notification getForegroundNotification() {
        return this.foregroundNotification;
    }

    /**
     * Type 2 switches the title, text and icon to the refill-now variant; any other value,
     * including 1, shows the low-level variant.
     */
    public void showAdBlueNotification(int notificationType) {
        String title = AvaCarApp.getInstance().getString(R.string.ad_blue_level_low);
        String text = AvaCarApp.getInstance().getString(R.string.ad_blue_refill_shortly);
        int iconResource = R.drawable.myvw_adblue_future;
        if (notificationType == 2) {
            title = AvaCarApp.getInstance().getString(R.string.ad_blue_empty_warning);
            text = AvaCarApp.getInstance().getString(R.string.ad_blue_refill_immediately);
            iconResource = R.drawable.myvw_adblue_now;
        }

        this.showNotification(title, iconResource, NotificationType.AD_BLUE_WARNING, text);
    }

    /**
     * Ordinals double as notification ids, running from FUEL_LOW 0 to AD_BLUE_WARNING 24, and
     * INVALID_SERVICE_PARTNER adds 5500 to its ordinal. Inserting or reordering constants changes
     * these ids, so cancels would then miss notifications already showing.
     */
    public enum NotificationType {
        FUEL_LOW,
        FUEL_VERY_LOW,
        WARNING,
        INSPECTION,
        OIL,
        TIRE,
        AUTO_SERVICE_LEAD_OIL,
        AUTO_SERVICE_LEAD_INSPECTION,
        APP_VERSION_BLACKLISTED,
        NEW_MAPPINGTABLE_VERSION,
        CHALLENGE,
        BEACON,
        INVALID_SERVICE_PARTNER,
        REFUEL,
        VEHICLE_SERVICES,
        REGISTRATION,
        BIRTHDAY,
        PDU_FINGERPRINT,
        PDU_ONBOARDING,
        CHALLENGE_NEARBY,
        CHALLENGE_UNLOCK,
        CHALLENGE_EXPLORATION,
        CHALLENGE_FOREIGN,
        CHALLENGE_NEW_COUNTRY,
        AD_BLUE_WARNING
    }
}

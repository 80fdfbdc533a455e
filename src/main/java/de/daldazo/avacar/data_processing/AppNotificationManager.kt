/*
 * Builds and posts the app's Android notifications (service reminders, challenge events, refuel
 * and AdBlue alerts, PDU popups, backup progress and the ongoing trip/connection banner) from one
 * singleton that also listens to trip, connection, vehicle and item events. Most show methods
 * build a notification and pick a tap target. With Feature.REDESIGN that target is a navigation
 * deep link; otherwise it is an intent with extras to the home activity. They then call
 * postNotification, which shows the notification at once in the foreground or queues it until
 * onVehicleUpdated or onTitleChanged flushes the queue. The trip, connection, Bluetooth-lost and
 * backup notifications skip that queue. Ids are NotificationType ordinals or fixed offsets added
 * to record ids, so a cancel must rebuild the same number.
 */
package de.daldazo.avacar.data_processing

import app.core.VwcLogger
import app.core.PopupArgs
import app.core.CarConnectionManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.util.Pair
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavDeepLinkBuilder
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpAndRestoreJobService
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.challenges.ForeignChallengesActivity
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.pdu.PDUPopupType
import de.daldazo.avacar.ui.refuelling_stops.EnterFuelActivity
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import app.core.AccessibilityHelper
import app.core.ActiveVehicleManager
import app.core.AppState
import app.core.AppVersionBlacklist
import app.core.BluetoothHelper
import app.core.CarUpdateListener
import app.core.Challenge
import app.core.ChallengeRepository
import app.core.ConnectionStatusListener
import app.core.CountryNavArgs
import app.core.DataObjectConverter
import app.core.DateUtils
import app.core.DongleConnectionManager
import app.core.EnterFuelArgs
import app.core.ItemsListener
import app.core.NotificationHelper
import app.core.PduListener
import app.core.PduManager
import app.core.PreferenceStore
import app.core.ProValue
import app.core.ProValueManager
import app.core.ServiceClassProvider
import app.core.SmoothDriveMeasurement
import app.core.SmoothDriveRecognizer
import app.core.TingelTourManager
import app.core.TitleListener
import app.core.TripListener
import app.core.TripTracker
import app.core.UnitFormatter
import app.core.VehicleDao2
import app.core.VehicleDataHub
import app.core.VehicleStateMonitor
import app.core.VehicleNotificationFlags
import app.core.WarningLight
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import kotlin.math.abs

/**
 * The deprecation suppression covers the channel-less Notification.Builder and
 * NotificationCompat.Builder constructors and Service.stopForeground(Boolean) used below. On
 * Android 8 and above a notification without a channel is not shown, which is why the setChannelId
 * checks recur after these builders.
 */
@Suppress("DEPRECATION")
object AppNotificationManager : TripListener, SmoothDriveRecognizer.SmoothDriveListener, ConnectionStatusListener,
    ActiveVehicleManager.VehicleListener, ActiveVehicleManager.ProfileListener, CarUpdateListener, TitleListener, PduListener,
    VehicleStateMonitor.StateListener, ItemsListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    /**
     * Notification types.
     */
    enum class NotificationType(private val key: String = "") {
        /**
         * Each constant's ordinal doubles as a notification id (FUEL_LOW is 0, ALL is 26), so
         * inserting or reordering constants changes the ids that later cancel calls compute.
         * Constants without a key get the empty default and are hard-wired to report false.
         */
        FUEL_LOW {
            override fun isEnabled(): Boolean = false
        },
        FUEL_VERY_LOW {
            override fun isEnabled(): Boolean = false
        },
        /**
         * Keyed constants read a per-vehicle flag stored under their key. ensureCurrentVehicle is
         * called on every check, so the answer follows whichever vehicle is active at call time.
         */
        WARNING("settings_notifications_warning") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        INSPECTION("settings_notifications_inspection") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        OIL("settings_notifications_oil") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        TIRE("settings_notifications_tire") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        AUTO_SERVICE_LEAD_OIL {
            override fun isEnabled(): Boolean = false
        },
        AUTO_SERVICE_LEAD_INSPECTION {
            override fun isEnabled(): Boolean = false
        },
        APP_VERSION_BLACKLISTED {
            override fun isEnabled(): Boolean = false
        },
        NEW_MAPPINGTABLE_VERSION {
            override fun isEnabled(): Boolean = false
        },
        CHALLENGE("settings_notifications_challenge") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        BEACON {
            override fun isEnabled(): Boolean = false
        },
        INVALID_SERVICE_PARTNER {
            override fun isEnabled(): Boolean = false
        },
        VEHICLE_SERVICES {
            override fun isEnabled(): Boolean = false
        },
        REGISTRATION {
            override fun isEnabled(): Boolean = false
        },
        BIRTHDAY {
            override fun isEnabled(): Boolean = false
        },
        PDU_FINGERPRINT {
            override fun isEnabled(): Boolean = false
        },
        PDU_ONBOARDING {
            override fun isEnabled(): Boolean = false
        },
        /**
         * These three carry keys yet return false. showChallengeNotification also uses their keys
         * as preference names for a stored timestamp.
         */
        CHALLENGE_UNLOCK("challenge_unlock_notification") {
            override fun isEnabled(): Boolean = false
        },
        CHALLENGE_EXPLORATION("challenge_exploration_notification") {
            override fun isEnabled(): Boolean = false
        },
        CHALLENGE_FOREIGN("challenge_foreign_notification") {
            override fun isEnabled(): Boolean = false
        },
        CHALLENGE_NEW_COUNTRY {
            override fun isEnabled(): Boolean = false
        },
        AD_BLUE_WARNING {
            override fun isEnabled(): Boolean = false
        },
        BT_TURNED_OFF_WHILE_TRIP {
            override fun isEnabled(): Boolean = false
        },
        PRO_VALUE_NEW {
            override fun isEnabled(): Boolean = false
        },
        REFUEL("settings_notifications_refuel") {
            override fun isEnabled(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().loadNotificationFlag(getKey())
        },
        /**
         * ALL is the only constant that reports enabled without reading a flag.
         */
        ALL("settings_notifications_all") {
            override fun isEnabled(): Boolean = true
        };

        /**
         * Get notification key for preferences.
         */
        fun getKey(): String = key

        /**
         * Check if notification is enabled.
         */
        abstract fun isEnabled(): Boolean
    }

    /**
     * Fixed id under which the backup job service runs in the foreground in startBackupForeground.
     */
    private const val backnotId = 1111

    /**
     * Last built backup progress notification. stopBackupNotification only acts while it is
     * non-null and resets it afterwards.
     */
    private var progressNotification: Notification? = null
    /**
     * Most recent trip or connection notification, returned by getCurrentTripNotification.
     * Cancelling the trip banner does not clear it, so it keeps the last built content.
     */
    private var lastNotification: Notification? = null

    /**
     * Channel id and visible name for normal notifications. It is read once when the object
     * initialises and not through getLocalizedString, so it stays fixed for the life of the
     * process.
     */
    private val channelName: String = AvaCarApp.getInstance().getString(R.string.app_name)
    /**
     * Shared id for the trip and connection banners, so each new one replaces the previous one in
     * place.
     */
    private const val TRIP_NOTIFICATION_ID = 41213

    /**
     * Queue of (id, notification) pairs built while the app is in background. Callers also lock on
     * the list itself, which is the monitor the synchronizedList wrapper uses. As a result the add
     * in postNotification and the iterate-then-clear in flushPendingNotifications cannot
     * interleave.
     */
    private val pendingNotifications: MutableList<Pair<Int, Notification>> =
        Collections.synchronizedList(ArrayList())
    /**
     * Launcher icon decoded once and reused as the large icon of most notifications.
     */
    private val largeIcon: Bitmap = BitmapFactory.decodeResource(AvaCarApp.getInstance().resources, R.mipmap.ic_launcher)

    /**
     * PendingIntents of the general inspection alarms, kept so onVehicleChanged can cancel both
     * the intent and its alarm.
     */
    private val scheduledIntents = HashSet<PendingIntent>()
    /**
     * Alarm callback shared by the three challenge schedule methods. When it fires it posts
     * nothing itself; it asks ChallengeRepository to run the unlock scheduling again.
     */
    private val syncRunnable = Runnable { runSync() }

    /**
     * Runs on first access to the object, after the property initializers above, so channelName is
     * already set when the channels are created. Only the vehicle listener is registered here;
     * every other listener waits for registerForNotifications.
     */
    init {
        ActiveVehicleManager.addVehicleListener(this)
        ensureChannel(channelName)
        ensureChannel(buildForegroundChannelName())
    }

    /**
     * Creates the backup progressbar notification.
     */
    fun buildBackupProgressNotification(progress: Int): Notification {
        // Each call creates a fresh builder. setOngoing keeps the user from swiping the banner
        // away while the backup runs, and on Android 8+ it uses the foreground channel.
        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setContentTitle(getLocalizedString(R.string.settings_backup_title))
        builder.setContentText(getLocalizedString(R.string.backed_data_transfer))
        builder.setLargeIcon(largeIcon)
        builder.setSmallIcon(R.drawable.backup_dropdown)
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(getForegroundChannelId())
        }
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        builder.setOngoing(true)
        // Progress is measured against a fixed maximum of 100, so callers pass a percentage;
        // values outside 0..100 are not clamped here.
        builder.setProgress(100, progress, false)

        // This intent will be triggered, when the notification in the notification bar is tapped.
        val resultPendingIntent = createStackedPendingIntent(null, 0)

        builder.setContentIntent(resultPendingIntent)
        builder.setStyle(Notification.BigTextStyle().bigText(getLocalizedString(R.string.backed_data_transfer)))
        // Stored before returning so reshowProgressNotification and stopBackupNotification see the
        // newest build.
        progressNotification = builder.build()
        return progressNotification!!
    }

    /**
     * Shows the fingerprint registration notification for PDU Functions.
     */
    private fun showPduFingerprintNotification(context: Context) {
        val title = context.getString(R.string.app_name)
        val message = context.getString(R.string.pdu_fingerprint_notification_text)
        val resultIntent: PendingIntent

        // With the redesign flag the tap opens the home screen through a deep link carrying a
        // TingelTour popup argument. Otherwise the home activity opens with a boolean extra and
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is reused and activities above it are
        // closed.
        if (Feature.REDESIGN.checkConditions()) {
            val args = PopupArgs.Builder()
                .setShowTingelTourPopup(true)
                .build()
            resultIntent = createNavigationIntent(context, args)
        } else {
            resultIntent = Intent(context, ServiceClassProvider.getHomeActivity()).let { intent ->
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("PDU_TINGELTOUR_POPUP", true)
                createPendingIntent(intent)
            }
        }
        // Posted under the PDU_FINGERPRINT ordinal, so a second call replaces the first instead of
        // stacking.
        showNotification(title, R.drawable.pdu_controller, NotificationType.PDU_FINGERPRINT, resultIntent, message)
    }

    /**
     * Callers pass the onboarding error code here despite the parameter name. Any non-null code is
     * an error, and an error is never skipped. A null code means success and is checked against
     * the stored VIN below.
     */
    private fun shouldSkipPduOnboarding(vin: String?) : Boolean {
        if (vin != null) return false
        val previousVin = PreferenceStore.getStringWithDefault("LAST_VIN_FOR_PDU_ONBOARDING_SUCCESS", "")
        val currentVin = ActiveVehicleManager.ensureCurrentVehicle().vin

        // Skip only when both VINs are non-null and equal. For example, a stored "A1" with current
        // "A1" skips. With current "B2" the VIN is stored and the notification shows, so a
        // sequence A, B, A shows three times.
        if (currentVin != null && previousVin != null && currentVin == previousVin) {
            return true
        }

        // The VIN is stored before anything is posted, so this success counts as shown even if
        // posting later fails. A null current VIN is stored as an empty string and can never cause
        // a skip.
        PreferenceStore.setString("LAST_VIN_FOR_PDU_ONBOARDING_SUCCESS", currentVin ?: "")
        return false
    }

    /**
     * Shows the success/error notification for PDU onboarding.
     * A success notification is shown only once per vin.
     */
    fun showPduOnboardingNotification(context: Context, errorCode: String?) {
        // Error notifications always pass. A success is posted at most once in a row for the same
        // VIN.
        if (shouldSkipPduOnboarding(errorCode)) {
            VwcLogger.info("Notifications", "Skipping showPDUOnboardingNotification success notification because it was already shown for the current vin")
            return
        }

        val title = context.getString(R.string.pdu_onboarding_notification_title)
        val message = context.getString(R.string.pdu_onboarding_notification_content)
        val isError = errorCode != null

        val resultIntent: PendingIntent

        // The redesign path passes the popup type as a navigation argument, and the error code
        // only for errors. The legacy path encodes the same choice as one of two boolean extras
        // plus an error-code extra.
        if (Feature.REDESIGN.checkConditions()) {
            val argsBuilder = PopupArgs.Builder()
            val type: PDUPopupType
            if (isError) {
                argsBuilder.setPduOnboardingErrorCode(errorCode)
                type = PDUPopupType.ERROR
            } else {
                type = PDUPopupType.SUCCESS
            }
            argsBuilder.setPduPopupType(type)
            val args = argsBuilder.build()
            resultIntent = createNavigationIntent(context, args)
        } else {
            resultIntent = Intent(context, ServiceClassProvider.getHomeActivity()).let { intent ->
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                val extra = if (isError) "PDU_ONBOARDING_ERROR_POPUP" else "PDU_ONBOARDING_SUCCESS_POPUP"
                intent.putExtra(extra, true)
                if (isError) {
                    intent.putExtra("PDU_ONBOARDING_POPUP_ERRORCODE", errorCode)
                }
                createPendingIntent(intent)
            }
        }

        // Success and error share the PDU_ONBOARDING id, so each replaces a still-visible banner
        // of the other kind.
        showNotification(title, R.drawable.pdu_controller, NotificationType.PDU_ONBOARDING, resultIntent, message)
    }

    /**
     * Shows the registration reminder notification.
     */
    fun showRegistrationReminder(context: Context) {
        val title = context.getString(R.string.app_name)
        val body = context.getString(R.string.registration_reminder_local_notification_message)
        val resultIntent: PendingIntent

        // The legacy intent gets no flags here. createPendingIntent places it above a home
        // activity entry in a synthetic back stack.
        if (Feature.REDESIGN.checkConditions()) {
            val args = PopupArgs.Builder()
                .setShowRegistrationPopup(true)
                .build()
            resultIntent = createNavigationIntent(context, args)
        } else {
            resultIntent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity()).let { intent ->
                intent.putExtra("SHOW_REGISTRATION_POPUP", true)
                createPendingIntent(intent)
            }
        }

        showNotification(title, R.drawable.menu_login, NotificationType.REGISTRATION, resultIntent, body)
    }

    /**
     * Cancels the trip notification. Call it when trip is stopped.
     */
    private fun cancelTripNotification() {
        // Bluetooth foreground mode is switched on before the cancel. Any exception is swallowed,
        // so if setForegroundMode throws, the cancel is not attempted and nothing is reported.
        try {
            BluetoothHelper.INSTANCE.setForegroundMode(true)
            NotificationHelper.cancelNotification(TRIP_NOTIFICATION_ID)
        } catch (ex: Exception) {
            // Ignore
        }
    }

    /**
     * Cancels the trip notification when neither condition keeps it alive.
     */
    fun cancelTripNotificationIfIdle() {
        // The trip banner stays while either the dongle is connected or the Bluetooth guard runs.
        // It is removed only when both are off.
        if (!DongleConnectionManager.isConnected() && !BluetoothHelper.isGuardRunning()) {
            cancelTripNotification()
        }
    }

    /**
     * Cancels the adblue warning notification.
     */
    private fun cancelAdBlueWarning() {
        // Removes whichever AdBlue level is showing, since both levels share one id.
        cancelNotificationOfType(NotificationType.AD_BLUE_WARNING)
    }

    /**
     * Shows notification banner for app-interaction.
     */
    fun showNotification(
        title: String?,
        iconId: Int,
        notificationType: NotificationType,
        resultIntent: PendingIntent?,
        vararg messageLines: String
    ) {
        // Always uses the application context and the type's ordinal as id. Two calls with the
        // same type therefore replace each other, while different types coexist.
        // createNotificationBuilder needs at least one message line.
        val context = AvaCarApp.getInstance().applicationContext
        val builder = createNotificationBuilder(
                context,
                title,
                iconId,
                resultIntent,
                *messageLines
            )
        postNotification(notificationType.ordinal, builder.build())
    }

    /**
     * Posts notification if the app is in foreground, otherwise queues it.
     */
    private fun postNotification(notificationId: Int, notification: Notification) {
        // Foreground state is checked once, at post time. Queued entries keep their insertion
        // order and duplicates with the same id are not merged; flushPendingNotifications replays
        // all of them. The queue lives only in memory.
        if (AppState.isForeground()) {
            NotificationHelper.showNotification(notificationId, notification)
        } else {
            // Queue and show when app reaches foreground
            synchronized(pendingNotifications) {
                pendingNotifications.add(Pair(notificationId, notification))
            }
        }
    }

    /**
     * Shows notifications that have been saved whilst the app was in background.
     */
    private fun flushPendingNotifications() {
        // Posts regardless of the current foreground state; callers are onVehicleUpdated and
        // onTitleChanged. Clearing inside the same lock means a notification queued during the
        // flush blocks until the flush ends and then waits for the next one.
        synchronized(pendingNotifications) {
            pendingNotifications.forEach {
                NotificationHelper.showNotification(it.first, it.second)
            }
            // Clear after posting queued notifications
            pendingNotifications.clear()
        }
    }

    /**
     * Post a notification.
     */
    fun postNotificationWithLines(
            context: Context,
            title: String?,
            iconId: Int,
            notificationId: Int,
            resultIntent: PendingIntent?,
            vararg messageLines: String,
    ) {
        // Same path as showNotification, but the caller supplies the context and a raw id. An id
        // equal to a type ordinal or to one of the offset ids used elsewhere replaces that
        // notification.
        val builder = createNotificationBuilder(context, title, iconId, resultIntent, *messageLines)

        postNotification(notificationId, builder.build())
    }

    /**
     * Create notification builder.
     */
    private fun createNotificationBuilder(
        context: Context,
        title: String?,
        iconId: Int,
        resultIntent: PendingIntent?,
        vararg messageLines: String,
    ): NotificationCompat.Builder {
        // channelId is read through its getter, which also makes sure the channel exists, so this
        // builder targets Android 8+ without a separate setChannelId.
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        // The first line becomes the collapsed text, so an empty vararg throws
        // ArrayIndexOutOfBoundsException. The expanded text joins all lines, each followed by a
        // newline; for example ("a", "b") gives "a\nb\n".
        builder.setContentText(messageLines[0])
        val fullMessage = StringBuilder()
        for (i in messageLines.indices) {
            fullMessage.append(messageLines[i]).append("\n")
        }
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(fullMessage.toString())
        builder.setStyle(bigTextStyle)

        // An iconId of -1 leaves the small icon unset; any other value is passed to the builder as
        // the small icon resource.
        if (iconId != -1) {
            val icon = Icon.createWithResource(AvaCarApp.getInstance().applicationContext, iconId)
            if (AvaCarApp.supportsBackgroundSync()) {
                icon.setTint(ContextCompat.getColor(AvaCarApp.getInstance().applicationContext, R.color.white))
            }
            builder.setSmallIcon(iconId)
        }

        builder.setLargeIcon(largeIcon)

        // Add pending intent if given
        builder.setContentIntent(resultIntent)
        return builder
    }

    /**
     * Shows notification if a notification type is given.
     */
    fun showNotificationIfEnabled(
        title: String?,
        iconId: Int,
        notificationType: NotificationType?,
        vararg messageLines: String
    ) {
        // The only gate is a non-null type, and a null type drops the notification silently. No
        // tap intent is attached on this path.
        if (notificationType != null) {
            showNotification(title, iconId, notificationType, null, *messageLines)
        }
    }

    /**
     * Shows a notification with message of warning lights.
     */
    fun showWarningNotification(warningLight: Warning) {
        // The icon comes from the warning's iconRes, while both text lines are generic and do not
        // name the warning.
        val title = getLocalizedString(R.string.notification_warning)
        val bodyLine1 = getLocalizedString(R.string.notification_warning_text1)
        val bodyLine2 = getLocalizedString(R.string.notification_warning_text2)

        showNotificationIfEnabled(
            title,
            warningLight.iconRes,
            NotificationType.WARNING,
            bodyLine1,
            bodyLine2
        )
    }

    /**
     * Shows a notification with message of general inspection date.
     */
    fun showInspectionDaysNotification() {
        val vc = ActiveVehicleManager.ensureCurrentVehicle()
        val title = getLocalizedString(R.string.notification_inspection)
        val bodyLine1 = getLocalizedString(R.string.notification_inspection_text)
        var bodyLine2 = ""
        // Exactly 0 shows the "today" text. A negative value picks the overdue text and drops the
        // sign. Double.toString does the formatting, so -3 is shown as "3.0" and 12 as "12.0".
        val days = vc.remainingServiceTime.toDouble()

        if (days == 0.0) {
            bodyLine2 = getLocalizedString(R.string.notification_inspection_oil_days_today)
        } else {
            val stringId: Int = if (days < 0) {
                R.string.notification_inspection_oil_negative_days
            } else {
                R.string.notification_inspection_oil_days
            }
            bodyLine2 = String.format(getLocalizedString(stringId), abs(days).toString())
        }

        showNotificationIfEnabled(title, R.drawable.icon_service_partner_notify, NotificationType.INSPECTION, bodyLine1, bodyLine2)
    }

    /**
     * Shows a notification with message of general inspection distance.
     */
    fun showInspectionKmNotification() {
        val vc = ActiveVehicleManager.ensureCurrentVehicle()
        val title = getLocalizedString(R.string.notification_inspection)
        val bodyLine1 = getLocalizedString(R.string.notification_inspection_text)
        val bodyLine2: String
        var inspectionDistanceLeft = vc.remainingServiceDistance.toDouble()
        val stringId: Int

        // A negative distance chooses the overdue text and loses its sign, so -250 is shown as
        // "250.0".
        if (inspectionDistanceLeft < 0) {
            stringId = R.string.notification_inspection_oil_negative_kilometer
            inspectionDistanceLeft *= (-1).toDouble()
        } else {
            stringId = R.string.notification_inspection_oil_kilometer
        }

        bodyLine2 = String.format(getLocalizedString(stringId), abs(inspectionDistanceLeft).toString())

        showNotificationIfEnabled(title, R.drawable.icon_service_partner_notify, NotificationType.INSPECTION, bodyLine1, bodyLine2)
    }

    /**
     * Shows a notification with message of oil change date.
     */
    fun showOilNotificationByDays() {
        val vc = ActiveVehicleManager.ensureCurrentVehicle()

        // Electric vehicles get no oil notification; the method returns without posting.
        if (!vc.isElectric) {
            val title = getLocalizedString(R.string.notification_oil)
            val bodyLine1 = getLocalizedString(R.string.notification_oil_text)
            var bodyLine2 = ""
            // Uses the same day logic as the inspection reminder: exactly 0.0 shows the "today"
            // text, otherwise the absolute value is shown through Double.toString, e.g. -7.5 shows
            // "7.5" with the overdue text.
            val days = vc.oilChangeRemaining

            if (days == 0.0) {
                bodyLine2 = getLocalizedString(R.string.notification_inspection_oil_days_today)
            } else {
                val stringId: Int

                if (days < 0) {
                    stringId = R.string.notification_inspection_oil_negative_days
                } else {
                    stringId = R.string.notification_inspection_oil_days
                }
                bodyLine2 = String.format(getLocalizedString(stringId), abs(days).toString())
            }
            showNotificationIfEnabled(title, R.drawable.ic_wn_engineoillevel_notify, NotificationType.OIL, bodyLine1, bodyLine2)
        }
    }

    /**
     * Shows a notification with message of oil change distance.
     */
    fun showOilNotificationByKm() {
        val vc = ActiveVehicleManager.ensureCurrentVehicle()

        // Electric vehicles are skipped here as well.
        if (!vc.isElectric) {
            val title = getLocalizedString(R.string.notification_oil)
            val bodyLine1 = getLocalizedString(R.string.notification_oil_text)
            val bodyLine2: String
            var oilChangeDistanceLeft = vc.oilChangeDistanceLeft
            val stringId: Int

            // -1200.0 selects the overdue kilometre text and is shown as "1200.0".
            if (oilChangeDistanceLeft < 0) {
                stringId = R.string.notification_inspection_oil_negative_kilometer
                oilChangeDistanceLeft *= (-1).toDouble()
            } else {
                stringId = R.string.notification_inspection_oil_kilometer
            }

            bodyLine2 = String.format(getLocalizedString(stringId), abs(oilChangeDistanceLeft).toString())
            showNotificationIfEnabled(title, R.drawable.ic_wn_engineoillevel_notify, NotificationType.OIL, bodyLine1, bodyLine2)
        }
    }

    /**
     * Shows a notification with message of tire change.
     */
    fun showTireNotification() {
        // Only one message line is passed, so the collapsed and expanded texts are the same line.
        val title = getLocalizedString(R.string.notification_tire_change)
        val bodyLine2 = getLocalizedString(R.string.notification_tire_change_text)
        showNotificationIfEnabled(title, R.drawable.ic_wn_tirepressure_notify, NotificationType.TIRE, bodyLine2)
    }

    /**
     * Shows a notification with message of fuel.
     */
    fun showFuelLowNotification() {
        // The title uses the very-low string but posts under the FUEL_LOW id.
        // cancelFuelNotifications removes it together with the FUEL_VERY_LOW id.
        val vc = ActiveVehicleManager.ensureCurrentVehicle()
        val title = getLocalizedString(R.string.notification_refuel_level_very_low)
        // isCurrentVehicleReady chooses between two variants of the first text line.
        val bodyLine1 = getLocalizedString(
                                    if(ActiveVehicleManager.isCurrentVehicleReady())
                                        R.string.egolf_notification_refuel_level_text
                                    else
                                        R.string.notification_refuel_level_text
                                )
        val bodyLine2: String
        val fuelAmount = vc.fuelValue
        // Two fixed decimals with a forced '.' separator in every locale. For example, 5.5 becomes
        // "5.50" and the line reads label + " 5.50 l".
        val decimalFormat = DecimalFormat("0.00")
        val dfs = DecimalFormatSymbols.getInstance()
        dfs.decimalSeparator = '.'
        decimalFormat.decimalFormatSymbols = dfs
        val formattedFuelAmount = decimalFormat.format(fuelAmount)
        bodyLine2 = getLocalizedString(R.string.notification_refuel_level) + " " + formattedFuelAmount + " l"

        showNotificationIfEnabled(title, R.drawable.ic_wn_fuel_notify, NotificationType.FUEL_LOW, bodyLine1, bodyLine2)
    }

    /**
     * Shows a notification with message of a successful automatic service lead.
     */
    fun showAutoServiceLeadNotification(autoSeriveLeadType: Int) {
        // The argument is a string resource id and becomes the title. Only
        // R.string.service_inspection maps to the inspection type; every other id maps to the oil
        // type.
        val title = getLocalizedString(autoSeriveLeadType)
        val bodyLine2 = getLocalizedString(R.string.notification_auto_service_lead_success)
        showNotificationIfEnabled(title, R.drawable.myvw_servicedate, if (autoSeriveLeadType == R.string.service_inspection)
                                                                        NotificationType.AUTO_SERVICE_LEAD_INSPECTION
                                                                     else
                                                                        NotificationType.AUTO_SERVICE_LEAD_OIL, bodyLine2)
    }

    /**
     * Shows a notification with instruction to update the application.
     */
    fun showForcedUpdateNotification() {
        val title = getLocalizedString(R.string.forced_update_title)
        // The body text comes from AppVersionBlacklist, not from resources, so it is not passed
        // through getLocalizedString.
        val bodyLine2 = AppVersionBlacklist.getBlacklistMessage()
        showNotificationIfEnabled(title, R.drawable.connected_no_rot, NotificationType.APP_VERSION_BLACKLISTED, bodyLine2)
    }

    /**
     * Shows a notification with message of a new mapping table
     */
    fun showMappingTableUpdateNotification() {
        // Shares the NEW_MAPPINGTABLE_VERSION id with the success notification, so the success
        // banner replaces this one. A tap opens the home activity with dialog_type 1.
        val title = getLocalizedString(R.string.mapping_table_update_info_title)
        val builder =
            createBigTextBuilder(
                title,
                R.drawable.ic_mapping_table,
                getLocalizedString(R.string.mapping_table_update_notification_text)
            )
        builder.setContentIntent(createPopupIntent(1))

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        postNotification(NotificationType.NEW_MAPPINGTABLE_VERSION.ordinal, builder.build())
    }

    /**
     * Shows or schedules a notification about start of a new unlock challenge.
     */
    fun scheduleUnlockChallenge(challengeId: Int, unlockTimeMillis: Long) {
        // A time at or before now posts immediately. A future time registers an alarm under
        // request code 1000200 that runs syncRunnable, which reruns
        // ChallengeRepository.scheduleUnlockNotifications rather than posting directly.
        if (unlockTimeMillis <= System.currentTimeMillis()) {
            val notificationType = NotificationType.CHALLENGE_UNLOCK
            showChallengeNotification(
                challengeId,
                notificationType.getKey(),
                R.string.challenge_notification_message_unlock,
                notificationType,
                "from_notification"
            )
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), unlockTimeMillis, syncRunnable, 1000200L)
        }
    }

    /**
     * Shows or schedules a notification about start of a new exploration challenge.
     */
    fun scheduleExplorationChallenge(challengeId: Int, unlockTimeMillis: Long) {
        // Same pattern as scheduleUnlockChallenge, with its own alarm request code and a different
        // intent extra.
        if (unlockTimeMillis <= System.currentTimeMillis()) {
            val notificationType = NotificationType.CHALLENGE_EXPLORATION
            showChallengeNotification(
                challengeId,
                notificationType.getKey(),
                R.string.challenge_notification_message_exploration_info,
                notificationType,
                "from_explore_notification"
            )
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), unlockTimeMillis, syncRunnable, 1000300L)
        }
    }

    /**
     * Shows or schedules a notification about start of a foreign challenge.
     */
    fun scheduleForeignChallenge(challengeId: Int, unlockTimeMillis: Long) {
        // Same pattern again, with a third request code and extra.
        if (unlockTimeMillis <= System.currentTimeMillis()) {
            val notificationType = NotificationType.CHALLENGE_FOREIGN
            showChallengeNotification(
                challengeId,
                notificationType.getKey(),
                R.string.challenge_notification_message_foreign,
                notificationType,
                "from_foreign_notification"
            )
        } else {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), unlockTimeMillis, syncRunnable, 1000400L)
        }
    }

    /**
     * Shows a notification about completed challenge.
     */
    fun showChallengeCompletedNotification(challenge: Challenge) {
        // Uses the same id as showChallengeNearCheckpoint: the challenge id plus 100, e.g.
        // challenge 7 gives 107. Completion therefore replaces a checkpoint banner for that
        // challenge, and cancelChallengeNotification removes either.
        val title = getLocalizedString(R.string.challenge_completed_header)
        val body = String.format(getLocalizedString(R.string.challenge_completed_text), challenge.resolveName(), challenge.tripCount)
        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setSmallIcon(R.drawable.icon_challenges_open)
        builder.setLargeIcon(largeIcon)
        builder.setStyle(Notification.BigTextStyle().bigText(body))
        // This intent, with NEW_TASK and CLEAR_TASK, is used only on the legacy path. The redesign
        // path deep-links to the home screen and passes the challenge card as the scroll target.
        val intent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity())
        intent.putExtra("SCROLL_HOMESCREEN_TO_CARDID", R.id.container_challenge)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent: PendingIntent

        if (Feature.REDESIGN.checkConditions()) {
            val args = PopupArgs.Builder()
                .setIdToScrollTo(R.id.container_challenge)
                .build()

            pendingIntent = createNavigationIntent(AvaCarApp.getInstance().applicationContext, args)
        } else {
             pendingIntent = createPendingIntent(intent)
        }

        builder.setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        val notificationId = challenge.id.toInt() + 100
        postNotification(notificationId, builder.build())
    }


    /**
     * Posted under the single CHALLENGE_NEW_COUNTRY id, so a welcome for another country replaces
     * the previous one. The ISO code travels either as a navigation argument or as the
     * "countrycode" extra.
     */
    fun showForeignCountryNotification(country: Country) {
        val title = getLocalizedString(R.string.app_name)
        val countryName = Country.getLocalizedName(country, AvaCarApp.getInstance().applicationContext)
        val body = java.lang.String.format(
            getLocalizedString(R.string.challenge_foreign_country_welcome_notification),
            countryName
        )

        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setSmallIcon(R.drawable.icon_challenges_open)
        builder.setLargeIcon(largeIcon)
        builder.setStyle(Notification.BigTextStyle().bigText(body))

        val intent: PendingIntent

        if (Feature.REDESIGN.checkConditions()) {
            val args = CountryNavArgs.Builder(country.isoCode).build()
            val applicationContext = AvaCarApp.getInstance().applicationContext
            intent = NavDeepLinkBuilder(applicationContext)
                .setGraph(R.navigation.main_nav_graph)
                .setDestination(R.id.challenge_nav_foreign)
                .setArguments(args.toBundle())
                .setComponentName(MainActivity::class.java)
                .createPendingIntent()
        } else {
            val openIntent = Intent(AvaCarApp.getInstance(), ForeignChallengesActivity::class.java)
            openIntent.putExtra("countrycode", country.isoCode)
            openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent = createPendingIntent(openIntent)
        }

        builder.setContentIntent(intent)

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        postNotification(NotificationType.CHALLENGE_NEW_COUNTRY.ordinal, builder.build())
    }

    /**
     * This one has no redesign branch and always uses the extras-based home activity intent with
     * NEW_TASK and CLEAR_TASK.
     */
    fun showChallengeNearCheckpoint(challenge: Challenge) {
        val title = challenge.resolveName()
        val message = String.format(getLocalizedString(R.string.challenge_notification_message_near_checkpoint), challenge.resolveName())
        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setSmallIcon(R.drawable.icon_challenges_open)
        builder.setLargeIcon(largeIcon)
        builder.setStyle(Notification.BigTextStyle().bigText(message))
        val intent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity())
        intent.putExtra("START_OPEN_CHALLENGE_DIALOG", true)
        intent.putExtra("START_OPEN_CHALLENGE_DIALOG_CHALLENGE_ID", challenge.id)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        builder.setContentIntent(createPendingIntent(intent))

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        val notificationId = challenge.id.toInt() + 100
        postNotification(notificationId, builder.build())
    }

    /**
     * Shows a notification with message of a new appointment.
     */
    fun showAppointmentNotification(profileId: Long) {
        // Only notify if the profile still exists
        val profile = AvaCarDatabase.getInstance().profileDao.getAppointmentById(profileId)

        // A missing profile means no notification. The id is 5000 plus the profile id, e.g.
        // profile 42 gives 5042.
        if (profile != null) {
            val title = getLocalizedString(R.string.appointment_notification_title)
            val message = getLocalizedString(R.string.appointment_notification_message)
            val builder = Notification.Builder(AvaCarApp.getInstance())
            builder.setAutoCancel(true)
            builder.setContentTitle(title)
            builder.setContentText(message)
            builder.setSmallIcon(R.drawable.icon_service_partner_notify)
            builder.setStyle(Notification.BigTextStyle().bigText(message))
            val intent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity())
            intent.putExtra("SCROLL_HOMESCREEN_TO_CARDID", R.id.container_news)
            builder.setContentIntent(createPendingIntent(intent))

            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                builder.setChannelId(channelId)
            }

            postNotification((5000 + profileId).toInt(), builder.build())
        }
    }

    /**
     * Cancels the last challenge notification.
     */
    fun cancelChallengeNotification(challenge: Challenge) {
        // Rebuilds the id used by the completed and near-checkpoint notifications. Adding before
        // toInt gives the same number as their toInt-then-add for ids within Int range.
        cancelNotificationById((challenge.id + 100).toInt())
    }

    /**
     * dialog_type 2 tells this tap apart from the update notification's 1.
     */
    fun showMappingTableSuccessNotification() {
        val title =
            getLocalizedString(R.string.mapping_table_update_info_title)

        val builder = createBigTextBuilder(
            title,
            R.drawable.ic_mapping_table,
            getLocalizedString(R.string.mapping_table_update_success_text)
        )

        builder.setContentIntent(createPopupIntent(2))

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        postNotification(NotificationType.NEW_MAPPINGTABLE_VERSION.ordinal, builder.build())
    }

    /**
     * Cancels the service partner notification.
     */
    fun cancelServicePartnerNotification() {
        // Must match the id posted in showNoServicePartnerNotification: ordinal 12 + 5500 = 5512.
        NotificationHelper.cancelNotification(NotificationType.INVALID_SERVICE_PARTNER.ordinal + 5500)
    }

    /**
     * Cancels notification of given notification type.
     */
    fun cancelNotificationOfType(notificationType: NotificationType) {
        NotificationHelper.cancelNotification(notificationType.ordinal)
    }

    /**
     * Cancels notification with given id.
     */
    fun cancelNotificationById(notificationId: Int) {
        NotificationHelper.cancelNotification(notificationId)
    }

    /**
     * Schedules the general inspection notifications of all vehicles for 20:00.
     */
    fun scheduleGeneralInspectionNotifications() {
        // Every stored vehicle whose flag is set gets its own alarm, not just the current vehicle.
        // A tap opens the home activity with the vehicle's VIN, and the PendingIntent request code
        // is the vehicle's hashCode.
        for (vc in AvaCarDatabase.getInstance().notificationDao.findAll()) {
            if (VehicleNotificationFlags.isEnabled(vc)) {

                val checked = vc.checkDate
                val vin = vc.vin
                val name = vc.getDisplayName()
                val finalDate = DateUtils.formatMonthYearLocalized(checked)
                // The message is filled with the vehicle's display name and its check date,
                // formatted as a localized month and year.
                val notificationmsg = String.format(getLocalizedString(R.string.notification_general_inspection_text), name, finalDate)
                Warning().apply {
                    this.name = "GENERAL_INSPECTION_WARNING_NAME"
                }
                val intent = Intent(AvaCarApp.getInstance().applicationContext, ServiceClassProvider.getHomeActivity())
                intent.putExtra("XTRA_VEHICLE_VIN", vin)
                val b = Notification.Builder(AvaCarApp.getInstance())
                b.setAutoCancel(true)
                b.setContentTitle(getLocalizedString(R.string.check_time))
                b.setContentText(notificationmsg)
                b.setSmallIcon(R.drawable.icon_service_partner_notify)
                b.setContentIntent(createStackedPendingIntent(intent, vc.hashCode()))
                b.setStyle(Notification.BigTextStyle().bigText(notificationmsg))

                if (VERSION.SDK_INT >= VERSION_CODES.O) {
                    b.setChannelId(channelId)
                }

                // The notification id and the alarm request code are both 7000 plus the vehicle
                // id, e.g. vehicle 3 uses 7003. A later call for the same vehicle reuses that
                // number.
                val notificationId = (7000 + vc.id).toInt()

                // The alarm time is today's date at 20:00:00 in the default time zone, with
                // milliseconds left as they were. A time already past is passed on unchanged to
                // NotificationReceiver.
                val cal = GregorianCalendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = 20 // For 8:00 PM or 20:00
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                val r = Runnable {
                    postScheduledNotification(notificationId, b, vc)
                }
                val pi = NotificationReceiver.scheduleCustomAlarm(
                    AvaCarApp.getInstance(),
                    cal.timeInMillis,
                    r,
                    notificationId.toLong()
                )
                // Only non-null PendingIntents are kept; for a null return there is nothing for
                // onVehicleChanged to cancel.
                if (pi != null) {
                    scheduledIntents.add(pi)
                }
            }
        }
    }

    /**
     * Posts a scheduled notification and resets the notification flag of the vehicle.
     */
    private fun postScheduledNotification(notificationId: Int, b: Notification.Builder, vc: Vehicle) {
        // Clearing the flag after posting makes each vehicle fire once. Later scheduling rounds
        // skip it until its flag is set again.
        postNotification(notificationId, b.build())
        VehicleNotificationFlags.saveFlag(vc, false)
    }

    private fun runSync() {
        ChallengeRepository.scheduleUnlockNotifications()
    }

    /**
     * Shows a notification about start of a challenge of the current vehicle.
     *
     * @param challengeId the ID of the relevant challenge
     * @param notificationIdentifier identifier for the notification type
     */
    private fun showChallengeNotification(
            challengeId: Int,
            notificationIdentifier: String,
            messageKey: Int,
            notificationId: NotificationType,
            idTransmitKey: String
    ) {
        // Stores the current time under the type's key when challengeId is 1, otherwise 0. The
        // notification id is the type's ordinal, and idTransmitKey is added as a true boolean
        // extra beside START_CHALLENGES_MASK. Unlock scheduling runs again after posting.
        PreferenceStore.setLong(
            notificationIdentifier,
            if (challengeId == 1) System.currentTimeMillis() else 0L
        )

        val title =
            getLocalizedString(R.string.app_name)
        val message = getLocalizedString(messageKey)
        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setSmallIcon(R.drawable.icon_challenges_open)
        builder.setLargeIcon(largeIcon)
        builder.setStyle(Notification.BigTextStyle().bigText(message))
        val intent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity())
        intent.putExtra("START_CHALLENGES_MASK", true)
        intent.putExtra(idTransmitKey, true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        builder.setContentIntent(createPendingIntent(intent))

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        postNotification(notificationId.ordinal, builder.build())
        ChallengeRepository.scheduleUnlockNotifications()
    }

    /**
     * Shows a notification about AdBlue failure.
     */
    private fun showAdBlueNotification(level: Int) {
        var title = getLocalizedString(R.string.ad_blue_level_low)
        var text = getLocalizedString(R.string.ad_blue_refill_shortly)
        val icon: Int

        // Level 2 selects the empty/immediate texts and icon. Any other value, including 1, keeps
        // the low-level defaults.
        if (level == 2) {
            title = getLocalizedString(R.string.ad_blue_empty_warning)
            text = getLocalizedString(R.string.ad_blue_refill_immediately)
            icon = R.drawable.myvw_adblue_now
        } else {
            icon = R.drawable.myvw_adblue_future
        }

        showNotificationIfEnabled(
            title,
            icon,
            NotificationType.AD_BLUE_WARNING,
            text
        )
    }

    /**
     * Show pro value notification.
     */
    fun showProValueNotification() {
        // Only the legacy UI gets this notification; with the redesign flag the call does nothing.
        if (!Feature.REDESIGN.checkConditions()) {
            val homeIntent = Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity())
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            homeIntent.putExtra("START_OPEN_PRO_VALUE_TUTORIAL_DIALOG", true)
            showNotification(
                    getLocalizedString(R.string.we_park_init_notification_title),
                    R.drawable.apptutorial_expertvalues_overview_grid,
                    NotificationType.PRO_VALUE_NEW,
                    createPendingIntent(homeIntent),
                    getLocalizedString(R.string.provalues_unlock_notification)
            )
        }
    }

    /**
     * Shows a notification with message that a refueling event was detected.
     */
    fun showRefuelNotification(fuelingEvent: Long) {
        val context = AvaCarApp.getInstance().applicationContext
        val title = getLocalizedString(R.string.notification_refuel_detected)
        var message = getLocalizedString(R.string.notification_refuel_detected_text)
        var addFuelBtnLabel = getLocalizedString(R.string.notification_refuel_cost_input)

        // isCurrentVehicleReady swaps in a different message and button label.
        if(ActiveVehicleManager.isCurrentVehicleReady()) {
            // Specific eGolf messages
            message = getLocalizedString(R.string.egolf_notification_refuel_detected_text)
            addFuelBtnLabel = getLocalizedString(R.string.egolf_notification_refuel_cost_input)
        }

        // PRIORITY_MAX only affects devices below Android 8. From 8 on, the channel's default
        // importance governs.
        val notification = NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_wn_fuel_notify)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            notification.setChannelId(channelId)
        }

        val homeIntent: PendingIntent

        // With the redesign flag, the tap and the add-fuel action share one deep-link
        // PendingIntent into the enter-fuel destination, carrying the stop id.
        if (Feature.REDESIGN.checkConditions()) {
            val args = EnterFuelArgs.Builder()
                .setRefuelingStopId(fuelingEvent)
                .build()

            val applicationContext = context.applicationContext

            // Main intent (tapping the notification)
            homeIntent = NavDeepLinkBuilder(applicationContext)
                .setGraph(R.navigation.main_nav_graph)
                .setDestination(R.id.services_nav_refuel_enter_fuel)
                .setArguments(args.toBundle())
                .setComponentName(MainActivity::class.java)
                .createPendingIntent()

            // Specific extra action for adding fuel
            val action = NotificationCompat.Action.Builder(
                R.drawable.transparent_marker,
                addFuelBtnLabel,
                homeIntent
            ).build()

            notification.addAction(action)
        } else {
            // Legacy path: a tap opens the home activity in edit mode for the detected stop, while
            // the action button opens EnterFuelActivity directly.
            val context = AvaCarApp.getInstance().applicationContext
            val homeActivity = ServiceClassProvider.getHomeActivity()
            homeIntent = Intent(context, homeActivity).let { intent ->
                intent.putExtra("OPENED_NOTI_FOR_REFUELSTOP_WITH_ID", fuelingEvent)
                intent.putExtra("IS_REFUELINGSTOP_DETECTED", true)
                intent.putExtra("REFUEL_STATION_IS_EDIT_MODE", true)
                intent.putExtra("REFUEL_STOP_NEWLY_CREATED", true)
                createPendingIntent(intent)
            }

            // Separated intent for opening the enter fuel screen
            val enterFuelIntent = Intent(context, EnterFuelActivity::class.java)
            enterFuelIntent.putExtra("KEY_REFUELING_STOP_ID", fuelingEvent)
            // The request code is the event id truncated to Int, so each refuel event gets its own
            // action PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same event
            // is shown again.
            val pendingIntent = PendingIntent.getActivity(
                context,
                fuelingEvent.toInt(),
                enterFuelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Specific extra action for adding fuel
            val action = NotificationCompat.Action.Builder(
                R.drawable.transparent_marker,
                addFuelBtnLabel,
                pendingIntent
            ).build()

            notification.addAction(action)
        }

        // The notification id below is 1000 plus the event id, e.g. event 17 gives 1017, so
        // separate events stack while a repeat of one event replaces itself.
        notification.setContentIntent(homeIntent)

        // postNotification queues the notification while the app is in background
        postNotification((1000 + fuelingEvent).toInt(), notification.build())
    }

    /**
     * Cancels notifications with message of fuel.
     */
    fun cancelFuelNotifications() {
        // Clears both fuel ordinals, 0 and 1.
        NotificationHelper.cancelNotification(NotificationType.FUEL_LOW.ordinal)
        NotificationHelper.cancelNotification(NotificationType.FUEL_VERY_LOW.ordinal)
    }

    override fun onTripStarted(trip: Trip) {}

    override fun onTripUpdated(trip: Trip) {}

    override fun onStateChanged(status: TingelTourManager.TingelTourState) {}

    /**
     * Finishing or pausing a trip removes the banner. Starting a trip does nothing; the banner
     * first appears on a smooth-drive update.
     */
    override fun onTripFinished(trip: Trip) {
        cancelTripNotification()
    }

    /**
     * Each smooth-drive update rebuilds the trip banner with the current length and replaces the
     * previous one under the shared trip id.
     */
    override fun onSmoothDriveUpdate(trip: Trip, smoothDriveMeasurement: SmoothDriveMeasurement) {
        showTripNotification(trip)
    }

    override fun onParkingSaved(trip: Trip, parking: Parking) {}

    override fun onTripPaused(trip: Trip) {
        cancelTripNotification()
    }

    override fun onTripSaved(trip: Trip) {}

    override fun onProgressCount(frames: Int) {
        // Not required at this time
    }

    /**
     * Connecting states show the disconnected icon and the fully connected state shows the
     * connected icon. Failure and not-started states remove the banner; any other state leaves it
     * unchanged. These events arrive only on Android 8+, see registerForNotifications.
     */
    override fun onConnectionStateChanged(currentCarConnectionState: ConnectionState) {
        when (currentCarConnectionState) {
            ConnectionState.BLUETOOTH_CONNECTION_STARTED,
            ConnectionState.BLUETOOTH_OK_DONGLE_STARTET ->
                showConnectionNotification(R.string.status_connecting, false)

            ConnectionState.BLUETOOTH_OK_DONGLE_OK ->
                showConnectionNotification(R.string.status_connected, true)

            ConnectionState.AUTHORIZATION_FAILURE,
            ConnectionState.VIN_FAILURE,
            ConnectionState.NOT_STARTED -> cancelTripNotification()

            else -> {}
        }
    }

    /**
     * Shows notification with a state of vehicle connection.
     *
     * @param contentTextId id of string to be shown as notification text.
     */
    fun showConnectionNotification(contentTextId: Int, connected: Boolean) {
        // Posts straight to NotificationHelper under the trip id, bypassing the background queue,
        // and records the result in lastNotification. Unlike the trip banner it is auto-cancel and
        // not ongoing.
        val b = if (VERSION.SDK_INT >= VERSION_CODES.O) {
            Notification.Builder(AvaCarApp.getInstance(), getForegroundChannelId())
        } else {
            Notification.Builder(AvaCarApp.getInstance())
        }

        b.setContentTitle(getLocalizedString(R.string.app_name))
        b.setContentText(getLocalizedString(contentTextId))
        b.setStyle(Notification.BigTextStyle().bigText(getLocalizedString(contentTextId)))
        b.setLargeIcon(largeIcon)
        b.setSmallIcon(if (connected) R.drawable.menu_connected else R.drawable.menu_disconnected)
        b.setAutoCancel(true)
        b.setVisibility(Notification.VISIBILITY_PUBLIC)

        val resultPendingIntent = createStackedPendingIntent(null, 0)

        b.setContentIntent(resultPendingIntent)
        lastNotification = b.build()

        NotificationHelper.showNotification(TRIP_NOTIFICATION_ID, lastNotification!!)
    }

    /**
     * Shows a trip notification with the length of the current trip.
     */
    private fun showTripNotification(trip: Trip) {
        // Distance is rounded half-even to one decimal by UnitFormatter. The foreground channel is
        // attached further down on Android 8+.
        val b = Notification.Builder(AvaCarApp.getInstance())
        b.setContentTitle(trip.title)
        b.setContentText(getLocalizedString(R.string.distance_desc) + ": " + UnitFormatter.formatHalfEven(trip.tripLength, 1))
        b.setLargeIcon(largeIcon)
        b.setSmallIcon(R.drawable.menu_trips)
        b.setVisibility(Notification.VISIBILITY_PUBLIC)
        b.setOngoing(true)

        // This intent will be triggered, when the notification in the notification bar is tapped.
        val resultPendingIntent = createStackedPendingIntent(null, 0)

        b.setContentIntent(resultPendingIntent)
        b.setStyle(Notification.BigTextStyle().bigText(getLocalizedString(R.string.distance_desc) + ": " + UnitFormatter.formatHalfEven(trip.tripLength, 1)))

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            b.setChannelId(getForegroundChannelId())
        }

        lastNotification = b.build()
        NotificationHelper.showNotification(TRIP_NOTIFICATION_ID, lastNotification!!)
    }

    /**
     * Gets the last trip or connection notification.
     */
    fun getCurrentTripNotification(): Notification? {
        // Null before the first banner is built. After a cancel it still returns the last one
        // built.
        return lastNotification
    }

    override fun onVehicleSelected(vc: Vehicle) {
        return
    }

    /**
     * A vehicle update flushes the background queue.
     */
    override fun onVehicleUpdated(vc: Vehicle) {
        flushPendingNotifications()
    }

    override fun onVehicleRemoved(vehicle: Vehicle) {}

    /**
     * A vehicle change shows the PDU fingerprint prompt when DataObjectConverter is enabled. It
     * also cancels every stored inspection alarm, both the PendingIntent and the alarm registered
     * for it.
     */
    override fun onVehicleChanged(vc: Vehicle) {
        if (DataObjectConverter.isEnabled()) {
            val context = AvaCarApp.getInstance()
            showPduFingerprintNotification(context)
        }

        for (pi in scheduledIntents) {
            pi.cancel()
            NotificationReceiver.cancelAlarm(pi, AvaCarApp.getInstance())
        }
    }

    /**
     * Critical shows level 2. Otherwise the vehicle's first-warning flag decides: off cancels, on
     * shows level 1. A stage-2 event can therefore step the banner down.
     */
    override fun onWarningStage2(vc: Vehicle, isCritical: Boolean) {
        if (isCritical) {
            showAdBlueNotification(2)
        } else if (!vc.isAdBlueWarnOne) {
            cancelAdBlueWarning()
        } else {
            showAdBlueNotification(1)
        }
    }

    /**
     * Level 1 when the vehicle is visible, otherwise removed. Both levels share the
     * AD_BLUE_WARNING id, so they replace each other.
     */
    override fun onWarningStage1(vc: Vehicle, isVehicleVisible: Boolean) {
        if (isVehicleVisible) {
            showAdBlueNotification(1)
        } else {
            cancelAdBlueWarning()
        }
    }

    /**
     * Warning-light updates report to DataObjectConverter without an error code, and PDU errors
     * report with their code; the lights themselves are not shown here.
     */
    override fun onWarningLights(vin: String, availableWarningLights: List<WarningLight>) {
        DataObjectConverter.notifyPdu(AvaCarApp.getInstance(), null)
    }

    override fun onPduError(vin: String, errorCode: String) {
        DataObjectConverter.notifyPdu(AvaCarApp.getInstance(), errorCode)
    }

    override fun onSubtitleChanged(vin: String) {}

    /**
     * Any loaded item list, empty or not, leads to the pro-value notification.
     */
    override fun onItemsLoaded(items: List<ProValue>) {
        showProValueNotification()
    }

    /**
     * Each vehicle refresh schedules the inspection alarms again for every flagged vehicle.
     */
    override fun onVehicleRefresh() {
        scheduleGeneralInspectionNotifications()
    }

    /**
     * A title change also flushes the background queue.
     */
    override fun onTitleChanged(vin: String) {
        flushPendingNotifications()
    }

    /**
     * Updates the back-up progress notification.
     *
     * @param count the new progress count, max value is 100
     */
    fun reshowProgressNotification(notificationId: Int, count: Int) {
        // Rebuilds first so progressNotification holds the new count, then posts it under the
        // caller's id. An ArrayIndexOutOfBoundsException while posting is logged and swallowed.
        buildBackupProgressNotification(count)
        try {
            NotificationHelper.showNotification(notificationId, progressNotification!!)
        } catch (e: ArrayIndexOutOfBoundsException) {
            VwcLogger.logThrowable(e)
        }
    }

    /**
     * Starts back up foreground.
     *
     * @param percentage the progress of the back up
     */
    fun startBackupForeground(percentage: Int) {
        // Does nothing unless the job service instance exists. Otherwise the service runs in the
        // foreground under id 1111 with the backup banner.
        if (BackUpAndRestoreJobService.getInstance() != null) {
            val notification = buildBackupProgressNotification(percentage)
            BackUpAndRestoreJobService.getInstance().startForeground(backnotId, notification)
        }
    }

    /**
     * Stops the back up notification.
     *
     * @param notificationId id of the back up notification
     */
    fun stopBackupNotification(notificationId: Int) {
        // Acts only after a progress notification was built. stopForeground(true) removes the
        // service's own banner, and the explicit cancel covers the id passed in. Resetting the
        // field turns a second call into a no-op.
        if (progressNotification != null) {
            if (BackUpAndRestoreJobService.getInstance() != null) {
                BackUpAndRestoreJobService.getInstance().stopForeground(true)
            }
            NotificationHelper.cancelNotification(notificationId)
            progressNotification = null
        }
    }

    /**
     * Shows the notification for too long bluetooth connectivity loss when during trip connected (trip could not be recorded partly or at all).
     */
    fun showBluetoothLostNotification() {
        // Posted directly under ordinal 23, bypassing the background queue, and not auto-cancel.
        val b = Notification.Builder(AvaCarApp.getInstance())
        b.setContentTitle(getLocalizedString(R.string.no_bluetooth))
        b.setContentText(getLocalizedString(R.string.trip_not_fully_recorded))
        val bigTextStyle = Notification.BigTextStyle()
        bigTextStyle.bigText(getLocalizedString(R.string.trip_not_fully_recorded))
        b.setStyle(bigTextStyle)
        b.setLargeIcon(largeIcon)
        b.setSmallIcon(R.drawable.newdataplug_linking_bluetooth)
        b.setVisibility(Notification.VISIBILITY_PUBLIC)

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            b.setChannelId(channelId)
        }

        // This intent will be triggered, when the notification in the notification bar is tapped.
        val resultPendingIntent = createStackedPendingIntent(null, 0)

        b.setContentIntent(resultPendingIntent)
        NotificationHelper.showNotification(NotificationType.BT_TURNED_OFF_WHILE_TRIP.ordinal, b.build())
    }

    /**
     * Shows a notification about a missing valid service partner.
     */
    fun showNoServicePartnerNotification(vc: Long) {
        // The text depends on the current vehicle's automatic oil service lead setting, not on the
        // vehicle id passed in.
        val builder = createBigTextBuilder(
            getLocalizedString(R.string.app_name),
            R.drawable.faq_servicepartner,
            if (ActiveVehicleManager.ensureCurrentVehicle().isAutomaticServiceLeadOil)
                getLocalizedString(R.string.no_valid_service_partner_asl_activated)
            else
                getLocalizedString(R.string.no_valid_service_partner)
        )
        val appContext = AvaCarApp.getInstance()
        val homeIntent = Intent(appContext, ServiceClassProvider.getHomeActivity())
        homeIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // On the legacy path a negative id leaves out the vehicle-switch extra. The redesign path
        // passes the value unchanged.
        if (vc >= 0) {
            homeIntent.putExtra("SWITCH_TO_VEHICLE_PROFILE", vc)
        }

        val pendingIntent: PendingIntent

        if (Feature.REDESIGN.checkConditions()) {
            val argsBuilder = PopupArgs.Builder()
            argsBuilder.setVehicleId(vc)

            val applicationContext = AvaCarApp.getInstance().applicationContext
            pendingIntent = NavDeepLinkBuilder(applicationContext)
                .setArguments(argsBuilder.build().toBundle())
                .setGraph(R.navigation.main_nav_graph)
                .setComponentName(MainActivity::class.java)
                .setDestination(R.id.main_homescreen)
                .createPendingIntent()
        } else {
            pendingIntent = createPendingIntent(homeIntent)
        }

        builder.setContentIntent(pendingIntent)

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }

        // Id 5512 (ordinal 12 + 5500), which cancelServicePartnerNotification computes the same
        // way.
        postNotification(NotificationType.INVALID_SERVICE_PARTNER.ordinal + 5500, builder.build())
    }

    /**
     * Start listening for events.
     */
    fun registerForNotifications() {
        // Must be called for trip, smooth-drive, zero-speed, state, profile, PDU and item events
        // to reach this object. Nothing here guards against repeated calls.
        SmoothDriveRecognizer.addSmoothDriveListener(this)
        TripTracker.addListener(this)
        VehicleDataHub.instance.addZeroSpeedListener(this)
        VehicleStateMonitor.getInstance().addStateListener(this)
        ActiveVehicleManager.addProfileListener(this)
        PduManager.addPduListener(this)

        // Below Android 8 no CarConnectionManager status listener is added, so
        // onConnectionStateChanged is not fed from there.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            CarConnectionManager.addStatusListener(this)
        }

        ProValueManager.getSharedInstance().addListener(this)
    }

    /**
     * Creates the PendingIntent to show either the success or error popup.
     */
    private fun createPopupIntent(dialogType: Int) =
        createPendingIntent(Intent(AvaCarApp.getInstance(), ServiceClassProvider.getHomeActivity()).apply {
            // Callers pass 1 for the mapping-table update banner and 2 for the success banner.
            putExtra("dialog_type", dialogType)
        })

    /**
     * Creates a notification builder with BigTextStyle. All Strings of messageLines will be appended in the given order.
     *
     * @param title the title text of the notification
     * @param iconResourceId the id of the R.drawable.* resource for the small icon of the notification
     * @param messageLines multiple lines of text to show in the notification
     */
    private fun createBigTextBuilder(
        title: String,
        iconResourceId: Int,
        vararg messageLines: String
    ): Notification.Builder {
        // The collapsed text is the whole joined message including the trailing newline, and with
        // no lines it is empty. The small icon is an Icon object, tinted white when
        // supportsBackgroundSync is true, and the channel is attached on Android 8+.
        val builder = Notification.Builder(AvaCarApp.getInstance())
        builder.setContentTitle(title)
        val bigTextStyle = Notification.BigTextStyle()
        val messageLinesFull = StringBuilder()

        for (line in messageLines) {
            messageLinesFull.append(line)
            messageLinesFull.append("\n")
        }

        val messageFull = messageLinesFull.toString()
        bigTextStyle.bigText(messageFull)
        builder.setStyle(bigTextStyle)
        builder.setContentText(messageFull)

        if (iconResourceId != -1) {
            val icon = Icon.createWithResource(
                AvaCarApp.getInstance().applicationContext,
                iconResourceId
            )
            if (AvaCarApp.supportsBackgroundSync()) {
                icon.setTint(
                    ContextCompat.getColor(
                        AvaCarApp.getInstance().applicationContext,
                        R.color.white
                    )
                )
            }
            builder.setSmallIcon(icon)
        }

        builder.setLargeIcon(largeIcon)
        builder.setAutoCancel(true)
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }
        return builder
    }

    /**
     * Creates the channel for oreo and above.
     */
    private fun ensureChannel(channel: String) {
        // The channel id and its visible name are the same string. An existing channel is left
        // untouched, so default importance, blue light, public lock-screen visibility and no sound
        // apply only when it is first created. Android also does not let an app change importance
        // or sound later.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            val existingChannel = NotificationHelper.getChannel(channel)
            // Only create the channel if it does not exist yet
            if (existingChannel == null) {
                VwcLogger.debug("Notifications", "Creating Channel$channel")
                val name: CharSequence = channel
                val importance = NotificationManager.IMPORTANCE_DEFAULT

                val mChannel = NotificationChannel(channel, name, importance)
                mChannel.lightColor = Color.BLUE
                mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mChannel.setSound(null, null)

                NotificationHelper.createChannel(mChannel)
            }
        }
    }

    /**
     * Name of the app specific channel; creates the channel if necessary.
     */
    private val channelId: String
        get() {
            // Every read checks the channel again, so a channel that has been removed is recreated
            // before the next post.
            val channel = channelName
            ensureChannel(channel)
            return channel
        }

    /**
     * Channel name for foreground (trip) notifications.
     *
     * @return name of the Notification channel
     */
    private fun buildForegroundChannelName(): String {
        // Used by init; getForegroundChannelId builds the same string on its own.
        return AvaCarApp.getInstance().getString(R.string.app_name) + "_foreground"
    }

    /**
     * Creates and ensures a channel for foreground connection of oreo and above.
     */
    fun getForegroundChannelId(): String {
        // Reads app_name on every call, unlike channelName, which is fixed at initialisation. A
        // name "X" gives the id "X_foreground".
        val channel = AvaCarApp.getInstance().getString(R.string.app_name) + "_foreground"
        ensureChannel(channel)
        return channel
    }

    private fun createPendingIntent(intent: Intent): PendingIntent {
        // Request code 0 for all these callers. Each PendingIntent is still distinct because
        // createStackedPendingIntent sets a new action every time.
        return createStackedPendingIntent(intent, 0)
    }

    /**
     * Navigation
     */
    private fun createNavigationIntent(context: Context, args: PopupArgs): PendingIntent {
        // Every popup-style redesign tap lands on the home-screen destination of the main graph in
        // MainActivity, with the PopupArgs bundle as arguments.
        val builder = NavDeepLinkBuilder(context)
            .setGraph(R.navigation.main_nav_graph)
            .setComponentName(MainActivity::class.java)

        return builder.setDestination(R.id.main_homescreen)
            .setArguments(args.toBundle())
            .createPendingIntent()
    }

    /**
     * Used to generate a pending intent which triggers when a notification is pressed.
     */
    private fun createStackedPendingIntent(intent: Intent?, requestCode: Int): PendingIntent {
        // A null intent means the home activity. An intent passed in is modified in place: its
        // action is overwritten.
        val context = AvaCarApp.getInstance()
        // Creates an explicit intent for an Activity in your app
        val backIntent = intent ?: Intent(context, ServiceClassProvider.getHomeActivity())

        // Unique action so that a distinct pending intent is created every time
        backIntent.action = System.currentTimeMillis().toString()

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        val stackBuilder = TaskStackBuilder.create(context)

        //pressing back on backIntent returns to homescreen
        stackBuilder.addNextIntent(Intent(context, ServiceClassProvider.getHomeActivity()))
        // The back stack is the home activity, then the target, so pressing back from the target
        // returns home. With a null intent the home activity appears twice.
        stackBuilder.addNextIntent(backIntent)

        // FLAG_IMMUTABLE stops the system from filling in the intent. FLAG_UPDATE_CURRENT only
        // matters when a matching PendingIntent already exists.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return stackBuilder.getPendingIntent(requestCode, flags)
    }

    /**
     * Gets localized string
     */
    private fun getLocalizedString(resId: Int): String {
        // Uses the language chosen in the app rather than the device locale, so texts follow the
        // app's own language setting.
        val language = AvaCarApp.getChosenLanguage()
        return AccessibilityHelper.getTranslation(resId, AvaCarApp.getInstance(), language)
    }
}

/*
 * Schedules AlarmManager broadcasts for tire change, oil service, inspection and appointment
 * reminders, plus custom Runnables kept in memory, and handles those broadcasts when they return
 * to this receiver. The public schedule entry points go through scheduleAction, which picks a
 * compute function to derive an epoch-millisecond trigger time (or -1 for none) and passes it to
 * scheduleActionAlarm. That method cancels the earlier alarm for the same action, then either runs
 * the action at once if the time has passed or registers an exact wake-up alarm. When an alarm
 * fires, onReceive reads the id extra and hands the action and id to handleAction. All scheduling
 * state lives in the companion's static fields, so it is shared across the process and is lost
 * when the process ends.
 */
package de.daldazo.avacar.data_processing

import app.core.AlertHelper
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.ActiveVehicleManager
import de.daldazo.avacar.connectivity.ServiceReminders
import app.core.DateUtils
import app.core.VwcLogger
import app.core.ServicePartnerDao
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import de.daldazo.vwconnect.R
import java.util.Date
import java.util.HashMap

/**
 * BroadcastReceiver for alarm intents and notifications
 *
 */
class NotificationReceiver : BroadcastReceiver() {

    /**
     * {@inheritDoc}
     */
    override fun onReceive(context: Context?, intent: Intent) {
        VwcLogger.debug(TAG, "onReceive")

        // Custom alarms store their key under "custom_id" (see setCustomAlarm), while the other
        // actions use "vehicle_id". A missing extra falls back to -1, which is also the id
        // scheduleTireChange passes.
        val vehicleIdName =
            if (intent.action == "action.vwconnect.custom_notification") "custom_id" else "vehicle_id"

        // Runs on the thread that delivers the broadcast. handleAction decides which work moves to
        // a new thread.
        handleAction(intent.action, intent.getLongExtra(vehicleIdName, -1))
    }

    /**
     * Owns the alarm scheduling state.
     */
    companion object AlarmScheduler {
        val TAG = NotificationReceiver::class.java.simpleName

        // Alarm Manager
        private var alarmManager: AlarmManager? = null

        // Alarm intents
        private var tireChangeIntent: PendingIntent? = null
        /**
         * Together with tireChangeIntent, these hold the PendingIntent last returned for each
         * fixed action, so a reschedule can cancel the previous alarm. Null means no alarm was
         * registered, or the last computed time was -1 or already past.
         */
        private var oilServiceIntent: PendingIntent? = null
        private var inspectionIntent: PendingIntent? = null
        private var sadReminderIntent: PendingIntent? = null
        /**
         * Runnables waiting for custom alarms, keyed by the id that also serves as their request
         * code. The map is created lazily in setCustomAlarm, and an entry is removed once its
         * broadcast is handled. It is held only in memory, so a broadcast arriving in a fresh
         * process finds the map null and nothing runs.
         */
        private var customActions: MutableMap<Long, Runnable>? = null

        private fun computeServiceDistance(): Long {
            val currentTire = AvaCarDatabase.getInstance().carDao.getCurrent()
            // Returns timeUntilChange of the current carDao entry only when a tire change date is
            // recorded (non-zero) and reminderForPush is non-negative. Any other case yields -1,
            // which scheduleActionAlarm treats as "no alarm".
            return if (currentTire != null && currentTire.tireChangeDate != 0L && currentTire.reminderForPush >= 0) {
                currentTire.timeUntilChange
            } else -1

        }

        private fun saveServiceSetting(id: Long) {
            val vehicle = AvaCarDatabase.getInstance().notificationDao.findById(id)
            // Passes the looked-up entry, possibly null, to the lead manager under the "Service"
            // key. handleAction calls this on a worker thread when the inspection alarm fires.
            AutomaticServiceLeadManager.tryScheduleLead("Service", vehicle)
        }

        private fun saveOilServiceSetting(id: Long) {
            val vehicle = AvaCarDatabase.getInstance().notificationDao.findById(id)
            // Does the same as saveServiceSetting but with the "OilService" key, and is reached
            // from the oil service alarm.
            AutomaticServiceLeadManager.tryScheduleLead("OilService", vehicle)
        }

        private fun computeOilServiceTime(id: Long): Long {
            val vehicle = AvaCarDatabase.getInstance().notificationDao.findById(id)
            // A missing entry or a missing value means no alarm (-1).
            val remainingDays = vehicle?.oilChangeRemaining ?: return -1

            // Integer.MIN_VALUE, widened to Double, marks an unknown remaining value. Days are
            // truncated toward zero before conversion, so 3.7 days becomes 3 * 86,400,000 =
            // 259,200,000 ms after now.
            return if (remainingDays != Integer.MIN_VALUE.toDouble()) {
                System.currentTimeMillis() + remainingDays.toLong() * 24 * 60 * 60 * 1000
            } else {
                -1L
            }
        }

        private fun computeInspectionTime(id: Long): Long {
            val vehicle = AvaCarDatabase.getInstance().notificationDao.findById(id)
            val remainingDays = vehicle?.remainingServiceTime ?: return -1

            // Uses the same conversion as computeOilServiceTime on whole days. A negative value
            // such as -2 gives a past time, which scheduleActionAlarm answers by running the
            // action immediately.
            return if (remainingDays != Integer.MIN_VALUE) {
                System.currentTimeMillis() + remainingDays.toLong() * 24 * 60 * 60 * 1000
            } else {
                -1L
            }
        }

        private fun computeSadReminderDelay(id: Long): Long {
            // Schedule alarm for "delay after remind SA"
            val appointment = AvaCarDatabase.getInstance().profileDao.getAppointmentById(id)
            // Without an appointment, or with a null or empty reminder offset, the result is -1
            // and no alarm is set.
            if (appointment != null) {
                val offset = appointment.reminder
                if (offset != null && offset.isNotEmpty()) {
                    val  remindEnable = appointment.appointmentTimestamp
                    // The alarm fires offset milliseconds before the appointment, e.g.
                    // appointmentTimestamp 10,000,000 with offset "3600000" -> 6,400,000. A non-numeric
                    // offset makes toLong() throw.
                    val alarmTimestamp = remindEnable - offset.toLong()
                    VwcLogger.debug(
                        TAG,
                        "AlarmTimestamp = " + remindEnable + " - " + offset + " = " + alarmTimestamp
                    )
                    return alarmTimestamp
                }
            }
            return -1
        }

        private fun checkTireChange() {
            // The check uses the currently active vehicle, not the id carried by the alarm.
            val preferences = ActiveVehicleManager.ensureCurrentVehicle()

            // The notification needs services activated, the tire notification setting on and a
            // passing mileage check. Evaluation short-circuits left to right, so the mileage check
            // runs only if the first two hold.
            if (preferences.isServicesActivated &&
                preferences.loadNotificationFlag("settings_notifications_tire") &&
                ServiceReminders.checkTireMileage()
            ) {
                AppNotificationManager.showTireNotification()
            }
        }

        /**
         * If required, removes old alarm from AlarmManager, then computes the trigger time and adds new alarm.
         */
        private fun scheduleAction(context: Context?, action: String, vehicleId: Long) {
            if(context == null){
                return
            }
            // Each case stores the returned PendingIntent in its field, so the next call for that
            // action can cancel it. Unknown actions do nothing, and the tire case ignores
            // vehicleId.
            when (action) {
                "action.vwconnect.tire_change" -> tireChangeIntent =
                    scheduleActionAlarm(context, "action.vwconnect.tire_change", computeServiceDistance(), vehicleId)
                "action.vwconnect.oil_service" -> oilServiceIntent =
                    scheduleActionAlarm(context, "action.vwconnect.oil_service", computeOilServiceTime(vehicleId), vehicleId)
                "action.vwconnect.inspection_service" -> inspectionIntent =
                    scheduleActionAlarm(context, "action.vwconnect.inspection_service", computeInspectionTime(vehicleId), vehicleId)
                "action.vwconnect.sad_reminder" -> {
                    sadReminderIntent =
                        scheduleActionAlarm(context, "action.vwconnect.sad_reminder", computeSadReminderDelay(vehicleId), vehicleId)
                    sadReminderIntent = null
                }
            }
        }

        /**
         * Execute action
         *
         * @param action The action to execute
         */
        private fun handleAction(action: String?, vehicleId: Long ) {
            if (action == null) {
                return
            }

            // The two service cases return an unstarted Thread, which is started at the end to
            // keep database work off the caller's thread. The other cases work inline and yield
            // null.
            val thread: Thread? = when (action) {
                "action.vwconnect.oil_service" -> {

                        Thread {
                            saveOilServiceSetting(vehicleId)
                        }

                }
                "action.vwconnect.inspection_service" -> {

                        Thread {
                            saveServiceSetting(vehicleId)
                        }
                }
                "action.vwconnect.tire_change" -> {
                    // Runs on the caller's thread, which is the main thread when reached through
                    // onReceive.
                    checkTireChange()
                    null
                }
                "action.vwconnect.custom_notification" -> {
                    VwcLogger.debug(TAG, "Custom Action triggered")
                    if (customActions == null) {
                        VwcLogger.debug(TAG, "Custom Map null")
                        // Reached when no custom alarm has been set since the process started.
                        return
                    }
                    val customAction = customActions!![vehicleId]
                    if (customAction != null) {
                        // The stored Runnable runs on its own new thread.
                        Thread(customAction).start()
                    } else {
                        VwcLogger.debug(TAG, "Custom Action null")
                    }
                    // Removing the entry even when its Runnable was null lets setCustomAlarm
                    // accept the same id again.
                    customActions?.remove(vehicleId)
                    null
                }
                "action.vwconnect.sad_reminder" -> {
                    // For this action the id is an appointment id looked up in profileDao.
                    val appointment =
                        AvaCarDatabase.getInstance().profileDao.getAppointmentById(vehicleId)
                    if (appointment != null) {
                        val preferences = ActiveVehicleManager.ensureCurrentVehicle()
                        val runningActivity = AvaCarApp.getInstance().runningActivity
                        VwcLogger.debug(TAG, "Activity: $runningActivity")
                        if (runningActivity == null) {
                            // No activity to show the dialog in: postpone the reminder and notify in the background instead
                            ServiceReminders.addServiceReminder(vehicleId)

                            // The background notification also needs the inspection notification
                            // setting of the active vehicle. The reminder entry added above is
                            // kept either way.
                            if (preferences.loadNotificationFlag("settings_notifications_inspection")) {
                                AppNotificationManager.showAppointmentNotification(
                                    vehicleId
                                )
                            }
                            return
                        }

                        val type = appointment.appointmentType
                        // Date and time are formatted separately from the same timestamp. They
                        // fill the message arguments in the order date, time, partner.
                        val datetime = DateUtils.formatDateCompactMillis(appointment.appointmentTimestamp)
                        val tim = DateUtils.formatTimeOfDay(appointment.appointmentTimestamp)

                        val srvPartner =
                            ServicePartnerDao.getInstance().findServicePartner(appointment.kvpsid)
                        // Falls back to the localized "unknown" text when no partner matches the
                        // appointment's kvpsid, or when the partner's model is null.
                        val servicename =
                            srvPartner?.model ?: AvaCarApp.getInstance().resources.getString(
                                R.string.unknown
                            )
                        val title = String.format(
                            AvaCarApp.getInstance().resources.getString(R.string.appointment_reminder_title),
                            type?.let {
                                AvaCarApp.getInstance().resources.getString(
                                    it.titleRes
                                )
                            }
                        )
                        val message = String.format(
                            AvaCarApp.getInstance().resources.getString(R.string.appointment_reminder_message),
                            datetime,
                            tim,
                            servicename
                        )

                        // The callback removes the stored service reminder for this appointment
                        // id.
                        AlertHelper.showCancelableDialog(
                            runningActivity, message, title,
                            { _, _ -> ServiceReminders.removeServiceReminder(vehicleId) }, false
                        )
                    }
                    null
                }
                else -> return
            }
            thread?.let {
                it.start()
            }
        }

        /**
         * Cancels the alarm of the given intent
         */
        fun cancelAlarm(intent: PendingIntent?, context: Context?) {
            // Cancel existing alarm
            if (alarmManager == null) {
                // The AlarmManager is fetched once from the first context passed in and reused by
                // every later call in this object.
                alarmManager = (context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            }
            alarmManager?.cancel(intent)
        }

        /**
         * General method to schedule an action alarm
         */
        fun scheduleActionAlarm(
            context: Context?,
            actionType: String,
            triggerTimestamp: Long,
            id: Long,
        ): PendingIntent? {

            if (alarmManager == null) {
                alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            }

            // The request code is the action string's hash, so each fixed action owns one alarm
            // slot. For appointment reminders the id is added so each appointment gets its own
            // slot, e.g. hash H and id 42 give H + 42.
            var intentCode = actionType.hashCode()

            // Fixed actions find their previous alarm in the stored fields. Appointment reminders
            // look theirs up in the system instead.
            val existingIntent: PendingIntent? = when(actionType){
                "action.vwconnect.oil_service" -> oilServiceIntent
                "action.vwconnect.inspection_service" -> inspectionIntent
                "action.vwconnect.tire_change" -> tireChangeIntent
                "action.vwconnect.sad_reminder" -> {
                    intentCode += id.toInt()
                    // FLAG_NO_CREATE returns an existing matching PendingIntent, or null, without
                    // creating one. Intent matching ignores extras, so this bare intent finds the
                    // one registered with the id extra.
                    if (context == null) null else PendingIntent.getBroadcast(
                        context,
                        intentCode,
                        Intent(context, NotificationReceiver::class.java).setAction(actionType),
                        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                    )
                }
                else -> return null
            }

            // Cancel existing alarm
            if (existingIntent != null) {
                alarmManager?.cancel(existingIntent)
            }

            VwcLogger.debug(TAG, "triggerTireAlarmIntent @ $triggerTimestamp")

            // -1 from a compute function means no alarm. Any previous alarm has already been
            // cancelled above.
            if (triggerTimestamp == -1L) {
                return null
            }

            // Passed Time
            if (triggerTimestamp < System.currentTimeMillis()) {
                // A past time runs the action right away instead of setting an alarm. For example,
                // an inspection that is 2 days overdue refreshes its lead immediately on a worker
                // thread.
                handleAction(actionType, id)
                return null
            }

            val intent = Intent(context, NotificationReceiver::class.java)
            intent.action = actionType
            // Every fixed action uses the "vehicle_id" extra that onReceive reads back.
            intent.putExtra("vehicle_id", id)
            val pintent = PendingIntent.getBroadcast(context, intentCode, intent, PendingIntent.FLAG_IMMUTABLE)
            // RTC_WAKEUP with setExact fires at the wall-clock time and wakes the device.
            alarmManager?.setExact(
                AlarmManager.RTC_WAKEUP,
                triggerTimestamp,
                pintent
            )
            return pintent
        }

        /**
         * Schedules the tire change alarm
         */
        @JvmStatic
        fun scheduleTireChange(context: Context?) {
            // The id -1 is unused for tire change, because its trigger time comes from the current
            // vehicle.
            scheduleAction(context, "action.vwconnect.tire_change", -1)
        }

        @JvmStatic
        fun scheduleSadReminder(context: Context?, vehicleId: Long) {
            // Here the id is an appointment id, used as the key for both the lookup and the
            // request code.
            scheduleAction(context, "action.vwconnect.sad_reminder", vehicleId)
        }

        /**
         * Schedules the oil service and inspection alarms for the given vehicle
         */
        @JvmStatic
        fun scheduleServiceAlarms(context: Context?, id: Long) {
            // Oil service and inspection are scheduled independently. Each cancels and replaces
            // only its own previous alarm.
            scheduleAction(context, "action.vwconnect.oil_service", id)
            scheduleAction(context, "action.vwconnect.inspection_service", id)
        }

        /**
         * Schedules a custom alarm that runs the given action
         */
        @JvmStatic
        fun scheduleCustomAlarm(
            context: Context?,
            timestamp: Long,
            customAction: Runnable,
            id: Long
        ): PendingIntent? {
            VwcLogger.debug(TAG, "Triggering alarm @" + Date(timestamp))
            // Past timestamps are dropped without running the Runnable, unlike fixed actions,
            // which run immediately.
            return if (timestamp < System.currentTimeMillis()) {
                null
            } else setCustomAlarm(context, timestamp, customAction, id)
        }

        /**
         * General method to schedule a custom alarm
         */
        fun setCustomAlarm(
            context: Context?,
            triggerTimestamp: Long,
            customAction: Runnable,
            id: Long
        ): PendingIntent? {
            if (context == null) {
                return null
            }
            try {
                VwcLogger.debug(TAG, "Triggering alarm @" + Date(triggerTimestamp))

                if (triggerTimestamp < System.currentTimeMillis()) {
                    return null
                }

                if (alarmManager == null) {
                    alarmManager =
                        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                }

                if (customActions == null) {
                    customActions = HashMap()
                }
                // An id that is already waiting keeps its first Runnable and alarm, and the new
                // request gets null.
                if (customActions?.containsKey(id) == true) {
                    return null
                }

                // Set new alarm
                val intent = Intent(context, NotificationReceiver::class.java)
                intent.action = "action.vwconnect.custom_notification"
                intent.putExtra("custom_id", id)
                // The request code is the id truncated to Int. FLAG_UPDATE_CURRENT refreshes the
                // custom_id extra of a matching PendingIntent.
                val pintent = PendingIntent.getBroadcast(
                    context,
                    id.toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // set is inexact, so the system may defer delivery, unlike the setExact used for
                // service alarms.
                alarmManager?.set(AlarmManager.RTC_WAKEUP, triggerTimestamp, pintent)
                // The Runnable is stored only after the alarm is registered, so an exception above
                // leaves the map unchanged.
                customActions?.put(id, customAction)
                return pintent
            } catch (e: Exception) {
                // Any exception is logged and the method returns null.
                VwcLogger.debug(TAG, "Custom alarm could not be set: " + e.message)
            }

            return null
        }
    }

}

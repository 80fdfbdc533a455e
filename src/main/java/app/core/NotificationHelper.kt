package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import de.daldazo.avacar.AvaCarApp

object NotificationHelper {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    /** Called on first install and update: initialises this object, which resolves the manager. */
    fun init() {}
    /**
     * Resolved once, on first access of this object, so the app instance must already exist by
     * then.
     */
    private val notificationManager = AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun cancelNotification(identifier: Int) {
        // Every call locks on this object, so manager calls from different threads never overlap.
        synchronized(this) { notificationManager.cancel(identifier) }
    }

    fun showNotification(identifier: Int, notification: Notification) {
        synchronized(this) { notificationManager.notify(identifier, notification) }
    }

    fun createChannel(channel: NotificationChannel) {
        synchronized(this) { notificationManager.createNotificationChannel(channel) }
    }

    fun getChannel(channelIdentifier: String): NotificationChannel? {
        // Null when no channel has that identifier.
        synchronized(this) { return notificationManager.getNotificationChannel(channelIdentifier) }
    }
}

package app.core

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import de.daldazo.avacar.AvaCarApp

/**
 * The home screen's recommendation card to allow the app's notifications
 * (SmartcardType.WCG_Recommendation): shown while notifications are off and the user has not
 * declined it; "yes" opens the system notification settings of the app, "no" dismisses it.
 */
object NotificationRecommendation {
    private const val DISMISSED_KEY = "wcg_recommendation_dismissed"

    @JvmStatic
    fun isEnabled(): Boolean =
        !NotificationManagerCompat.from(AvaCarApp.getInstance()).areNotificationsEnabled() &&
                !PreferenceStore.getBooleanWithDefault(DISMISSED_KEY, false)

    @JvmStatic
    fun enableNotifications(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
    }

    @JvmStatic
    fun dismissReminder() = PreferenceStore.setBoolean(DISMISSED_KEY, true)
}

package app.core

/**
 * The user's analytics consent: whether usage data may be tracked and uploaded. Kept in the
 * preference store, so the consent dialog and both settings screens read the same value.
 */
object AnalyticsSettings {
    private const val KEY = "analytics_tracking_enabled"

    @JvmStatic
    var isEnabled: Boolean
        get() = PreferenceStore.INSTANCE.getBooleanWithDefault(KEY, false)
        set(value) = PreferenceStore.INSTANCE.setBoolean(KEY, value)
}

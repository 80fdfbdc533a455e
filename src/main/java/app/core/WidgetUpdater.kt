package app.core

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Asks the app's launcher widgets to redraw for a vehicle (update broadcast within the app's own
 * package; nothing happens when no widget is placed).
 */
object WidgetUpdater {
    @JvmStatic
    fun updateWidget(context: Context, vehicleId: Long) {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        intent.setPackage(context.packageName)
        intent.putExtra("vehicle_id", vehicleId)
        context.sendBroadcast(intent)
    }
}

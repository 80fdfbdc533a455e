package app.core

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import de.daldazo.avacar.AvaCarApp

/**
 * Short haptic feedback for the widget drag and drop (start of a drag, a swap).
 */
class DelayUtil {
    companion object {
        @JvmStatic
        fun vibrate(millis: Long) {
            val vibrator = AvaCarApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(millis)
            }
        }
    }
}

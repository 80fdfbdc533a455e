/*
 * Opens the level-change dialog screen when the level rises to one above zero, but only while the
 * running main screen has not finished startup.
 */
package app.core

import android.app.Activity
import android.content.Intent
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.challenges.LevelChangeDialogActivity
import de.daldazo.weconnect.ui.MainActivity

class LevelChangeNotifier(private val activity: Activity) : LevelChangeListener {

    override fun onLevelChanged(oldLevel: ChallengeLevel, newLevel: ChallengeLevel) {
        if (oldLevel.level < newLevel.level) {
            if (newLevel.level > 0) {
                val app = AvaCarApp.getInstance()
                // The cast throws if the app's running activity is not a MainActivity.
                val mainActivity = app.runningActivity as MainActivity
                if (!mainActivity.isStartupDone()) {
                    val intent = Intent(activity, LevelChangeDialogActivity::class.java)

                    intent.putExtra("OpenMode", 0)

                    activity.startActivity(intent)
                }
            }


        }

    }
}

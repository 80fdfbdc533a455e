/*
 * Resets the car connection, then opens ConnectActivity with FLAG_ACTIVITY_CLEAR_TOP and a
 * FROM_SETTINGS extra set to true.
 */
package app.core

import android.content.Context
import android.content.Intent
import de.daldazo.avacar.ui.firststart.ConnectActivity

class ConnectLauncher {
    companion object {
        @JvmStatic
        fun launch(context: Context)
        {
            // The reset runs first, so it has finished before ConnectActivity is started.
            CarConnectionManager.resetConnection()

            val connectActivityIntent = Intent(context, ConnectActivity::class.java)

            connectActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            connectActivityIntent.putExtra("FROM_SETTINGS", true)

            context.startActivity(connectActivityIntent)
        }
    }

}

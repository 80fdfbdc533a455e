/*
 * Opens a screen whose job is chosen by an int extra. openType 1 shows the analytics consent
 * dialog, and any other value closes the activity at once. start builds the intent that carries
 * this extra.
 */
package de.daldazo.avacar.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.AnalyticsConsentDialog
import app.core.BaseActivity
import de.daldazo.vwconnect.R

class TransparentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token)

        // This is null when the intent has no extras, and getInt gives 0 for a missing key. Both
        // cases reach finish.
        val openType = intent.extras?.getInt("openType")

        when (openType) {
            1 -> {
                AnalyticsConsentDialog(this).showDialog()
            }
            else -> {
                finish()
            }
        }
    }

    companion object {
        fun start(openType: Int, context: Context) {
            val intent = Intent(context, TransparentActivity::class.java)
            intent.putExtra("openType", openType)
            context.startActivity(intent)
        }
    }
}

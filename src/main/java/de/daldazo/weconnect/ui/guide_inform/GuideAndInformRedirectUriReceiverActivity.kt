/*
 * Receives the enrollment redirect. It judges success or failure from the incoming intent and
 * tells GuideInformController to either cancel the enrollment or just clear its callback. It then
 * brings MainActivity back to the front.
 */
package de.daldazo.weconnect.ui.guide_inform

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.GuideInformController
import de.daldazo.weconnect.ui.MainActivity

class GuideAndInformRedirectUriReceiverActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-VIEW action counts as failure. Otherwise the path must fully match an optional
        // slash followed by "success", so "/success" and "success" pass and "/success/x" fails.
        val failed = Intent.ACTION_VIEW != intent.action ||
                !intent.data?.path?.let { it.matches(Regex("/?success")) }!!

        val guide = GuideInformController.getInstance()

        if (failed) {
            guide.cancelEnrollment()
        } else {
            guide.clearEnrollmentCallback()
        }

        val launchIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        launchIntent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        startActivity(launchIntent)
    }
}

/*
 * Shows the analytics setting: a switch that turns analytics on or off, and a description whose
 * link opens the privacy text. onCreate only sets the layout and the toolbar. onResume rebuilds
 * the description and rebinds the switch each time the screen returns, so the switch always shows
 * the current AnalyticsSettings.isEnabled value. Each toggle writes straight to
 * AnalyticsSettings.isEnabled.
 */
package de.daldazo.avacar.ui.settings

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.core.AnalyticsSettings
import app.core.AccessibilityHelper as RichText
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

/**
 * Analytics Settings.
 */
class AnalyticsSettingActivity : BaseHomeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analytics_settings)
        val toolbarLayout = findViewById<LinearLayout>(R.id.tool_bar_layout)
        setSupportActionBar(toolbarLayout.findViewById<Toolbar>(R.id.tool_bar))
        // The !! holds only because setSupportActionBar above has already run.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        setupAnalyticsDescription()
    }

    private fun setupAnalyticsDescription() {
        val tvAnalyticDescription = findViewById<VWTypeFaceTextView>(R.id.analytics_description)
        // Without LinkMovementMethod, the clickable span set below would not react to taps.
        tvAnalyticDescription.movementMethod = LinkMovementMethod.getInstance()
        tvAnalyticDescription.setText(RichText.applyClickableText(getString(R.string.settings_analytics_message),
        RichText.ClickAction { privacyFlow(this) }), TextView.BufferType.SPANNABLE)
        val switchWidget = findViewById<SwitchCompat>(R.id.switch_widget)
        // The stored value is read before the new listener is attached. On a later resume, the
        // earlier listener may fire for this assignment, but it only writes back the value just
        // read.
        switchWidget.isChecked = AnalyticsSettings.isEnabled
        switchWidget.setOnCheckedChangeListener { _, isChecked -> AnalyticsSettings.isEnabled = isChecked }
    }

    companion object {
        private fun privacyFlow(analyticsSettingActivity: AnalyticsSettingActivity) {
            val intentPrivacy = LegalText.PRIVACY.createIntent(analyticsSettingActivity).apply {
                putExtra("HIDE_SCORE_BUTTON", true)
                putExtra("CALLED_ONBOARDING", true)
            }
            analyticsSettingActivity.startActivity(intentPrivacy)
        }
    }
}

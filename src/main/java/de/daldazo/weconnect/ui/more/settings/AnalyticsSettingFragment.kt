/*
 * Shows an analytics opt-in switch bound to AnalyticsSettings.isEnabled, plus a message whose
 * clickable part opens the privacy legal screen. The views are rebound on every resume, so the
 * switch picks up the stored value whenever the fragment returns to the foreground.
 */
package de.daldazo.weconnect.ui.more.settings

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import app.core.AnalyticsSettings
import app.core.HomeFragment
import app.core.NavActions
import app.core.AccessibilityHelper
import androidx.navigation.Navigation as ViewNavigation
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class AnalyticsSettingFragment : HomeFragment(R.layout.fragment_analytics_settings) {

    override fun onResume() {
        super.onResume()
        setupViews()
    }

    /**
     * LinkMovementMethod lets the clickable span in the message receive taps, and the SPANNABLE
     * buffer type keeps that span. The switch state is set before its listener is replaced.
     */
    private fun setupViews() {
        (view?.findViewById<View>(R.id.analytics_textview) as VWTypeFaceTextView).movementMethod = LinkMovementMethod.getInstance()
        (view?.findViewById<View>(R.id.analytics_textview) as VWTypeFaceTextView).setText(
            AccessibilityHelper.applyClickableText(getString(R.string.settings_analytics_message), AccessibilityHelper.ClickAction { openPrivacyPolicy() }),
            TextView.BufferType.SPANNABLE
        )
        (view?.findViewById<View>(R.id.analytics_switch) as SwitchCompat).isChecked = AnalyticsSettings.isEnabled
        (view?.findViewById<View>(R.id.analytics_switch) as SwitchCompat).setOnCheckedChangeListener { button, boolean ->
            onAnalyticsToggled(button, boolean)
        }
    }

    private fun onAnalyticsToggled(button: CompoundButton, boolean: Boolean) {
        // Each toggle writes the stored flag at once, with no confirmation.
        AnalyticsSettings.isEnabled = boolean
    }

    private fun AnalyticsSettingFragment.openPrivacyPolicy() {
        val legalText = LegalText.PRIVACY
        // The `!!` on `view` requires the fragment's view to exist. The navigation arguments are
        // the privacy text's URL parameter, its resolved title and the enum value itself.
        ViewNavigation.findNavController(view!!).navigate(
            NavActions.moreLegal(
                legalText.urlParameter,
                getString(legalText.titleResId),
                legalText,
            )
        )
    }
}

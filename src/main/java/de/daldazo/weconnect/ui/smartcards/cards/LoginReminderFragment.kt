/*
 * Shows a login reminder card whose button opens the onboarding token screen and then removes the
 * card with the shared transition. Its type and config always report RegistrationReminder with no
 * extra data, and it swaps the base icon styling for a fixed reminder drawable.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.view.View
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.DrawableLoader
import app.core.ProfileNavigation
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.vwconnect.R

/**
 * Smartcard - reminder to login
 */
class LoginReminderFragment : SmartcardFragment() {

    /**
     * The factory ignores args, so every card it builds is the same, and its config matches what
     * getCardConfig returns from a live instance.
     */
    companion object : CardFactory {
        override fun createConfig(args: Any?) = AdapterConfig(SmartcardType.RegistrationReminder, null)
        override fun createCard(args: Any?) = LoginReminderFragment()
    }

    override fun getCardConfig() = AdapterConfig(getCardType(), null)

    override fun getCardType() = SmartcardType.RegistrationReminder

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first because the base class swaps viewModel for the
        // lifecycle-scoped CardBuilder there, and the setters below must reach that instance.
        super.onCreate(savedInstanceState)

        viewModel.apply {
            setLoginLabel(getString(R.string.registration_reminder_login_now))
            setLoginAction {
                activity?.apply { 
                    ProfileNavigation.openOnboardingTokenScreen(this) 
                }
                // This runs after the onboarding screen opens and does nothing if the view is gone
                // or the parent is not a SmartcardHost.
                runCardTransition()
            }
            setDescription(getString(R.string.registration_reminder_smartcard_text))
        }

    }

    /**
     * isCompact is ignored, so compact and full cards look the same: the circle gets the reminder
     * drawable and the icon stays invisible.
     */
    override fun updateIconStyle(isCompact: Boolean) {
        requireView().findViewById<VWRoundedImageView>(R.id.smartcard_circle).background =
            DrawableLoader.getDrawable(this, R.drawable.smartcard_registration_reminder)
        requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).visibility = View.INVISIBLE
    }

}

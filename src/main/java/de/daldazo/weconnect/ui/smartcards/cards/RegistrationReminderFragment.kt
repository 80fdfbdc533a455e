/*
 * Builds the notification-recommendation card of type WCG_Recommendation, which carries no config
 * data. "Yes" enables notifications through the host activity, and "no" dismisses the reminder.
 * Either way the card then moves on with runCardTransition. updateIconStyle swaps in a fixed
 * reminder drawable and hides the icon overlay, whatever pagerToRefresh says.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.view.View
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.NotificationRecommendation
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.loadDrawable
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.vwconnect.R

class RegistrationReminderFragment : SmartcardFragment() {

  override fun getCardType(): SmartcardType {
    return SmartcardType.WCG_Recommendation
  }

  override fun getCardConfig(): AdapterConfig {
    return AdapterConfig(getCardType(), null)
  }

  override fun updateIconStyle(pagerToRefresh: Boolean) {
    // The view must already exist: the !! after view? throws if it is null or lacks either icon
    // view.
    view?.findViewById<VWRoundedImageView>(ResourceIds.smartcardIcon)!!.background = loadDrawable(
            R.drawable.smartcard_registration_reminder)
    view?.findViewById<VWRoundedImageView>(ResourceIds.smartcardIconOverlay)!!.visibility = View.INVISIBLE
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    with(viewModel) {
      title = getString(R.string.yes)
      setPrimaryInfoAction {
        activity?.let { NotificationRecommendation.enableNotifications(it) }
        // The transition runs even when no activity was available to enable notifications.
        runCardTransition()
      }
      secondaryTitle = getString(R.string.no)
      setSecondaryInfoAction {
        // The dismissal happens only while an activity is attached, although the call itself does
        // not use it.
        activity?.let { NotificationRecommendation.dismissReminder() }
        runCardTransition()
      }
      description = getString(R.string.weconnect_go_recommendation_title)
    }
  }

  companion object : CardFactory {
    override fun createConfig(arg: Any?): AdapterConfig {
      return AdapterConfig(SmartcardType.WCG_Recommendation, null)
    }

    override fun createCard(arg: Any?): RegistrationReminderFragment {
      return RegistrationReminderFragment()
    }
  }
}

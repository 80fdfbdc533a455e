/*
 * Builds a cancelable card that asks the user to back up trip photos before a cutoff date shown in
 * its message. It takes no argument, so its config carries null. Accepting exports the photos
 * through the host activity, and declining starts deleting the photos in the background.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.DateUtils
import app.core.RemovePhotoFunctionManager
import de.daldazo.vwconnect.R

class BackupSmartcardFragment : SmartcardFragment() {

  override fun getCardType(): SmartcardType {
    return SmartcardType.RemoveTripPhotoFunction
  }

  override fun getCardConfig(): AdapterConfig {
    return AdapterConfig(getCardType(), null)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    with(viewModel) {
      title = getString(R.string.databackup_action_backup)
      setPrimaryInfoAction {
        // Export needs an activity, so nothing is exported while the fragment is detached.
        activity?.let { RemovePhotoFunctionManager.getInstance().exportTripPhotos(it) }
      }
      setCancelable(true)
      secondaryTitle = getString(R.string.action_no_thanks)
      setSecondaryInfoAction { RemovePhotoFunctionManager.getInstance().deletePhotosInBackground() }
      // The cutoff date is turned into epoch milliseconds, formatted compactly, and substituted
      // into the message's format placeholder.
      val date = DateUtils.formatDateCompactMillis(
              RemovePhotoFunctionManager.getInstance().cutoffDate.time)
      description = String.format(getString(R.string.remove_photo_function_smartcard_message),
              date)
      icon = R.drawable.imageediting_camera
      textColor = R.color.white
      backgroundColor = R.color.red_100
    }
  }

  companion object : CardFactory {
    override fun createConfig(arg: Any?): AdapterConfig {
      return AdapterConfig(SmartcardType.RemoveTripPhotoFunction, null)
    }

    override fun createCard(arg: Any?): BackupSmartcardFragment {
      // The argument is ignored, since this card needs no data.
      return BackupSmartcardFragment()
    }
  }

}

/*
 * Builds the two enrollment guide dialogs and connects their buttons to GuideInformController. In
 * each dialog the message text is made clickable with AccessibilityHelper.applyClickableText.
 * Tapping it opens, through an ACTION_VIEW intent, whatever AccessibilityHelper.extractFirstUrl
 * returns for that same message string. The negative button of the existing-main-user dialog leads
 * on to the become-co-user dialog. Confirming either dialog records a different
 * GuideInformController state.
 */
package app.core

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.vwconnect.R

class GuideDialogs {

    companion object GuideDialogHelper {

        /**
         * The link target is read from the message resource itself, so the displayed text and the
         * opened address come from one string.
         */
        private fun openBecomeCoUserUrl(activity: FragmentActivity) {
            val urlIntent = Intent(Intent.ACTION_VIEW).apply {
                data =
                    Uri.parse(AccessibilityHelper.extractFirstUrl(activity.getString(R.string.gi_become_co_user_message)))
            }
            activity.startActivity(urlIntent)
        }

        private fun openCoUserUrl(activity: FragmentActivity) {
            val urlIntent = Intent(Intent.ACTION_VIEW).apply {
                data =
                    Uri.parse(AccessibilityHelper.extractFirstUrl(activity.getString(R.string.gi_existing_main_user_message)))
            }
            activity.startActivity(urlIntent)
        }

        /**
         * JvmStatic lets Java callers use this without going through the companion; the negative
         * button of showExistingMainUserDialog also calls it.
         */
        @JvmStatic
        fun showBecomeCoUserDialog(activity: FragmentActivity) {
            val coUserHyperlinkSpanned =
                AccessibilityHelper.applyClickableText(activity.getString(R.string.gi_become_co_user_message), AccessibilityHelper.ClickAction {
                    openBecomeCoUserUrl(activity)
                })

            val dialog = EyecatcherGuideFragment.create(
                EyecatcherDialogFragment.EyecatcherType.ServicePartner,
                R.drawable.guideinform_enrollment_seconduser,
                activity.getText(R.string.gi_become_co_user_title),
                coUserHyperlinkSpanned,
                activity.getString(R.string.OK),
                activity.getColor(R.color.purple_100)
            )

            dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {
                // Confirming here marks guide inform as pending, while confirming the
                // existing-main-user dialog defers it instead.
                override fun onPositiveClicked() {
                    GuideInformController.getInstance().setGuideInformPending()

                    dialog.close()
                }
            })

            dialog.show(
                activity.supportFragmentManager,
                dialog.tag
            )
        }

        fun showExistingMainUserDialog(activity: FragmentActivity) {
            val coUserHyperlinkSpanned =
                AccessibilityHelper.applyClickableText(activity.getString(R.string.gi_existing_main_user_message), AccessibilityHelper.ClickAction {
                    openCoUserUrl(activity)
                })

            // Unlike the become-co-user dialog, this one has a second button labelled with the
            // become-co-user text.
            val dialog = EyecatcherGuideFragment.createWithNegativeButton(
                EyecatcherDialogFragment.EyecatcherType.ServicePartner,
                R.drawable.guideinform_enrollment_keyuser,
                activity.getText(R.string.gi_existing_main_user_title),
                coUserHyperlinkSpanned,
                activity.getString(R.string.OK),
                activity.getString(R.string.gi_become_co_user),
                activity.getColor(R.color.red_100)
            )

            dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {
                override fun onPositiveClicked() {
                    GuideInformController.getInstance().deferGuideInform()
                    dialog.close()
                }

                // The follow-up dialog is opened from the same activity before this one closes, so
                // the user goes straight to the co-user explanation.
                override fun onNegativeClicked() {
                    showBecomeCoUserDialog(activity)
                    dialog.close()
                }
            })

            dialog.show(
                activity.supportFragmentManager,
                dialog.tag
            )
        }
    }
}

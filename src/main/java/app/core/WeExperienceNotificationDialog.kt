/*
 * Shows a full-screen notice whose HTML text includes the chosen country's customer care number,
 * with a button that closes it. The dialog also closes itself whenever the fragment is paused, so
 * it does not come back after the app returns to the foreground.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R
import app.core.AccessibilityHelper as RichText

class WeExperienceNotificationDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View = inflater.inflate(R.layout.fragment_we_experience_notification_dialog, viewGroup, false)

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // -1 is MATCH_PARENT for both width and height. With the transparent background, only the
        // layout's own background is visible.
        dialog?.window?.setLayout(-1, -1)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The formatted string gets the toll-free number of the country chosen in the app.
        val errorMessage = getString(R.string.wxp_disabling_notification_content, AvaCarApp.getChosenCountry().customerCareTollFreeNumber)
        // The text is rendered as HTML, so line breaks become <br> tags
        val text = Regex("\\n").replace(errorMessage, "<br>")
        // The converted text is applied to the description view, with its links made active.
        val richText = RichText.fromHtmlLinked(text)
        RichText.setAllLinks(this.view?.findViewById<TextView>(R.id.we_experience_disabling_notification_description), richText)
        (this.view?.findViewById<View>(R.id.we_experience_disabling_notification_button) as Button).setOnClickListener { dismissOnClick(this@WeExperienceNotificationDialog, it) }
    }

    /**
     * The clicked view is not used. The method only dismisses the dialog it is given.
     */
    private fun dismissOnClick(dialog: WeExperienceNotificationDialog, view: View) {
        dialog.dismiss()
    }
}

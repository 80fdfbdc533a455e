/*
 * Shows a two-choice dialog with a title, HTML content and button labels from the constructor, and
 * reports the user's pick to the callback as true for accept or false for decline before
 * dismissing. A scrollable flag, settable only through the secondary constructor, switches the
 * layout and every view id between the plain and scrollable variants, so each layout must contain
 * its matching ids. onCreateView fills the views, onViewCreated wires the clicks, onResume applies
 * cancelability and a full-screen transparent window, and onPause dismisses the dialog.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import de.daldazo.avacar.ui.views.VWScrollView
import de.daldazo.vwconnect.R

class TwoOptionsNotificationFragment(
    private val title: String,
    private val content: String,
    private val acceptTitle: String,
    private val declineTitle: String,
    private val onChoiceListener: ((Boolean) -> Unit),
    private val showDeclineButton: Boolean = true,
    private val cancelable: Boolean = true
) : BaseDialogFragment() {

    /**
     * Defaults to false for the primary constructor; every id getter and the layout getter read
     * it, so all lookups come from the same variant.
     */
    private var scrollable = false

    constructor(title: String, content: String, acceptTitle: String, declineTitle: String, onChoiceListener: ((Boolean) -> Unit), showDeclineButton: Boolean, cancelable: Boolean, scrollable: Boolean) :
            this(title, content, acceptTitle, declineTitle, onChoiceListener, showDeclineButton, cancelable) {
        this.scrollable = scrollable
    }

    private fun getTitleId() =
        if (scrollable) R.id.scrollableTwoOptionsNotification_title else R.id.twoOptionsNotification_title

    private fun getDeclineId() =
        if (scrollable) R.id.scrollableTwoOptionsNotification_decline else R.id.twoOptionsNotification_decline

    private fun onDeclineClicked(view: View) {
        onChoiceListener(false)
        dismiss()
    }

    private fun getAcceptId() =
        if (scrollable) R.id.scrollableTwoOptionsNotification_accept else R.id.twoOptionsNotification_accept

    private fun onAcceptClicked(view: View) {
        onChoiceListener(true)
        dismiss()
    }

    private fun getContentId() =
        if (scrollable) R.id.scrollableTwoOptionsNotification_content else R.id.twoOptionsNotification_content

    private fun getLayoutId() = if (scrollable)
        R.layout.fragment_scrollable_two_options_notification_dialog else R.layout.fragment_two_options_notification_dialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(getLayoutId(), container, false)

        view.findViewById<TextView>(getTitleId())?.apply {
            text = title
        }

        view.findViewById<TextView>(getContentId())?.apply {
            // Legacy mode turns the content's HTML into styled text, and LinkMovementMethod lets
            // links inside it respond to taps.
            text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance()
            AccessibilityHelper.setLinkedText(this, content)
            invalidate()
        }

        view.findViewById<Button>(getAcceptId())?.apply {
            text = acceptTitle
        }

        val declineBtn = view.findViewById<Button>(getDeclineId())
        // Hiding only changes visibility, so the label is still set below and the click listener
        // is still attached in onViewCreated.
        if (!showDeclineButton) declineBtn.visibility = View.GONE
        declineBtn?.apply {
            text = declineTitle
        }

        if (scrollable) {
            view.findViewById<VWScrollView>(R.id.scrollableTwoOptionsNotification_scrollView)?.apply {
                // Turning off outline clipping lets content draw past the scroll view's outline
                // shape.
                clipToOutline = false
            }
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the dialog without calling the choice callback.
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // If the dialog or its window is not there yet, the cancelable and window settings are
        // skipped for this resume.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        dialog.setCancelable(cancelable)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The transparent background lets the full-screen window show only the layout's own drawn
        // shape.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accept = view.findViewById<Button>(getAcceptId())
        val decline = view.findViewById<Button>(getDeclineId())

        // Each button reports its fixed choice and then dismisses, so one tap ends the dialog.
        accept?.apply {
            setOnClickListener {
                onAcceptClicked(it)
            }
        }

        decline?.apply {
            setOnClickListener {
                onDeclineClicked(it)
            }
        }
    }
}

/*
 * Shows the service lead text for prediction and keeps the confirm button disabled until the user
 * has seen the whole text. A global layout listener compares the scroll view's height with its
 * last child; if the content overflows, a scroll listener enables the button once the bottom of
 * that child is visible. The quick-info text gets a clickable part that opens an external web
 * page. Both buttons pass their clicks to this fragment as listener, using the activity-scoped
 * PartnerSelectionViewModel it stores in the inherited field.
 */
package de.daldazo.weconnect.ui.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.service_partners.ServiceLeadFragment
import app.core.PartnerSelectionViewModel
import app.core.AccessibilityHelper

class ServicePredictionLeadFragment : ServiceLeadFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View =
            inflater.inflate(R.layout.fragment_service_prediction_lead, container, false)

    private fun openImporterLink() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri
                .parse("https://portal.example/importer/#load/layer/importer")))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProviders.of(requireActivity()).get(PartnerSelectionViewModel::class.java)
        // Stored in the inherited field so the base class's click handling works on the instance
        // shared through the activity.
        this.viewModel = viewModel
        val clickableQuickInfo = requireView().findViewById<VWTypeFaceTextView>(R.id.partner_quick_info)
        clickableQuickInfo.text = AccessibilityHelper.applyClickableText(getString(R.string.default_sp_message_long),
            AccessibilityHelper.ClickAction { openImporterLink() })
        requireView().findViewById<VWTypeFaceButton>(R.id.confirmButton).isEnabled = false
        // The confirm button is enabled once the content fits on screen or has been scrolled to its end
        requireView().findViewById<ScrollView>(R.id.scrollView).viewTreeObserver.addOnGlobalLayoutListener {

            // The listener can run after the view is gone, so it stops when the view is null.
            val scrollView = this.view?.findViewById<ScrollView>(R.id.scrollView) ?: return@addOnGlobalLayoutListener
            val lastView = scrollView.getChildAt(scrollView.childCount - 1)

            // E.g. height 800 against a last child of 1200 plus 20 and 20 padding: 800 < 1240, so
            // the user must scroll; otherwise the button is enabled at once.
            if (scrollView.height < (lastView.height + scrollView.paddingTop + scrollView.paddingBottom)) {
                scrollView.viewTreeObserver.addOnScrollChangedListener {
                    checkScrolledToBottom(lastView)
                }
            } else {
                this.view!!.findViewById<VWTypeFaceButton>(R.id.confirmButton).isEnabled = true
            }
        }
        view.findViewById<VWTypeFaceButton>(R.id.confirmButton).setOnClickListener(this)
        view.findViewById<VWTypeFaceButton>(R.id.cancelButton).setOnClickListener(this)

        // Links are set on the same view after the clickable text, so both kinds of link live in
        // its text.
        val richMVP = requireView().findViewById<TextView>(R.id.partner_quick_info)
        AccessibilityHelper.setAllLinks(richMVP, richMVP.text)
    }

    private fun checkScrolledToBottom(lastView: View) {
        val scrollView = view?.findViewById<ScrollView>(R.id.scrollView) ?: return
        // The visible bottom is the view height plus the scroll offset, e.g. 800 + 440 = 1240.
        val visibleHeight = view?.findViewById<ScrollView>(R.id.scrollView)?.height?.plus(scrollView.scrollY)
        val translatedHeight = lastView.bottom.minus(visibleHeight!!)
        // A last child bottom of 1220 gives 1220 - 1240 = -20, so the button is enabled; nothing
        // disables it again.
        if (translatedHeight <= 0) {
            view!!.findViewById<VWTypeFaceButton>(R.id.confirmButton).isEnabled = true
        }
    }

}

/*
 * Shows the detail page for one dashboard indicator and configures a single action button from the
 * fragment's arguments. onViewCreated reads the indicator, fills the title, icon and description,
 * then picks the button's label and click behaviour. For non-critical warnings the button contacts
 * a service partner; when the warning criticality flag is set it opens a breakdown call dialog. A
 * last flag can hide the button after either path, and all argument keys live in the companion
 * object.
 */
package de.daldazo.weconnect.ui.dashboard_indicators

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.core.ClickHandler
import app.core.HomeFragment
import app.core.PhoneUtils
import app.core.AccessibilityHelper as RichText
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class DashboardIndicatorDetailFragment : HomeFragment() {
    /**
     * Set only in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var indicator: DashboardIndicator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dashboard_indicator_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing indicator make this cast throw, so callers must supply
        // the indicator.
        indicator = arguments?.get(INDICATOR_ARG) as DashboardIndicator

        requireView().run {
            setActivityTitle(getString(R.string.title_section_help))


            //set the title
            findViewById<VWTypeFaceTextView>(R.id.dashboard_indicator_detail_title).text = getString(indicator.titleId)

            //set the icon image
            findViewById<ImageView>(R.id.indicatorIcon).setImageResource(indicator.imageId)

            // If this text is one that RichText treats as empty, the description title is shown in
            // its place.
            val descriptionString = getString(indicator.descriptionId)

            //set the description
            findViewById<VWTypeFaceTextView>(R.id.dashboardIndicatorDetailDescription).text = if (RichText.isEmptyText(descriptionString)) getString(indicator.descriptionTitleId) else descriptionString

            //let the button space fill the full width
            val params = findViewById<View>(R.id.button_space).layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<View>(R.id.button_space).layoutParams = params

            // The !! throws only when the arguments bundle itself is absent; a missing key reads
            // as false and takes the service partner path.
            val isWarningCriticality = arguments?.getBoolean(ARG_WARNING_CRITICALITY, false)!!
            if (!isWarningCriticality) {
                findViewById<VWTypeFaceButton>(R.id.book_online).setText(R.string.contact_service_partner)
                // Wraps the indicator as a Warning with a fixed true flag and value 1, so
                // ClickHandler receives it in that form.
                val warning = Warning(indicator.name,
                        true,
                        1,
                        indicator.imageId,
                        indicator.titleId,
                        indicator.descriptionTitleId,
                        indicator.descriptionId,
                        indicator.type)
                findViewById<VWTypeFaceButton>(R.id.book_online).setOnClickListener(ClickHandler(view, activity, warning))
                val changeTire = arguments?.getBoolean(ARG_CHANGE_TIRE, false)!!
                // The tire label replaces the contact label set above, while the click handler
                // stays the same.
                if (changeTire) {
                    findViewById<VWTypeFaceButton>(R.id.book_online).setText(R.string.tires_date)
                }
            } else {
                findViewById<VWTypeFaceButton>(R.id.book_online).setText(R.string.sos_breakdown_service)

                // The number is fixed when the view is created. With phone hardware, it is the
                // chosen country's national number if calls are available and its international
                // number otherwise. Without an activity or phone hardware, it is empty.
                val breakdownNumber = if (this@DashboardIndicatorDetailFragment.activity != null &&
                        PhoneUtils.hasPhoneHardware(requireActivity())) {
                    AvaCarApp.getChosenCountry().run {
                        if (PhoneUtils.isCallAvailable(requireActivity())) {
                            currentBreakdownServiceNational
                        } else {
                            breakdownServiceInternational
                        }
                    }
                } else {
                    ""
                }

                findViewById<VWTypeFaceButton>(R.id.book_online).setOnClickListener {
                    // An empty number makes the button do nothing instead of opening a dialog.
                    if (!TextUtils.isEmpty(breakdownNumber)) {
                        activity?.run {
                            PhoneUtils.showCallDialog(this, breakdownNumber, getString(R.string.sos_breakdown_service))
                        }
                    }
                }
            }

            val createContactButton = arguments?.getBoolean(ARG_HIDE_CONTACT_BUTTON, false)!!
            // A true flag hides the button whichever label and listener were set above.
            if (createContactButton) {
                findViewById<VWTypeFaceButton>(R.id.book_online).visibility = View.GONE
            }
        }
    }

    companion object {
        private const val INDICATOR_ARG = "DASHBOARDINDICATOR"
        private const val ARG_CHANGE_TIRE = "CHANGE_TIRE"
        private const val ARG_WARNING_CRITICALITY = "STATE_OF_DI_WARNING_CRITICALITY"
        private const val ARG_HIDE_CONTACT_BUTTON = "HIDE_CONTACT_BUTTON"
    }
}

/*
 * Shows the screen for an activated guide-and-inform setup and handles the ways out of it. The
 * headline text is picked from GuideInformController state. The description text is rebuilt with a
 * click action that opens the car-net disclaimer. A button opens a configuration URL. isActive
 * unwinds navigation by popping the back stack to one of two destinations.
 */
package de.daldazo.weconnect.ui.guide_inform

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.AuthFlowHelper
import app.core.GuideInformController
import app.core.GuideInformNavActions
import app.core.AccessibilityHelper
import androidx.navigation.fragment.NavHostFragment
import app.core.HomeFragment
import app.core.NavigationHelper
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class GuideAndInformActivatedFragment : HomeFragment() {

    /**
     * It tries more_settings_overview first. Because || short-circuits, main_homescreen is tried
     * only when that pop returns false. The target destination itself stays on the stack, since
     * inclusive is false.
     */
    override fun isActive(): Boolean {
        return NavHostFragment.findNavController(this).popBackStack(R.id.more_settings_overview, false) ||
                NavHostFragment.findNavController(this).popBackStack(R.id.main_homescreen, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_guide_inform_activated, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val primary = GuideInformController.getInstance().isGuideInformSet()

        // The headline changes only while guide-inform is not set. If neither check below matches,
        // the layout's own headline stays.
        if (!primary) {
            if (GuideInformController.getInstance().isGuideDismissed()) {
                requireView().findViewById<VWTypeFaceTextView>(ResourceIds.headline_guide_inform_activated).setText(
                    R.string.gi_settings_headline_become_primary
                )
            }
            // This check is not an else branch. When the guide is both dismissed and active, this
            // later setText overwrites the primary headline, so the secondary text wins.
            if (GuideInformController.getInstance().hasActiveGuide()) {
                requireView().findViewById<VWTypeFaceTextView>(ResourceIds.headline_guide_inform_activated).setText(
                    R.string.gi_settings_headline_become_secondary
                )
            }
        }

        // Without LinkMovementMethod, clickable spans in the TextView do not react to taps.
        requireView().findViewById<VWTypeFaceTextView>(ResourceIds.guide_inform_activated_description)
            .movementMethod =
            LinkMovementMethod.getInstance()

        // The current text is read back as a plain String, which drops any styling spans.
        // AccessibilityHelper gets that string with a click action, and its result replaces the
        // text.
        requireView().findViewById<VWTypeFaceTextView>(ResourceIds.guide_inform_activated_description).text =
            requireView().findViewById<VWTypeFaceTextView>(
                ResourceIds.guide_inform_activated_description
            ).text.toString().let { text ->
                AccessibilityHelper.applyClickableText(text, AccessibilityHelper.ClickAction {
                    // The qualified this is needed because a bare this here would not refer to the
                    // fragment.
                    NavHostFragment.findNavController(this@GuideAndInformActivatedFragment).navigate(
                        GuideInformNavActions.carnetDisclaimerAction()
                    )
                })
            }


        requireView().findViewById<VWTypeFaceButton>(ResourceIds.guide_inform_activated_config)
            .setOnClickListener {
                // activity is passed through even when the fragment is detached and it is null.
                AuthFlowHelper.openConfigUrl(activity)

            }
    }

}

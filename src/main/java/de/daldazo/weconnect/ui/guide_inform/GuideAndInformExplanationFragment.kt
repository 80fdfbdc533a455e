/*
 * Shows the static guide-and-inform explanation layout with no handlers. It inflates without
 * attaching to the container, because the fragment system attaches the returned view itself.
 */
package de.daldazo.weconnect.ui.guide_inform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.HomeFragment
import de.daldazo.vwconnect.R

class GuideAndInformExplanationFragment : HomeFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_guide_inform_explanation, container, false)
}

/*
 * An empty home screen showing the destination information layout.
 */
package de.daldazo.weconnect.ui.map.guide_inform

import app.core.HomeFragment
import de.daldazo.vwconnect.R

class DestinationInformationFragment : HomeFragment(R.layout.fragment_destination_information)

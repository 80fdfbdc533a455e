/*
 * Shows fragment_service_more_info through HomeFragment, adding no behavior of its own.
 */
package de.daldazo.weconnect.ui.service

import de.daldazo.vwconnect.R
import app.core.HomeFragment

class ServiceMoreInfoFragment : HomeFragment(R.layout.fragment_service_more_info)

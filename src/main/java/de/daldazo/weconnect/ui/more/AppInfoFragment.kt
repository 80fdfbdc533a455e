/*
 * Shows a read-only info screen: onCreateView inflates the layout, then onViewCreated fills each
 * settings row with the app version, the dongle serial, software and database versions kept in
 * PreferenceStore, and the chosen country's name.
 */
package de.daldazo.weconnect.ui.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow
import de.daldazo.vwconnect.R
import app.core.AppVersionUtil
import app.core.HomeFragment
import app.core.PreferenceStore

class AppInfoFragment : HomeFragment() {
	private fun populateInfoRows(root: View) {
		// The context is forced non-null, which holds here because this runs from onViewCreated
		// while the fragment is attached; calling it before attachment would throw.
		val context = context!!
		val appVersion = AppVersionUtil.getVersionName(context)
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_app_version).setInfoText(appVersion)
		// Dongle values are read from stored preferences rather than queried live, so each row
		// shows whatever was last saved under its key.
		val dongleSerial = PreferenceStore.getString("settings_dongle_serial")
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_dongle_serial).setInfoText(dongleSerial)
		val dongleVersion = PreferenceStore.getString("settings_dongle_sw_version")
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_dongle_version).setInfoText(dongleVersion)
		val dongleDb = PreferenceStore.getString("settings_dongle_db")
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_database_version).setInfoText(dongleDb)
		val country = AvaCarApp.getChosenCountry().name
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_country).setInfoText(country)
		// The separator inside the country row is hidden, so no divider line is drawn under that
		// row.
		root.findViewById<LayoutViewSettingsRow>(R.id.setting_info_country)
			.findViewById<View>(R.id.settings_item_separator).visibility = View.GONE
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_app_info, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		populateInfoRows(view)
	}
}

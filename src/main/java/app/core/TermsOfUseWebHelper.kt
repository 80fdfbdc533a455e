/*
 * Shows terms-of-use HTML from app assets in a WebView. loadTermsVersion reads the asset and swaps
 * its stylesheet link. For the old version it also fills in a date and turns a bracketed marker
 * into a link. isNewTermsUrl recognises that link's target once it is resolved against the asset
 * base URL.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import de.daldazo.avacar.model.lawfull.LegalText

/**
 * Helper class with methods for handling the web views of Terms Of Use
 */
object TermsOfUseWebHelper {

	enum class TermsVersion {
		Normal,
		Old,
		New
	}

	@JvmStatic
	fun createTermsOfUseIntent(context: Context): Intent {
		return LegalText.TERMS_OF_USE.createIntent(context).putExtra("mode", 1)
	}

	@JvmStatic
	fun isNewTermsUrl(url: String?): Boolean {
		// Matches only the exact resolved URL of the link built by convertTermsLinks. A null url
		// gives false.
		return url?.let { it == "file:///android_asset/" + "TO_NEW_TERMS_OF_USE" } ?: false
	}

	@JvmStatic
	fun loadTermsUrl(urlParameter: String, webView: WebView) {
		val assetName = urlParameter.substring("file:///".length)
		val data = FileUtils.instance.readText(assetName)
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html; charset=utf-8", "UTF-8", null)
	}

	@JvmStatic
	fun loadTermsVersion(urlParameter: String?, versionToShow: TermsVersion, webView: WebView) {
		if (urlParameter == null) {
			return
		}
		var data = FileUtils.instance.readText(urlParameter.substring("file:///".length))

		// Normal leaves the HTML unchanged.
		when(versionToShow) {
			TermsVersion.Old -> {
				data = applyStylesheet(data, true)
				data = formatTermsHtml(data)
			}
			TermsVersion.New -> data = applyStylesheet(data, false)
			else -> {}
		}

		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html; charset=utf-8", "UTF-8", null)
	}

	private fun applyStylesheet(data: String, useOldStylesheet: Boolean): String {
		val styleString = if(useOldStylesheet) { "css/vwstyle_oldCoU.css" } else { "css/vwstyle_newCoU.css" }
		// Only an exact match of this link tag is replaced. Otherwise the text comes back
		// unchanged.
		return data.replace("<link href=\"css/vwstyle.css\" rel=\"stylesheet\">", "<link href=\"${styleString}\" rel=\"stylesheet\">")
	}

	private fun formatTermsHtml(data: String): String {
		val validDate = getNewValidDate()
		// The date is filled in before the link is converted, and every "%s" in the text gets it.
		return convertTermsLinks(data.replace("%s", validDate))
	}

	// Turns the first "[~text~]" marker into a link to the new terms of use
	private fun convertTermsLinks(data: String): String {
		val termsLinkToModifyEnd = data.indexOf("~]") + 2
		val termsLinkToModifyStart = data.indexOf("[~")
		val termsLinkToModify = data.substring(termsLinkToModifyStart, termsLinkToModifyEnd)
		// Drops the two marker characters on each side, so "[~here~]" yields "here".
		val termsLinkText = termsLinkToModify.substring(2, termsLinkToModify.length - 2)
		// replace changes every copy of that exact marker, not only the first.
		return data.replace(termsLinkToModify, String.format("<a href=\"TO_NEW_TERMS_OF_USE\">%s</a>", termsLinkText))
	}

	private fun getNewValidDate(): String {
		return LegalConsentDialogs.getTermsStatus()
	}
}

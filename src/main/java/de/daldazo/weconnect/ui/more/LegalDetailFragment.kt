/*
 * Displays a legal text whose location arrives through navigation arguments. onViewCreated sets up
 * the web view, then either hands a web URL to TermsOfUseWebHelper or, for a name ending in .pdf,
 * copies that asset into app storage, renders each page with PdfRenderer and shows the pages as
 * inline PNG images. In PDF mode an accept button stores the new terms version date and navigates
 * back. onResume and onStop hide and then restore the bottom navigation and menu actions when the
 * screen was opened from the main flow.
 */
package de.daldazo.weconnect.ui.more

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.utils.MainMenuManager
import app.core.HomeFragment
import app.core.LegalDetailFragmentArgs
import app.core.LinkHandlingWebViewClient
import app.core.VwcLogger
import app.core.TermsOfUseWebHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

class LegalDetailFragment : HomeFragment() {
	/**
	 * Read lazily; onResume and onStop use its isFromMain flag, while onViewCreated parses the
	 * same bundle directly through fromBundle.
	 */
	val args by navArgs<LegalDetailFragmentArgs>()

	@SuppressLint("SetJavaScriptEnabled")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.clipToOutline = true
		// Both title and url come from the arguments bundle, which must be present; a missing
		// bundle throws.
		activity?.title = LegalDetailFragmentArgs.fromBundle(arguments!!).title
		val url: String = LegalDetailFragmentArgs.fromBundle(arguments!!).url
		this.view?.findViewById<WebView>(R.id.web_view_tos)!!.webViewClient = LinkHandlingWebViewClient(activity)
		this.view?.findViewById<WebView>(R.id.web_view_tos)!!.isHorizontalScrollBarEnabled = false
		this.view?.findViewById<WebView>(R.id.web_view_tos)!!.settings.javaScriptEnabled = true
		// The check ignores case: "Terms.PDF" lowercases to "terms.pdf" and takes the PDF branch,
		// while anything else is loaded as a web page.
		if(url.lowercase(Locale.getDefault()).endsWith(".pdf")){
			showPdf(url)
		}
		else{
			this.view?.findViewById<WebView>(R.id.web_view_tos)!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
			TermsOfUseWebHelper.loadTermsUrl(url, this.view?.findViewById<WebView>(R.id.web_view_tos)!!)
		}
	}

	private fun showPdf(url: String){
		// Only the PDF path reveals the accept button and wires it to onTermsAcceptClicked.
		view?.findViewById<VWTypeFaceButton>(R.id.terms_accept_button)!!.visibility = View.VISIBLE
		view?.findViewById<VWTypeFaceButton>(R.id.terms_accept_button)!!.setOnClickListener(this::onTermsAcceptClicked)
		val onMenuItemClickListener = MenuItem.OnMenuItemClickListener { menuItem: MenuItem -> sharePdfFile(url, menuItem) }
		renderPdf(url)
	}

	// Renders every PDF page as a base64 PNG into an HTML page shown in the web view.
	private fun renderPdf(url: String) {
		// PdfRenderer needs a file descriptor, so the asset is first written to pdf.pdf in the
		// app's files directory, the same file opened below. A failed copy is only logged, and the
		// open then fails or reads a file left by an earlier call.
		copyAssetToFile(url)
		val myContext = context!!
		val file = File(myContext.filesDir.toString() + "/pdf.pdf")
		try {
			ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
				PdfRenderer(fd).use { renderer ->
					var html = "<html><body>"
					// A failure on one page is logged and skipped, so the remaining pages still
					// appear in order.
					for (i in 0 until renderer.pageCount) {
						try {
							renderer.openPage(i).use { page ->
								val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
								page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
								val stream = ByteArrayOutputStream()
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
								html += "<img src='" + "data" + ":" + "image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT) + "' />"
								// Recycling right after encoding keeps only one page's pixels
								// alive at a time, while the HTML string grows with every page.
								bitmap.recycle()
							}
						} catch (e: Exception) {
							VwcLogger.logThrowable(e)
						}
					}
					html += "</body></html>"
					// Loading with the asset base URL lets relative references resolve against the
					// app's assets; this happens once, after all pages are appended.
					view?.findViewById<WebView>(R.id.web_view_tos)!!.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
				}
			}
		} catch (e: IOException) {
			VwcLogger.logThrowable(e)
		}
		view?.findViewById<WebView>(R.id.web_view_tos)!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
	}

	@Throws(IOException::class)
	private fun copyStream(`is`: InputStream, os: OutputStream) {
		// Copies in 1024-byte chunks until read returns -1; a 2,500-byte stream is typically
		// written as 1024, 1024 and 452 bytes. Neither stream is closed here, so callers own them.
		val bufferSize = 1024
		val bytes = ByteArray(bufferSize)
		var count = 0
		while (count != -1) {
			count = `is`.read(bytes)
			if (count != -1) {
				os.write(bytes, 0, count)
			}
		}
	}

	private fun copyAssetToFile(url: String) {
		val assetManager = context!!.assets
		val `is`: InputStream
		try {
			// A missing asset is logged, and the method returns without touching pdf.pdf.
			`is` = assetManager.open(url)
		} catch (e: IOException) {
			VwcLogger.logThrowable(e)
			return
		}
		try {
			`is`.use { result ->
				AvaCarApp.getInstance().applicationContext.openFileOutput("pdf.pdf", Context.MODE_PRIVATE).use { os ->
					copyStream(result, os)
					os.flush()
				}
			}
		} catch (e: IOException) {
			VwcLogger.logThrowable(e)
		}
	}

	private fun onTermsAcceptClicked(view: View) {
		// Acceptance is recorded by saving the new version date for the terms before leaving the
		// screen.
		LegalText.TERMS_OF_USE.saveNewVersionDate()
		// termsDialog lives in the companion object, so it is shared by every instance of this
		// fragment.
		if (termsDialog != null) {
			termsDialog!!.dismiss()
		}
		findNavController().navigateUp()
	}

	private fun sharePdfFile(url:String, item:MenuItem):Boolean{
		// The path comes back even when the copy failed, so the share intent can point at a
		// missing or older Attachment.pdf.
		val filePath = copyToExternalStorage(url)
		val file = File(filePath)
		val emailIntent = Intent()
		emailIntent.action = Intent.ACTION_SEND
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
		emailIntent.type = "application/pdf"
		val chooser = Intent.createChooser(emailIntent, getString(R.string.carport_export_button))
		try {
			// A failure to start the chooser is only logged, and true is still returned, marking
			// the menu item as handled.
			startActivity(chooser)
		} catch (e: Exception) {
			VwcLogger.debug("Lawful", "Exception $e")
		}
		return true
	}

	// Copies the asset to external storage so it can be shared; returns the target path.
	private fun copyToExternalStorage(url: String?): String{
		val assetManager = context!!.assets
		// Every share writes the same Attachment.pdf at the root of external storage, replacing
		// the previous one.
		val file = Environment.getExternalStorageDirectory().toString() + File.separator + "Attachment.pdf"
		val targetFile = File(file)
		val `is`: InputStream
		try {
			// A null url throws here and, like a missing asset, is caught, logged and answered
			// with the unwritten path.
			`is` = assetManager.open(url!!)
		} catch (e: Exception) {
			VwcLogger.debug("Lawful", "copyToExternal - Exception : $e")
			return file
		}
		try {
			`is`.use { result ->
				FileOutputStream(targetFile).use { os ->
					copyStream(result, os)
					result.close()
					os.flush()
					os.close()
				}
			}
		} catch (e: Exception) {
			VwcLogger.debug("Lawful", "copyToExternal - Exception : $e")
		}
		return file
	}


	override fun onResume() {
		super.onResume()
		// The same flag gates hiding on resume and restoring in onStop, so both hooks must agree
		// or the bottom nav stays hidden.
		if(args.isFromMain){
			MainMenuManager.hideAllActions()
			(activity as? MainActivity)?.hideBottomNav()
		}
	}


	override fun onStop() {
		super.onStop()
		if(args.isFromMain){
			MainMenuManager.updateMenuState()
			(activity as? MainActivity)?.showBottomNav()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_lawful, container, false)
	}

	/**
	 * Holds state shared by all instances rather than per fragment.
	 */
	companion object {
		private var termsDialog: AlertDialog? = null
	}
}

/*
 * Shows a screen where the user reads a cached marketing consent text and disclaimer for the
 * chosen country and language, and toggles email consent. onCreate fills the texts from
 * PreferenceStore, then loads the current agreement on the app executor and sets the switch to its
 * email flag. The switch enables the send button only while its state differs from the loaded
 * agreement. Sending runs on a plain thread: it posts a new agreement or puts an edited copy, and
 * then shows a result dialog on the UI thread. On success it disables the button and sets
 * MEV_ACCEPTED, and dismissing the dialog closes the screen.
 */
package de.daldazo.avacar.ui.settings

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.core.ApiResponse
import app.core.BackgroundTask
import app.core.DialogBuilder
import app.core.MarketingManager
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.AccessibilityHelper as RichText
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.dmplib.model.marketing.MarketingAgreement
import de.daldazo.vwconnect.R
import okhttp3.ResponseBody

class MEVSettingsActivity : BaseHomeActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Null until the background load returns, or when no agreement exists; a null value makes
     * saveAgreement POST instead of PUT. Written from worker threads and read on the UI thread.
     */
    var agreement: MarketingAgreement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mev_settings)
        setupToolbar()
        val tvText: VWTypeFaceTextView = findViewById(ResourceIds.tvAgreementSummary)
        // Lets the user tap the links in the HTML-derived text.
        tvText.setMovementMethod(LinkMovementMethod())
        val tvDisclaimer: VWTypeFaceTextView = findViewById(ResourceIds.tvDisclaimer)
        tvDisclaimer.setMovementMethod(LinkMovementMethod())
        val switchEmail: SwitchCompat = findViewById(ResourceIds.switchEmail)
        switchEmail.setOnCheckedChangeListener(this)
        val sendButton: VWTypeFaceButton = findViewById(ResourceIds.btnSend)
        sendButton.setOnClickListener(this)

        // The result is ignored: if either cached text is missing, the views keep their layout
        // text.
        loadMevTexts()
        val vgo: BackgroundTask<Void?, Void, Void?> = object : BackgroundTask<Void?, Void, Void?>("MEVSettingsActivity onCreate") {
            override fun onPreExecute() {
            }

            override fun doInBackground (vararg params: Void?): Void? {
                agreement = MarketingManager.getAgreement(null)
                return null
            }

            override fun onPostExecute (result: Void?) {
                // The screen may be closing by the time the load finishes, so its views are left
                // alone.
                if (this@MEVSettingsActivity.isFinishing()) return
                val switchEmail: SwitchCompat = findViewById(ResourceIds.switchEmail)
                // A null agreement counts as unchecked. If this changes the switch,
                // onCheckedChanged sees the same value as the agreement and disables the button.
                switchEmail.setChecked(agreement?.channelEmail ?: false)
            }
        }
        vgo.executeOnExecutor(AvaCarApp.getInstance().executor)
    }

    private fun loadMevTexts(): Boolean {
        // Grab the MEV description text.
        val lang = MarketingManager.getSelectedLanguage().isoLanguageCode
        val cntry = AvaCarApp.getChosenCountry().isoCode


        // load the info text
        val key = "MEV_TEXT_KEY__" + cntry + "_" + lang
        var htmlText = PreferenceStore.getStringWithDefault(key, null)
        if (htmlText == null)
            return false
        // Index 0 is the title from string resources, not from the cache; index 1 is the trimmed
        // info HTML.
        var infoTexts = arrayOf<CharSequence>(getString(R.string.mev_settings_title), removeBreakTags(removeLineBreaks(htmlText)))

        // load the disclaimer
        val keyD = "MEV_DISCLAIMER_KEY__" + cntry + "_" + lang
        htmlText = PreferenceStore.getStringWithDefault(keyD, null)
        if (htmlText == null)
            return false
        // Splits the disclaimer into a title (before the first break tag) and a body.
        var disclamerTexts = splitOnBreak(removeBreakTags(removeLineBreaks(htmlText)).toString())

        var headline: VWTypeFaceTextView = findViewById(ResourceIds.tvHeadline)
        // Trimming runs again on the converted text. Because "\n" is in the tag list, this also
        // strips newlines at either end.
        headline.setText(removeBreakTags(removeLineBreaks( RichText.fromHtmlLinked(infoTexts[0].toString()))))
        var rawText: VWTypeFaceTextView = findViewById(ResourceIds.tvAgreementSummary)
        rawText.setText(removeBreakTags(removeLineBreaks(RichText.fromHtmlLinked(infoTexts[1].toString()))))

        headline = findViewById(ResourceIds.tvDisclaimerTitle)
        headline.setText(removeBreakTags(removeLineBreaks(RichText.fromHtmlLinked(disclamerTexts[0].toString()))))
        rawText = findViewById(ResourceIds.tvDisclaimer)
        rawText.setText(removeBreakTags(removeLineBreaks(RichText.fromHtmlLinked(disclamerTexts[1].toString()))))
        RichText.applyLinkStyle(findViewById(ResourceIds.tvDisclaimer))
        RichText.refreshLinks(findViewById(ResourceIds.tvDisclaimer))



        return true
    }

    private fun setupToolbar() {
        val toolbar: LinearLayout = findViewById(R.id.tool_bar_layout)
        setSupportActionBar(toolbar.findViewById(R.id.tool_bar) as Toolbar)
        val actionBar = supportActionBar
        // The action bar was set just above, so the !! does not fail here.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val sendButton: VWTypeFaceButton = findViewById(ResourceIds.btnSend)
        // With a stored channelEmail of true, turning the switch off enables sending. With no
        // agreement, only turning it on does.
        sendButton.setEnabled((isChecked != (agreement?.channelEmail ?: false)))
    }

    override fun onClick(v: View?) {
        // Keeps the network call off the UI thread. Each click starts a new thread, and
        // saveAgreement's lock makes them run one at a time.
        Thread { saveAgreement(this, v) }.start()
    }

    companion object {

        private fun disableView(view: View?) {
            if (view != null) {
                view!!.setEnabled(false)
            }
        }

        /**
         * Holds the activity's lock, so a second click waits for the first to finish. It then sees
         * the agreement the first stored and sends a PUT.
         */
        private fun saveAgreement(activity: MEVSettingsActivity, view: View?) = synchronized(activity) {
            var agreement: MarketingAgreement? = if ((activity.agreement != null)) {
                // Edits a copy so that a failed request leaves activity.agreement as it was.
                MarketingAgreement(activity.agreement!!)
            } else {
                null
            }
            val response: ApiResponse<ResponseBody>
            if (agreement == null) {
                // With no agreement yet, a new one is built for the current country and language
                // and POSTed.
                agreement = activity.createAgreement(activity.findViewById<SwitchCompat>(ResourceIds.switchEmail).isChecked())
                response = AvaCarApp.getInstance().serviceManager.postAgreement(agreement, null)
            } else {
                agreement.channelEmail = activity.findViewById<SwitchCompat>(ResourceIds.switchEmail).isChecked()
                response = AvaCarApp.getInstance().serviceManager.putAgreement(agreement, null)
            }
            // Only a successful send becomes the new baseline that onCheckedChanged compares
            // against.
            if (response.isSuccessful()) {
                activity.agreement = agreement
                // The view is the clicked button; it is disabled on the UI thread.
                activity.runOnUiThread(Runnable { MEVSettingsActivity.disableView(view) })
                PreferenceStore.setBoolean("MEV_ACCEPTED", true)
            }
            // The dialog is shown whether or not the request succeeded.
            activity.showResponse(response)
        }

        private fun showResultDialog(response: ApiResponse<ResponseBody>, activity: MEVSettingsActivity) {
            val titleId: Int
            val messageId: Int
            if (response.isSuccessful()) {
                titleId = R.string.information
                messageId = R.string.profile_sending_success_title
            } else {
                titleId = R.string.sp_data_sent_problem_sorry_title
                messageId = R.string.sp_data_sent_problem_title
            }
            DialogBuilder(activity)
                    .setMessage(messageId)
                    .setTitle(titleId)
                    .setPositiveButton(R.string.OK, { dialog, which ->
                        onResultDismissed(response, activity, dialog, which)
                    })
                    .show()
        }

        private fun onResultDismissed(response: ApiResponse<ResponseBody>, activity: MEVSettingsActivity, dialog: DialogInterface, button: Int) {
            // Only success closes the screen; after a failure the user stays and can send again.
            if (response.isSuccessful()) {
                activity.finish()
            }
        }

        /**
         * Order matters: each trim step checks the tags in this order. splitOnBreak splits at the
         * first tag in the list that occurs, not at the earliest break in the text.
         */
        private val lineBreakTags = arrayOf("<br/>", "<br>", "<br />", "\n")
    }

    // Strips line break tags from the end of the text.
    private fun removeLineBreaks(txt: CharSequence): CharSequence {
        var cleanText = txt
        // One pass per tag in list order. For example, "a<br>\n" only loses "\n", because "<br>"
        // was checked while the text still ended in "\n"; the result is "a<br>".
        for (tag in MEVSettingsActivity.lineBreakTags) {
            while (cleanText.endsWith(tag)) {
                cleanText = cleanText.removeSuffix(tag)
            }
        }
        return cleanText
    }

    // Strips line break tags from the start of the text.
    private fun removeBreakTags(txt: CharSequence): CharSequence {
        var cleanText = txt
        for (s in lineBreakTags) {
            // For the same reason, "\n<br>x" becomes "<br>x", since "<br>" is checked before "\n".
            while (cleanText.startsWith(s)) {
                cleanText = cleanText.removePrefix(s)
            }

        }
        return cleanText
    }

    private fun splitAtTag(text: CharSequence, tag: String): Array<CharSequence>? {
        var cleanText : CharSequence = text
        var chunks: Array<CharSequence>? = null
        // Uses the first occurrence of the tag.
        var idx: Int = cleanText.indexOf(tag)
        if (idx >= 0) {
            // The second chunk starts at the tag itself, and removeBreakTags strips it. So
            // "Title<br>Body" gives ["Title", "Body"].
            chunks = arrayOf<CharSequence>(removeBreakTags(cleanText.subSequence(0, idx).toString()), removeBreakTags(cleanText.subSequence(idx, cleanText.length).toString()))
        }
        return chunks
    }

    private fun splitOnBreak(txt: CharSequence): Array<CharSequence> {
        for (tag in lineBreakTags) {
            val chunks = splitAtTag(txt, tag)
            if (chunks != null)
                // Both chunks are trimmed at each end.
                return arrayOf<CharSequence>(removeBreakTags(removeLineBreaks(chunks[0])), removeBreakTags(removeLineBreaks(chunks[1])))
        }
        // With no break tag, the title is empty and the whole trimmed text becomes the body.
        return arrayOf<CharSequence>("", removeBreakTags(removeLineBreaks(txt)))
    }

    private fun createAgreement(isChannelEmail: Boolean) : MarketingAgreement {
        val cntry = AvaCarApp.getChosenCountry().isoCode
        val lang = MarketingManager.getSelectedLanguage().isoLanguageCode
        val ma = MarketingAgreement(countryCode = cntry, language = lang, channelEmail = isChannelEmail)
        return ma
    }

    private fun showResponse(response: ApiResponse<ResponseBody>) {
        // Called from the worker thread, so the dialog is posted to the UI thread.
        runOnUiThread(Runnable { MEVSettingsActivity.showResultDialog(response, this) })
    }
}

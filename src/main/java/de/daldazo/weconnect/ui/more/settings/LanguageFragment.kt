/*
 * Lets the user pick the app language from a searchable list and applies the choice to the running
 * app. The fragment fills a LanguageAdapter with the available languages and filters it as the
 * search field's text changes. A tap on a different language opens a yes/no dialog; on yes, the
 * language is saved and pushed into the activity's and the application's resource configurations,
 * then the list is rebuilt and the back stack popped. currentLanguage is shared by the click
 * handler, the confirmation step and the adapter, which uses it to colour the selected row.
 */
package de.daldazo.weconnect.ui.more.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.language.Language
import de.daldazo.avacar.ui.views.VWListView
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import app.core.DateUtils
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.HtmlTextHelper as HtmlText
import app.core.VwcLogger as Logger
import app.core.LocaleConfigs
import app.core.NavigationHelper
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.StatusViewModel

import java.text.Collator
import java.util.Locale

class LanguageFragment : HomeFragment(R.layout.fragment_language) {

    /**
     * Assigned in onViewCreated from the chosen language; onLanguageItemClick dereferences it with
     * !!, so it must be non-null by the time a row is tapped.
     */
    private var currentLanguage: Language? = null

    /**
     * Assigned in onViewCreated; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var languageAdapter: LanguageAdapter

    private val itemClickListener =
        AdapterView.OnItemClickListener { adapterView, view, i, l ->
            onLanguageItemClick(
                adapterView,
                view,
                i,
                l
            )
        }

    /**
     * Both the activity's and the application's Resources get the new configuration so that
     * strings resolved afterwards through either come from the new locale. DateUtils.initFormats
     * runs last, after the configuration has changed.
     */
    private fun applyLanguage(language: Language) {
        AvaCarApp.saveLanguage(language)
        AvaCarApp.getInstance().onLanguageChanged()
        Logger.debug("Language: ", language.languageCode)
        // Records in the preference store that a language change has happened.
        PreferenceStore.setBoolean("settings_change_language", true)
        val configuration = LocaleConfigs.createConfiguration(language)
        requireActivity().resources.updateConfiguration(
            configuration,
            null
        )
        AvaCarApp.getInstance().resources.updateConfiguration(
            configuration,
            null
        )
        DateUtils.initFormats()
    }

    /**
     * Returns false so the touch is not consumed and the view still receives clicks and scrolls
     * after the keyboard is hidden.
     */
    private fun handleTouchHideKeyboard(
        view: View,
        event: MotionEvent
    ): Boolean {
        hideKeyboard()
        return false
    }

    private fun hideKeyboard() {
        // With no focused view there is no window token to hide from, so nothing happens.
        val view = activity?.currentFocus
        if (view != null) {
            val imm =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Negative-button handler; the current language stays as it is.
     */
    private fun ignoreDialogClick(
        di: DialogInterface,
        i: Int
    ) {
    }

    private fun onLanguageConfirmed(
        language: Language,
        di: DialogInterface,
        i: Int
    ) {
        applyLanguage(language)
        currentLanguage = language
        // Cleared before clearFocus; if the field still has focus, the TextWatcher filters with an
        // empty query, which matches every language.
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).setText("")
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).hint =
            getString(language.nameResId)
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).clearFocus()
        hideKeyboard()
        // Clearing and reloading re-sorts the full list with the comparator, which now resolves
        // names in the new language; invalidateViews then redraws rows so the highlight follows
        // the new currentLanguage.
        languageAdapter.clear()
        languageAdapter.updateLanguages(Language.getAvailableLanguages())
        requireView().findViewById<VWListView>(ResourceIds.fragment_language_list).invalidateViews()
        androidx.navigation.Navigation.findNavController(requireView().findViewById(ResourceIds.activityRoot)).popBackStack()
        // postValue hands the new language's name to the activity-scoped StatusViewModel
        // asynchronously.
        ViewModelProviders.of(requireActivity()).get(
            StatusViewModel::class.java
        ).statusMessage.postValue(
            getString(
                language.nameResId
            )
        )
    }

    private fun onSearchFocusChanged(
        view: View,
        z: Boolean
    ) {
        // On focus the hint is blanked for typing; on losing focus the chosen language's name
        // returns as the hint and the full list replaces any filtered one. The !! requires a
        // chosen language to exist.
        if (z) {
            requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).hint = ""
        } else {
            val language = AvaCarApp.getChosenLanguage()!!
            requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).hint =
                resources.getString(language.nameResId)
            languageAdapter.updateLanguages(Language.getAvailableLanguages())
        }
    }

    private fun onLanguageItemClick(
        view: AdapterView<*>,
        view1: View,
        i: Int,
        l: Long
    ) {
        // Position refers to the adapter's current, possibly filtered, list.
        val item = languageAdapter.getItem(i) as Language
        // Case-insensitive match against the current language; choosing it again shows no dialog.
        if (item.languageCode.equals(
                currentLanguage!!.languageCode,
                true
            )
        ) {
            return
        }
        // The language name is wrapped in <b> and the result parsed as HTML, so it shows in bold.
        // The resource must contain one format placeholder; if it read "Switch to %s?", the
        // message would be "Switch to <b>Name</b>?".
        val message = String.format(getString(R.string.language_change_question),
            "<b>" + getString(item.nameResId) + "</b>"
        )
        DialogBuilder(requireActivity()).setTitle(getString(R.string.language_change_question_title)).setMessage(
            HtmlText.fromHtml(message, 0)
        ).setPositiveButton(getString(R.string.yes)) { di: DialogInterface, i: Int ->
            onLanguageConfirmed(item, di, i)
        }.setNegativeButton(getString(R.string.no)) { di: DialogInterface, i: Int ->
            ignoreDialogClick(di, i)
        }.show()
    }

    /**
     * Walks the view tree recursively: every view that is not an EditText, ViewGroups included,
     * gets a listener that hides the keyboard on touch. EditTexts are skipped so tapping the
     * search field keeps the keyboard open. setOnTouchListener replaces any touch listener a view
     * already had.
     */
    fun setupHideKeyboardOnTouch(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { view1: View, event: MotionEvent -> handleTouchHideKeyboard(view1, event) }
        }
        if (view is ViewGroup) {
            var i = 0
            while (i < view.childCount) {
                val innerView = view.getChildAt(i)
                setupHideKeyboardOnTouch(innerView)
                i++
            }
        }
    }

    /**
     * Keeps the keyboard from staying open when the fragment is no longer in the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onViewCreated(
        view: View,
        bundle: Bundle?
    ) {
        super.onViewCreated(view, bundle)
        view.clipToOutline = true
        languageAdapter =
            LanguageAdapter(Language.getAvailableLanguages())
        requireView().findViewById<VWListView>(ResourceIds.fragment_language_list).adapter = languageAdapter
        requireView().findViewById<VWListView>(ResourceIds.fragment_language_list).divider = null
        requireView().findViewById<VWListView>(ResourceIds.fragment_language_list).setOnItemClickListener(
            itemClickListener
        )
        currentLanguage = AvaCarApp.getChosenLanguage()
        // Falls back to English's name when no language has been chosen.
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).hint = resources.getString(
            currentLanguage?.nameResId ?: Language.English.nameResId
        )
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            onSearchFocusChanged(
                v,
                hasFocus
            )
        }
        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Filters only while the field has focus. Trimming drops leading and trailing
            // characters up to ' ', spaces and control characters included.
            override fun afterTextChanged(editable: Editable) {
                if (requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).hasFocus()) {
                    languageAdapter.clear()
                    val remainingLanguages = mutableListOf<Language>()
                    val s =
                        requireView().findViewById<VWTypeFaceEditText>(ResourceIds.vw_searchbar_edittext).text!!.toString()
                            .trim { it <= ' ' }
                    // Each language is kept if any of the three tests matches; an empty query
                    // keeps all of them, because contains("") is true.
                    for (language in Language.getAvailableLanguages()) {
                        val locale = Locale.forLanguageTag(language.shortCode)
                        // Match by code, by localized name, or by the language's name as written in any supported language
                        if (language.languageCode.lowercase(Locale.getDefault()).contains(s.lowercase(Locale.getDefault())) || getString(language.nameResId).lowercase(Locale.getDefault())
                                .contains(
                                    s.lowercase(Locale.getDefault())
                                ) || Language.getAvailableLanguages().any {
                                // Example: a language with shortCode "de" and the query "germ".
                                // Displayed in the locale of an available "en" language, its name
                                // is "German", which contains "germ", so it stays in the list
                                // whatever the app's current language.
                                locale.getDisplayLanguage(
                                    Locale.forLanguageTag(
                                        it.shortCode
                                    )
                                ).lowercase(Locale.getDefault()).contains(s.lowercase(Locale.getDefault()))
                            }) {
                            remainingLanguages.add(language)
                        }
                    }
                    // updateLanguages sorts this list before showing it.
                    languageAdapter.updateLanguages(remainingLanguages)
                }
            }
        })
        setupHideKeyboardOnTouch(requireView().findViewById(ResourceIds.activityRoot))
    }

    /**
     * Inner class so it can reach the fragment's getString, resources and currentLanguage.
     */
    inner class LanguageAdapter(initialLanguages: MutableList<Language>) :
        BaseAdapter() {
        private var languages = initialLanguages

        /**
         * PRIMARY strength ignores case and accent differences, so "élan" and "Elan" compare
         * equal. Names are compared as resolved in the current resources, and a new Collator is
         * created for each comparison.
         */
        private val comparator : (Language, Language) -> Int = { a, b ->
            val collator = Collator.getInstance(Locale.getDefault())
            collator.strength = Collator.PRIMARY
            collator.compare(getString(a.nameResId), getString(b.nameResId))
        }

        init {
            languages.sortWith { a, b -> comparator(a, b) }
        }

        /**
         * Sorts the caller's list in place, then copies it into the adapter's own list and
         * redraws.
         */
        fun updateLanguages(newList: MutableList<Language>) {

            newList.sortWith { a, b -> comparator(a, b) }

            languages.clear()
            languages.addAll(newList)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return languages.size
        }

        override fun getItem(i: Int): Any {
            return languages[i]
        }

        /**
         * The id is the position, so ids shift whenever the list is filtered.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(
            i: Int,
            view: View?,
            viewGroup: ViewGroup
        ): View {
            // Reuses the recycled row when one is passed and inflates a new one only when it is
            // null.
            var view = view
            val item = getItem(i) as Language
            if (view == null) {
                view =
                    LayoutInflater.from(requireActivity()).inflate(R.layout.simple_list_entry, viewGroup, false)
            }
            view!!.findViewById<TextView>(R.id.simpleListEntryTextView).text = resources.getString(item.nameResId)
            // Colours depend on the REDESIGN feature: the current language's row gets textColor,
            // every other row gets faceTextColor.
            val textColor = if (Feature.REDESIGN.checkConditions()) R.color.grey_300 else R.color.vwGreyDark
            val faceTextColor = if (Feature.REDESIGN.checkConditions()) R.color.blue_600 else R.color.vwTextDarkGrey
            if (item.languageCode.equals(
                    currentLanguage?.languageCode,
                    true
                )
            ) {
                view.findViewById<VWTypeFaceTextView>(ResourceIds.main_view_text_title).setTextColor(resources.getColor(textColor))
            } else {
                view.findViewById<VWTypeFaceTextView>(ResourceIds.main_view_text_title).setTextColor(resources.getColor(faceTextColor))
            }
            // The last row hides its separator. INVISIBLE keeps the separator's space in the
            // layout. VISIBLE must be set in the else branch because a recycled row may carry
            // INVISIBLE from an earlier last position.
            if (i == count - 1) {
                view.findViewById<View>(R.id.separator).visibility = View.INVISIBLE
            } else {
                view.findViewById<View>(R.id.separator).visibility = View.VISIBLE
            }
            return view
        }

        /**
         * Empties the list and redraws; in this fragment it is always called just before the list
         * is refilled.
         */
        fun clear() {
            languages.clear()
            notifyDataSetChanged()
        }
    }
}

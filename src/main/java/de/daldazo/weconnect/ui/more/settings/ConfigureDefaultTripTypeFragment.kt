/*
 * A settings screen where the user picks a default trip type from a dropdown and renames two
 * individual trip types, with each choice written to PreferenceStore. onCreateView binds the views
 * and seeds the "default_trip_type" preference. onViewCreated then wires the dropdown and the two
 * name fields, and onResume refreshes the dropdown label. Renaming a field stores the new name,
 * rebuilds the dropdown adapter so its labels show it, and rewrites the dropdown text when the
 * renamed entry is the selected one. The window's soft input mode is swapped to adjust-pan for the
 * fragment's lifetime and restored in onDestroy.
 */
package de.daldazo.weconnect.ui.more.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.ViewModelProviders
import app.core.ConfigureDefaultTripTypeFragmentArgs
import app.core.HomeFragment
import androidx.navigation.NavArgsLazy as LazyArgs
import app.core.PreferenceStore
import app.core.TextFieldHelper
import app.core.TripTypeDropdownAdapter
import app.core.TripTypeDropdowns
import app.core.SharedTripViewModel
import com.google.android.material.textfield.TextInputLayout
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import androidx.navigation.Navigation

class ConfigureDefaultTripTypeFragment : HomeFragment() {

    /**
     * Obtained at activity scope in onCreateView, so the isSaving flag set in isActive can be seen
     * by other fragments of the same activity.
     */
    lateinit var tripViewModel: SharedTripViewModel

    /**
     * All view fields are assigned in bindViews, which must run before setupViews, onResume or any
     * text watcher touches them.
     */
    private lateinit var individualOneEditText: AppCompatAutoCompleteTextView
    private lateinit var individualOneLayout: TextInputLayout

    private lateinit var individualTwoEditText: AppCompatAutoCompleteTextView
    private lateinit var individualTwoLayout: TextInputLayout

    private lateinit var defaultTripTextView: AppCompatAutoCompleteTextView
    private lateinit var defaultTripTypeLayout: TextInputLayout

    /**
     * Args are read lazily from the fragment's arguments bundle, and reading them throws
     * IllegalStateException when the fragment was opened without arguments.
     */
    val args: ConfigureDefaultTripTypeFragmentArgs by LazyArgs(ConfigureDefaultTripTypeFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    /**
     * Copied from the navigation args in onCreateView and read in isActive.
     */
    private var saveOnExit = false
    /**
     * Holds the window's mode from before onCreate overrides it, so onDestroy can put it back. It
     * stays null when there is no activity or window attributes.
     */
    private var savedSoftInputMode: Int? = null

    /**
     * defaultName is the localized individual name for "1" or "2". It picks the preference key to
     * write, serves as the fallback for blank input and becomes the floating hint once the text
     * differs from it.
     */
    private fun setupIndividualField(layout: TextInputLayout, view: AppCompatAutoCompleteTextView, defaultName: String) {
        val context = activity?.baseContext

        // The hint starts as a single space and is replaced by defaultName only on the first
        // change to other text.
        TextFieldHelper.INSTANCE.setHintSafe(layout, " ")

        // Taps on the surrounding layout are forwarded to the text view's click handling.
        layout.setOnClickListener {
            view.callOnClick()
        }

        view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Text equal to the default name is ignored entirely: the hint stays, nothing is
                // stored and the dropdown is not rebuilt.
                if (text.toString() != defaultName) {
                    TextFieldHelper.INSTANCE.setHintSafe(layout, defaultName)

                    var trimmedText = text?.trim().toString()
                    // Blank or whitespace-only input stores the field's own default name, never an
                    // empty string. Clearing field two, for example, saves the localized "2" name.
                    if (trimmedText == "") {
                        trimmedText = if (defaultName == resources.getString(R.string.trip_type_individual_name, "1"))
                            resources.getString(R.string.trip_type_individual_name, "1")
                        else
                            resources.getString(R.string.trip_type_individual_name, "2")
                    }
                    // A defaultName matching the "1" string writes the first custom-name key, and
                    // any other value writes the second.
                    PreferenceStore.setString(
                        if (defaultName == resources.getString(R.string.trip_type_individual_name, "1"))
                            "default_trip_type_custom_name_one"
                        else
                            "default_trip_type_custom_name_two",
                        trimmedText
                    )

                    // Set the labels
                    defaultTripTextView.setAdapter(
                        context?.let { TripTypeDropdowns.createTripTypeAdapter(it, 2) }
                    )

                    // Find the position of the edited entry
                    val position = (defaultTripTextView.adapter as TripTypeDropdownAdapter).findPositionByName(trimmedText)

                    // Update the title of this dropdown
                    if ((defaultTripTextView.adapter as TripTypeDropdownAdapter).selectedPosition == position) {
                        // Passing false as the second argument sets the text without filtering, so
                        // the dropdown list does not pop open while the user types in the name
                        // field.
                        defaultTripTextView.setText(
                            context?.let {
                                Trip.TripType.fromKey(Trip.TripType.getDefaultType().getValue()).getLabel(it)
                            }, false
                        )
                    }
                }
            }
        })
    }

    /**
     * Called from onCreateView, which runs before onViewCreated, so the lateinit fields are ready
     * when setupViews runs.
     */
    private fun bindViews(view: View) {
        with(view) {
            defaultTripTextView = findViewById<AppCompatAutoCompleteTextView>(R.id.configureTripsTypeDefaultTripTextView)
            defaultTripTypeLayout = findViewById<TextInputLayout>(R.id.configureTripsTypeDefaultTripTypeLayout)
            val defaultTripDescTextView =
                findViewById<VWTypeFaceTextView>(R.id.configureTripsTypeDefaultTripDescTextView)

            val individualLayout =
                findViewById<LinearLayout>(R.id.configureTripsTypeIndividualLinearLayout)

            individualOneEditText =
                findViewById<AppCompatAutoCompleteTextView>(R.id.configureTripsTypeIndividualOneEditText)
            individualTwoEditText =
                findViewById<AppCompatAutoCompleteTextView>(R.id.configureTripsTypeIndividualTwoEditText)

            individualOneLayout =
                findViewById<TextInputLayout>(R.id.configureTripsTypeIndividualOneEditTextLayout)
            individualTwoLayout =
                findViewById<TextInputLayout>(R.id.configureTripsTypeIndividualTwoEditTextLayout)
        }
    }

    /**
     * The selection listener uses the clicked position as an index into
     * Trip.TripType.getAllTypes(), so the adapter's entries must be in that same order.
     */
    private fun setupViews() {
        // region Dropdowns
        // set adapter
        val context = activity?.baseContext
        defaultTripTextView.setAdapter(
            context?.let { TripTypeDropdowns.createTripTypeAdapter(it, 2) }
        )

        // make sure the dropdown is always opened after every click
        TripTypeDropdowns.enableDropDownOnClick(defaultTripTextView)
        // Store the selected trip type as the default one
        TripTypeDropdowns.setOnTripTypeSelected(
            defaultTripTextView,
            { _, position ->
                PreferenceStore.setString(
                    "default_trip_type",
                    Trip.TripType.getAllTypes().toList()[position].getValue()
                )
            }
        )
        // Set the first entry we see to the default trip type
        TripTypeDropdowns.setTripTypeHint(
            defaultTripTextView,
            defaultTripTypeLayout,
            resources
        )
        // endregion Dropdowns

        // region EditTexts
        setupIndividualField(
            individualOneLayout,
            individualOneEditText,
            resources.getString(R.string.trip_type_individual_name, "1")
        )
        setupIndividualField(
            individualTwoLayout,
            individualTwoEditText,
            resources.getString(R.string.trip_type_individual_name, "2")
        )

        // Setting the stored names fires the watchers registered just above, so these lines must
        // come after setupIndividualField. A stored blank name is rewritten to the default name by
        // that watcher path.
        individualOneEditText.setText(PreferenceStore.getString("default_trip_type_custom_name_one"))
        individualTwoEditText.setText(PreferenceStore.getString("default_trip_type_custom_name_two"))
    }

    /**
     * While saveOnExit is true, every call marks the shared trip as saving and pops this screen
     * off the back stack. The return value still comes from the superclass.
     */
    override fun isActive(): Boolean {
        // When this screen should save on exit, mark the trip as saving and navigate back
        if (saveOnExit) {
            tripViewModel.isSaving = true
            this.view?.let {
                Navigation.findNavController(it).popBackStack()
            }
        }
        return super.isActive()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Captured before the override below so that onDestroy can restore it.
        savedSoftInputMode = activity?.window?.attributes?.softInputMode

        // With adjust-pan, the window pans to keep the focused name field above the keyboard
        // rather than resizing the layout.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_configure_trips_type, container, false)

        activity?.let {
            // Sharing the view model through the activity lets the isSaving flag outlive this
            // fragment.
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }

        // region SafeArgs
        saveOnExit = args.saveOnExit
        // endregion SafeArgs

        bindViews(rootView)

        // Set the default type internally if it is not set yet
        if (PreferenceStore.getStringWithDefault("default_trip_type", null) == null) {
            // Ensures the preference holds a value before the dropdown is shown, falling back to
            // the type's built-in default.
            PreferenceStore.setString("default_trip_type", Trip.TripType.getDefaultType().getValue())
        }

        return rootView
    }

    /**
     * The mode is restored in onDestroy rather than onDestroyView, matching where it was saved in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Before leaving this screen restore the soft input mode properly
        savedSoftInputMode?.let {
            activity?.window?.setSoftInputMode(it)
        }
    }

    /**
     * Opening this screen sets all three one-time flags, so the badge, tooltip and smartcard are
     * treated as already seen.
     */
    override fun onResume() {
        super.onResume()
        // Mark that we don't need to show the "NEW" icon anymore on the individual smart card
        PreferenceStore.setBoolean(
            "default_trip_type_new_label_icon_shown",
            true
        )
        // Mark that we don't need to show the "YOUR NEW SHORTCUT" tooltip anymore on the individual smart card
        PreferenceStore.setBoolean(
            "default_trip_type_tooltip_shown",
            true
        )
        // Mark the smartcard as shown
        PreferenceStore.setBoolean(
            "individual_type_trip_smartcard_shown",
            true
        )

        // refresh the default dropdown, make sure it always has the current value
        // dont use the initial value here
        defaultTripTextView.setText(
            activity?.let {
                // The label is re-read on every resume rather than kept from setup, and setText
                // again runs without filtering.
                Trip.TripType.fromKey(Trip.TripType.getDefaultType().getValue()).getLabel(it.baseContext)
            },
            false
        )
    }

    /**
     * setupViews relies on the fields bound in onCreateView and on the stored default type seeded
     * there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}

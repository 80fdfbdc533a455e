/*
 * Lets the user edit first name, last name, an academic title and a salutation, then hands the
 * edited profile on when the screen pauses. onCreateView loads the profile from the host
 * VWProfileActivity or from the activity-scoped ProfileViewModel. It then calls initViews, which
 * binds the field references and fills both spinners, and only after that populateFields, which
 * copies stored values into the views. onPause reverses the flow: saveProfile copies the views
 * into the profile, the attached ResultListener (if any) receives it, and the ProfileViewModel
 * store is updated. For Japanese, the first-name row is moved below the last-name row.
 */
package de.daldazo.avacar.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.core.HomeFragment;
import app.core.OptionLists;
import app.core.OptionSpinnerAdapter;
import app.core.ProfileSettingsNameFragmentArgs;
import app.core.ProfileViewModel;
import app.core.ResultListener;
import app.core.SelectionItem;
import app.core.UserProfile;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner;
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.List;

public class ProfileSettingsNameFragment extends HomeFragment {
    /**
     * The four view references stay null until initViews runs; saveProfile and populateFields both
     * rely on them being set.
     */
    private EditText firstNameField;
    private EditText lastNameField;
    private Spinner titleSpinner;
    private Spinner graduationSpinner;
    /**
     * Replaced by populateFields even with null. saveProfile then creates a fresh UserProfile, so
     * onPause always has an object to hand on.
     */
    private UserProfile profile;

    /**
     * Set only when the host context implements ResultListener; otherwise it stays null, and
     * onPause skips the callback.
     */
    ResultListener listener;

    /**
     * Finds the description TextView inside the given view and appends an asterisk, e.g. "First
     * name" becomes "First name*". Each call adds one more asterisk.
     */
    private void markRequired(TextView descriptionView, TextView valueView) {
        // Add * to the description
        this.getDescriptionView(descriptionView).setText(this.getDescriptionView(descriptionView).getText()+"*");
    }

    /**
     * On Enter, focus moves to the last-name field and the keyboard is asked for 500 ms later.
     * Both branches return false, so the key event is not consumed and the EditText still handles
     * it normally.
     */
    private boolean onFirstNameKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            this.lastNameField.requestFocus();
            this.lastNameField.postDelayed(this::showKeyboard, 500L);
            return false;
        } else  {
            return false;
        }
    }

    /**
     * Inserts a blank SelectionItem at the head of the list itself when its first label is
     * non-empty, so the spinner opens on an empty choice. For example, labels ["Dr.", "Prof."]
     * become ["", "Dr.", "Prof."] with position 0 selected. A null or empty list goes to the
     * adapter unchanged.
     */
    private void populateSpinner(Spinner spinner, List<SelectionItem> options) {
        if (options != null && !options.isEmpty() && !options.get(0).getLabel().isEmpty()) {
            options.add(0, new SelectionItem("", "", "", ""));
        }
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), options);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    private void showKeyboard() {
        // This runs from a delayed post, by which time the fragment may be detached; getContext()
        // then returns null and the keyboard request is skipped.
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.lastNameField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Copies the edited views into the profile. The country always comes from the app's chosen
     * country, not from any field.
     */
    private void saveProfile() {
        // Create a new profile object if it does not exist
        if (this.profile == null) {
            this.profile = new UserProfile();
        }

        this.profile.setFirstName(this.firstNameField.getText().toString());
        this.profile.setSurname(this.lastNameField.getText().toString());
        this.profile.setCountry(AvaCarApp.getChosenCountry().getIsoCode());

        SelectionItem selectedTitle  = (SelectionItem)this.titleSpinner.getSelectedItem();
        // A null selection or the blank placeholder stores "" rather than the placeholder's value;
        // any other selection stores the item's value, not its label.
        this.profile.setTitle((selectedTitle == null || selectedTitle.getLabel().isEmpty()) ? "" : selectedTitle.getValue());
        SelectionItem selectedGraduation  = (SelectionItem)this.graduationSpinner.getSelectedItem();
        this.profile.setSalutation((selectedGraduation == null || selectedGraduation.getLabel().isEmpty()) ? "" : selectedGraduation.getValue());

        Language language = AvaCarApp.getChosenLanguage();
        this.profile.setLanguageCode(language.getShortCode());
        // Only when the chosen language has an empty short code is the locale set, and then to the
        // chosen country's ISO code; otherwise the locale is left as it was.
        if (this.profile.getLanguageCode().equalsIgnoreCase("")) {
            this.profile.setLocale(AvaCarApp.getChosenCountry().getIsoCode());
        }
    }

    /**
     * Runs after initViews, because it writes into the views bound there. A null profile leaves
     * all fields empty and both spinners on position 0.
     */
    private void populateFields(UserProfile profile) {
        this.profile = profile;
        if (profile == null) return;

        this.firstNameField.setText(profile.getFirstName());
        this.lastNameField.setText(profile.getSurname());

        // Select the stored values in the spinners
        List<SelectionItem> academicTitles = OptionLists.academicTitles();
        List<SelectionItem> graduations = OptionLists.salutations();

        // The first item whose value equals the stored salutation wins, and its index in this list
        // becomes the spinner position. With no match, the spinner keeps position 0, the selection
        // populateSpinner set.
        for (int i = 0; i < graduations.size(); i++) {
            if (graduations.get(i).getValue().equals(profile.getSalutation())) {
                this.graduationSpinner.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < academicTitles.size(); i++) {
            if (academicTitles.get(i).getValue().equals(profile.getTitle())) {
                this.titleSpinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * Looks up the description TextView by a fixed id, so the view passed in must contain that
     * child.
     */
    private TextView getDescriptionView(View view) {
        return view.findViewById(R.id.layoutAdditionalDataDescription);
    }

    /**
     * Overrides the HomeFragment hook with false for this screen.
     */
    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public void setupUpButton() {
        ProfileSettingsNameFragmentArgs profileSettingsNameFragmentArgs = ProfileSettingsNameFragmentArgs.fromBundle(getArguments());
        if (profileSettingsNameFragmentArgs.isFullscreen()) {
            MainMenuManager.INSTANCE.hideAllActions();
            if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).resetNavigation();
        } else {
            super.setupUpButton();
        }

        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).showNavigation();
    }

    /**
     * Must run before populateFields and saveProfile, since it assigns the four view fields they
     * use.
     */
    protected void initViews(View v) {
        VWLinearLayout container = v.findViewById(R.id.containerProfileSettings);
        LinearLayout textLayout = v.findViewById(R.id.setting_vw_id_title_include);
        VWTypeFaceTextView textView = textLayout.findViewById(R.id.layoutAdditionalTextView);
        textView.setText(R.string.vw_id_name);
        ImageView imageView = textLayout.findViewById(R.id.layoutAdditionalDataImage);
        imageView.setImageResource(R.drawable.registration_myvw_id);
        ImageView rightImageView = textLayout.findViewById(R.id.layoutAdditionalImageRight);
        rightImageView.setVisibility(View.INVISIBLE);

        // spinner for selecting title
        LayoutViewSpinner title = v.findViewById(R.id.profile_settings_title);
        this.titleSpinner = title.getSpinnerView();
        title.getTextViewDescription().setText(R.string.profile_settings_graduation);

        // For Mexico the title row is hidden but still filled, so saveProfile reads its untouched
        // blank selection and stores "" as the title.
        if (AvaCarApp.getChosenCountry() == Country.Mexico) {
            title.setVisibility(View.GONE);
        }


        // spinner for selecting graduation (Miss, Ms, Mr, ...)
        LayoutViewSpinner graduation = v.findViewById(R.id.profile_settings_graduation);
        this.graduationSpinner = graduation.getSpinnerView();
        // The asterisk is added to the string here directly instead of through markRequired, which
        // reads the layout's own description text.
        graduation.getTextViewDescription().setText(getString(R.string.profile_settings_title)+ "*");

        LayoutViewEditText nameField = v.findViewById(R.id.profile_settings_firstname);
        this.firstNameField = nameField.getEditText();
        // OR-ing the flag keeps the input type bits the layout already set and only adds word
        // capitalisation.
        this.firstNameField.setInputType(this.firstNameField.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS); // Capitalize each word
        markRequired(nameField.getTextViewDescription(), nameField.getEditText());
        this.firstNameField.setOnKeyListener(this::onFirstNameKey);

        LayoutViewEditText lastNameField = v.findViewById(R.id.profile_settings_lastname);
        this.lastNameField = lastNameField.getEditText();
        this.lastNameField.setInputType(this.lastNameField.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS); // Capitalize each word
        markRequired(lastNameField.getTextViewDescription(), lastNameField.getEditText());


        // Both spinners must have adapters before populateFields sets their selections.
        populateSpinner(titleSpinner, OptionLists.academicTitles());
        populateSpinner(graduationSpinner, OptionLists.salutations());

        // Japanese requires to switch the order of first and last name
        if (AvaCarApp.getChosenLanguage() == Language.Japanese && container != null) {
            lastNameField.setSeparatorVisibility(View.VISIBLE);
            nameField.setSeparatorVisibility(View.GONE);
            container.removeView(nameField);
            container.addView(nameField, container.getChildCount());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException only means the host does not take results, so listener simply stays
        // null.
        try {
            this.listener = (ResultListener)context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    /**
     * Profile lookup, view binding and field filling must happen in this order for the views to
     * show stored values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_settings_name, container, false);
        if (getActivity() instanceof VWProfileActivity) {
            profile = ((VWProfileActivity)getActivity()).getProfile();
        } else {
            ProfileViewModel profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
            profile = profileViewModel.getProfileStore().getCurrentProfile();
        }

        this.initViews(v);
        this.populateFields(profile);
        return v;
    }

    /**
     * Saving on pause means edits reach the listener and the store whenever the screen is left.
     * Changes made in the activity-scoped ProfileViewModel are then seen by the other profile
     * screens of the same activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveProfile();
        if (this.listener != null) {
            this.listener.onResult(this.profile);
        }
        ProfileViewModel viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        viewModel.getProfileStore().setCurrentProfile(profile);
    }

}

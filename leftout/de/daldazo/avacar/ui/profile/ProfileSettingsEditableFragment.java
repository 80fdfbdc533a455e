/*
 * Runs an editable profile form with two collapsible sections, one for salutation, academic title
 * and first and last name and one for dialing code and mobile number. Each section's header row
 * shows a live preview built from its inputs. The preview texts and the input fields both count as
 * required fields. The save button checks those fields and the salutation choice, then writes the
 * inputs into the held UserProfile and sends it to the service manager. The server's reply either
 * finishes the activity or shows an error and scrolls to the failing section.
 */
package de.daldazo.avacar.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.PhonePickerAdapter;
import app.core.UserProfile;
import app.core.FuelLogSpinnerAdapter;
import app.core.DialogBuilder;
import app.core.PhoneNumberHelper;
import app.core.AppLog;
import app.core.DialogHelper;
import app.core.ProfileResult;
import app.core.ResultCode;
import app.core.SalutationOptions;
import app.core.LabeledOption;
import app.core.ProfileUtils;
import app.core.ProfileResult;
import app.core.ResultCode;

import org.json.JSONException;

/**
 * Builds on ProfileSettingsFragment, whose nameRow, phoneRow, circleLayout and changeDataButton
 * views it reads and rewires; initViews must run before setupEditButton, because the listeners use
 * the spinners and edits that initViews looks up.
 */
public class ProfileSettingsEditableFragment extends ProfileSettingsFragment {

    //expandable form fields
    private View nameExpandableLayout;
    EditText firstNameEdit;
    private EditText lastNameEdit;
    private Spinner titleSpinner;
    private Spinner graduationSpinner;
    private View phoneLayout;
    Spinner dialingCodeSpinner;
    private EditText mobileNumberEdit;
    private View dialingLayout;
    private ScrollView scrollView;
    /**
     * Set only by the save button's check and read by onProfileResponse, so a successful server
     * reply closes the screen only after a save that passed validation.
     */
    private boolean formValid = false;

    private UserProfile profile;
    private String profileId;
    /**
     * Filled by markRequired in initViews order: first name edit, last name edit, name preview,
     * mobile edit, phone preview; the save check relies on that order to tell which section to
     * open.
     */
    final List<TextView> requiredFields = new ArrayList<>();
    /**
     * Each pair holds the collapsible content first and its clickable header row second;
     * expandSection walks all of them to keep at most one section open.
     */
    final List<Pair<View, View>> expandablePairs = new ArrayList<>();

    /**
     * The two flags travel in the argument bundle under FIRST_START and FROM_AGREEMENT, which
     * survives fragment recreation, unlike constructor arguments.
     */
    public static ProfileSettingsEditableFragment newInstance(Boolean firstStart, boolean fromAgreement) {
        ProfileSettingsEditableFragment profileSettingsFragment = new ProfileSettingsEditableFragment();
        Bundle args = new Bundle();
        args.putBoolean("FIRST_START", firstStart);
        args.putBoolean("FROM_AGREEMENT", fromAgreement);
        profileSettingsFragment.setArguments(args);
        return profileSettingsFragment;
    }

    /**
     * Collapses every known section first, including this one, then shows the content and swaps
     * the header icon, so the sections behave like an accordion.
     */
    private void expandSection(final View content, View root) {
        for (Pair<View, View> views : expandablePairs) {
            collapseSection(views.first, views.second);
        }
        content.setVisibility(View.VISIBLE);
        ImageView expandableIcon = root.findViewById(R.id.expandableIcon);
        expandableIcon.setImageResource(R.drawable.miniicons_lessinfos);
        // The header's top is read now, and the scroll is posted so it runs after the new
        // visibility has been laid out.
        final int top = root.getTop();
        scrollView.post(() -> scrollView.scrollTo(0, top));
    }

    private TextView findDescriptionView(View fieldLayout) {
        return fieldLayout.findViewById(R.id.layoutAdditionalDataDescription);
    }

    @Override
    public void setupEditButton()
    {
        super.setupEditButton();
        //check required fields on click
        changeDataButton.setOnClickListener(v -> {
            // Incremented before each test, so the first empty field reports 1; if none is empty
            // the loop ends with 5 and invalidField stays null.
            int fieldNo = 0;
            boolean isValid = true;
            TextView invalidField = null;
            for (TextView field : requiredFields) {
                ++fieldNo;
                if (field.getText().toString().isEmpty()) {
                    invalidField = field;
                    isValid = false;
                    break;
                }
            }
            final LabeledOption graduation = (LabeledOption) graduationSpinner.getSelectedItem();
            // An empty salutation label means the blank placeholder is selected, which fails the
            // form even when every text field has content.
            if (isValid && !graduation.getLocalizedLabel().isEmpty()) {
                formValid = true;
                saveProfile(true);
            } else {
            formValid = false;
            final TextView firstInvalidField = invalidField;
            final int invalidFieldNo = fieldNo;
            // On dismiss, the section holding the first empty field is opened and scrolled to; if
            // only the salutation is missing, invalidField is null and just the message appears.
            new DialogBuilder(this.getActivity()).setCancelable(false).setMessage(R.string.vw_required_fields_not_filled_text).setPositiveButton(R.string.OK, null).setOnDismissListener(dialog -> {
                if (firstInvalidField != null) {
                    int[] location = new int[2];
                    View row;
                    // Positions 1 to 3 are first name, last name and name preview, which live in
                    // the name section; for example, an empty mobile edit reports 4 and opens the
                    // phone section.
                    if (invalidFieldNo < 4) {
                        //first name, last name, graduation
                        expandSection(nameExpandableLayout, nameRow);
                        row = nameRow;
                    } else {
                        //mobile number
                        expandSection(phoneLayout, phoneRow);
                        row = phoneRow;
                    }
                    location[1] = row.getTop();
                    scrollView.post(() -> scrollView.scrollTo(0, location[1]));
                    //when graduation is not filled, then show the dropdown
                    if (((LabeledOption) graduationSpinner.getSelectedItem()).getLocalizedLabel().isEmpty()) {
                        nameExpandableLayout.setFocusableInTouchMode(true);
                        nameExpandableLayout.setFocusable(true);
                        nameExpandableLayout.requestFocus();
                        graduationSpinner.performClick();
                    } else {
                        firstInvalidField.requestFocus();
                    }
                }
            }).show();
        }});
        //set expandable behavior
        for (Pair<View, View> expandablePair : expandablePairs) {
                final View content = expandablePair.first;
                final View root = expandablePair.second;
                // A click on a header toggles its section: a hidden section is expanded, otherwise
                // it is collapsed.
                root.setOnClickListener(v -> {
                    if (content.getVisibility() == View.GONE) {
                        expandSection(content, root);
                    } else {
                        //hide the keyboard if being shown
                        final View editText = content.findViewById(R.id.layoutAdditionalDataEditText);
                        //if there is a keyboard, hide it.
                        if(editText!= null)
                        {
                            // Before collapsing, the keyboard is hidden and focus is cleared from
                            // the section's edit field, so no input stays focused inside hidden
                            // content.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                            editText.clearFocus();
                        }
                        collapseSection(content, root);
                    }
                });
        }
        //set update preview listeners
        dialingCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null adapter item leaves the phone preview unchanged.
                final LabeledOption item = (LabeledOption) dialingCodeSpinner.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                updatePhonePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener serves both the title and the salutation spinners, because both only feed
        // the name preview.
        final AdapterView.OnItemSelectedListener titleSelectionChanged = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateNamePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        titleSpinner.setOnItemSelectedListener(titleSelectionChanged);
        graduationSpinner.setOnItemSelectedListener(titleSelectionChanged);

        // Each non-empty first-name edit updates the avatar circle to its uppercased first letter;
        // clearing the field leaves the last letter shown.
        firstNameEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty() && circleLayout != null) {
                    VWTypeFaceTextView circleText = circleLayout.findViewById(R.id.myVolkswagenCircleText);
                    circleText.setText(firstNameEdit.getText().toString().toUpperCase().charAt(0) + "");
                }
                updateNamePreview();
            }
        });

        lastNameEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateNamePreview();
            }
        });

        mobileNumberEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updatePhonePreview();
            }
        });
    }

    /**
     * Error code 309 opens the phone section and scrolls to the mobile edit, whose position is the
     * header's top plus the edit's top; any other code scrolls to the scroll view's own top.
     */
    public void scrollToField(int errorCode) {
        int vTop = scrollView.getTop();
        if (errorCode == 309) {
           //mobile phone
            expandSection(phoneLayout, phoneRow);
            vTop = phoneRow.getTop() + mobileNumberEdit.getTop();
            mobileNumberEdit.requestFocus();
        }
        final int finalVTop = vTop;
        scrollView.post(() -> scrollView.scrollTo(0, finalVTop));
    }

    /**
     * Hides the content and restores the "more infos" icon on its header; it does not touch focus
     * or the keyboard.
     */
    private void collapseSection(final View content, View root) {
        content.setVisibility(View.GONE);
        ImageView expandableIcon = root.findViewById(R.id.expandableIcon);
        expandableIcon.setImageResource(R.drawable.miniicons_moreinfos);
    }

    @Override
    protected void initViews(View profileSettingsView) {
        super.initViews(profileSettingsView);
        scrollView = profileSettingsView.findViewById(R.id.scrollView_ProfileSettingsEditable);
        // initViews runs on every onCreateView, so the list is emptied first to avoid collecting
        // duplicate or stale views.
        requiredFields.clear();
        scrollView.setSmoothScrollingEnabled(true);
        // initialize name section
        nameExpandableLayout = profileSettingsView.findViewById(R.id.vw_id_name_expandable_layout);
        final View titleLayout = profileSettingsView.findViewById(R.id.profile_settings_title);
        // disable title field separator
        final View separator = titleLayout.findViewById(R.id.layoutAdditionalDataSeparator);
        separator.setVisibility(View.GONE);
        titleSpinner = findAdditionalSpinner(titleLayout);
        findAdditionalImage(titleLayout).setVisibility(View.GONE);
        final TextView titleDescription = titleLayout.findViewById(R.id.layoutAdditionalDataDescription);
        titleDescription.setText(R.string.profile_settings_graduation);

        final View graduationLayout = profileSettingsView.findViewById(R.id.profile_settings_graduation);
        // disable graduation field separator
        final View graduationSeparator = graduationLayout.findViewById(R.id.layoutAdditionalDataSeparator);
        graduationSeparator.setVisibility(View.GONE);
        graduationSpinner = findAdditionalSpinner(graduationLayout);
        findAdditionalImage(graduationLayout).setVisibility(View.GONE);
        final TextView graduationDescription = graduationLayout.findViewById(R.id.layoutAdditionalDataDescription);
        graduationDescription.setText(getString(R.string.profile_settings_title) + "*");

        final LayoutViewEditText firstNameLayout = (LayoutViewEditText) profileSettingsView.findViewById(R.id.profile_settings_firstname);
        firstNameEdit = firstNameLayout.getEditText();
        // The cap-words flag is OR-ed into the existing input type, so the text class and other
        // flags the layout set are kept.
        firstNameEdit.setInputType(firstNameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        markRequired(findDescriptionView(firstNameLayout), findAdditionalEditText(firstNameLayout));
        final LayoutViewEditText lastNameLayout = (LayoutViewEditText) profileSettingsView.findViewById(R.id.profile_settings_lastname);
        lastNameEdit = lastNameLayout.getEditText();
        lastNameEdit.setInputType(lastNameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        findAdditionalImage(lastNameLayout).setVisibility(View.GONE);
        markRequired(findDescriptionView(lastNameLayout), findAdditionalEditText(lastNameLayout));
        // The name preview text counts as a required field, so the name section fails the check
        // unless updateNamePreview has produced a non-empty text.
        markRequired(findDescriptionView(nameRow), nameRow.findViewById(R.id.layoutAdditionalTextView));
        // initialize phone section
        phoneLayout = profileSettingsView.findViewById(R.id.vw_id_phone_expandable_layout);
        View mobileLayout = phoneLayout.findViewById(R.id.mobile_number);
        mobileLayout.findViewById(R.id.layoutAdditionalDataImage).setVisibility(View.GONE);
        TextView mobileNumberDescription = mobileLayout.findViewById(R.id.layoutAdditionalDataDescription);
        mobileNumberDescription.setText(R.string.profile_settings_mobilenumber);
        dialingLayout = phoneLayout.findViewById(R.id.dialing_spinner);
        dialingLayout.findViewById(R.id.layoutAdditionalDataImage).setVisibility(View.GONE);
        TextView dialingDescription = dialingLayout.findViewById(R.id.layoutAdditionalDataDescription);
        dialingDescription.setText(R.string.dialing);
        dialingCodeSpinner = findAdditionalSpinner(dialingLayout);
        // The dialing spinner gets no blank placeholder, unlike the title and salutation spinners,
        // so it always has a real country selected.
        dialingCodeSpinner.setAdapter(new PhonePickerAdapter(getActivity(), SalutationOptions.countries()));
        mobileNumberEdit = findAdditionalEditText(mobileLayout);
        //set the current country code on editable form
        for (int i = 0; i < dialingCodeSpinner.getAdapter().getCount(); i++) {
            final LabeledOption item = (LabeledOption) dialingCodeSpinner.getAdapter().getItem(i);
            if (item.getReferenceKey().equals(AvaCarApp.getCurrentCountry().getCountryCode())) {
                dialingCodeSpinner.setSelection(i);
                break;
            }
        }
        markRequired(findDescriptionView(mobileLayout), findAdditionalEditText(mobileLayout));

        final View phoneView = profileSettingsView.findViewById(R.id.vw_id_phone);
        // The phone preview is required too, and it stays empty while the mobile edit is empty.
        markRequired(phoneView.findViewById(R.id.layoutAdditionalDataDescription),
                phoneView.findViewById(R.id.layoutAdditionalTextView));
        //set the current spinner items
        setSpinnerItems(titleSpinner, SalutationOptions.academicTitles());
        setSpinnerItems(graduationSpinner, SalutationOptions.salutations());
        //build the collapsible pairs
        expandablePairs.clear();
        expandablePairs.add(new Pair<>(nameExpandableLayout, nameRow));
        expandablePairs.add(new Pair<>(phoneLayout, phoneRow));
    }


    /**
     * Stores the profile and id for saveProfile, then fills the inputs and spinners and rebuilds
     * both previews from them.
     */
    @Override
    public void showProfile(UserProfile profile, String profileID) {
        super.showProfile(profile, profileID);
        this.profile = profile;
        this.profileId = profileID;
        // A null profile stops here after the stored fields are reset, so a later saveProfile does
        // nothing.
        if (profile == null)
            return;
        // The stored number is split into a country prefix and the rest; for example, with a found
        // prefix of "+49", "+491701234" gives "1701234" in the mobile edit.
        final String countryPrefix = profile.getMobilePhone().isEmpty() ? "" : PhoneNumberHelper.findCountryPrefix(profile.getMobilePhone());
        final String mobileNumber = profile.getMobilePhone().isEmpty() ? "" : profile.getMobilePhone().replace(countryPrefix, "");
        firstNameEdit.setText(profile.getFirstName());
        lastNameEdit.setText(profile.getSurname());
        mobileNumberEdit.setText(mobileNumber);
        // An empty first name shows '?' in the avatar circle instead of a letter.
        final char firstPhotoLetter = profile.getFirstName().isEmpty() ?  '?' : profile.getFirstName().toUpperCase().charAt(0);
        VWTypeFaceTextView circleText = circleLayout.findViewById(R.id.myVolkswagenCircleText);
        circleText.setText(firstPhotoLetter + "");
        final List<LabeledOption> titleItems = SalutationOptions.academicTitles();
        final List<LabeledOption> graduationItems = SalutationOptions.salutations();
        final List<LabeledOption> countryItems = SalutationOptions.countries();
        // Spinner positions are taken from the index in freshly fetched option lists, so they
        // match only while each spinner's adapter has the same order, including the leading blank.
        for (int i=0; i<graduationItems.size(); ++i) {
            final LabeledOption labeledOption = graduationItems.get(i);
            if (labeledOption.getReferenceKey() != null && labeledOption.getReferenceKey().equals(profile.getSalutation())) {
                graduationSpinner.setSelection(i);
                break;
            }
        }
        for (int i=0; i<titleItems.size(); ++i) {
            final LabeledOption labeledOption = titleItems.get(i);
            if (labeledOption.getReferenceKey() != null && labeledOption.getReferenceKey().equals(profile.getTitle())) {
                titleSpinner.setSelection(i);
                break;
            }
        }
        // Dialing codes are matched on the entry's label, the prefix text, not on its reference
        // key as in initViews.
        for (int i=0; i<countryItems.size(); ++i) {
            final LabeledOption labeledOption = countryItems.get(i);
            if (labeledOption.getLabel() != null && labeledOption.getLabel().equals(countryPrefix)) {
                dialingCodeSpinner.setSelection(i);
                break;
            }
        }
        // Setting the texts above already fires the watchers, but the spinner selections may
        // notify later, so both previews are rebuilt directly.
        updateNamePreview();
        updatePhonePreview();
    }


    /**
     * Handles the server's reply to updateProfile; the progress shown by saveProfile is hidden
     * whatever the outcome.
     */
    public void onProfileResponse(ProfileResult response)
    {
        hideProgress();
        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            // The activity also needs to be attached; without it the reply is ignored.
            if (isFormValid() && getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if(response.getRequest() == ResultCode.VWProfileFailure)
        {
            String message = null;
            try {
                message =ProfileUtils.getErrorMessage(getActivity(),  response.getStatusMessage());
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            // If the status message yields no text or cannot be parsed, a generic failure text is
            // shown.
            message = message == null ? getString(R.string.profile_sending_failed_text) : message;
            DialogHelper.showTextDialog(getActivity(),  message, getString(R.string.profile_sending_failed_title));
            try {
                // The error code comes from the same status message; scrolling is posted to the UI
                // thread, and a parse failure is only logged, leaving the view where it is.
                final int errorCode = ProfileUtils.getErrorCode(response.getStatusMessage());
                getActivity().runOnUiThread(() -> scrollToField(errorCode));
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * Copies the current inputs into the held profile; only when synchronizeWithServer is true is
     * the profile sent and the progress shown. The reply arrives in onProfileResponse.
     */
    public void saveProfile(boolean synchronizeWithServer) {
        if (profile == null)
            return;
        profile.setFirstName(firstNameEdit.getText().toString());
        profile.setSurname(lastNameEdit.getText().toString());
        profile.setCountryCode(AvaCarApp.getCurrentCountry().getCountryCode());
        // The phone number saved is the preview text, i.e. dialing label plus digits, or an empty
        // string when no digits were entered.
        profile.setMobilePhone(((TextView) phoneRow.findViewById(R.id.layoutAdditionalTextView)).getText().toString());
        final LabeledOption selectedTitle = (LabeledOption) titleSpinner.getSelectedItem();
        // The blank placeholder has an empty label, so choosing it stores null rather than an
        // empty key; the salutation below follows the same rule.
        profile.setTitle(selectedTitle != null && !selectedTitle.getLocalizedLabel().isEmpty() ? selectedTitle.getReferenceKey() : null);
        final LabeledOption selectedGraduation = (LabeledOption) graduationSpinner.getSelectedItem();
        profile.setSalutation(selectedGraduation!= null && !selectedGraduation.getLocalizedLabel().isEmpty() ? selectedGraduation.getReferenceKey() : null);
        Language language = AvaCarApp.getCurrentLanguage();
        profile.setLanguage(language.getCode());

        // The country is filled from the app's current country only when it is empty, so an
        // existing value is kept, while the country code above is always overwritten.
        if (profile.getCountry().equalsIgnoreCase("")) {
            profile.setCountry(AvaCarApp.getCurrentCountry().getCountryCode());
        }

        if (synchronizeWithServer) {
            showProgress();
            AvaCarApp.getInstance().getServiceManager().updateProfile(profile, profileId);
        }
    }

    /**
     * Inflates the layout, looks up views, collapses both sections, wires the listeners and then
     * clears the profile state; a real profile comes later through showProfile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.error(TAG, " onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_profile_settings_editable, container, false);
        initViews(fragmentView);
        nameExpandableLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        setupEditButton();
        showProfile(null, null);
        return fragmentView;
    }

    public boolean isFormValid() {
        return formValid;
    }

    /**
     * Inserts a blank option into the passed list itself when the first entry has a label, so
     * calling it twice on the same list adds just one blank; selecting index 0 leaves nothing
     * chosen.
     */
    private void setSpinnerItems(Spinner spinner, List<LabeledOption> items) {
        // prepend an empty option so that nothing is preselected
        if (items != null && !items.isEmpty() && !items.get(0).getLocalizedLabel().isEmpty())
            items.add(0, new LabeledOption("", "", "", ""));
        spinner.setAdapter(new FuelLogSpinnerAdapter(getActivity(), items));
        spinner.setSelection(0);
    }

    /**
     * Registers the input for the save check and appends "*" to the text of the description view
     * found under fieldDescription.
     */
    private void markRequired(TextView fieldDescription, TextView textView) {
        requiredFields.add(textView);
        findDescriptionView(fieldDescription).setText(findDescriptionView(fieldDescription).getText() + "*");
    }

    /**
     * Builds "salutation [title ]first last" into the name header, or an empty string unless both
     * names and a salutation are set; for example, salutation "S", no title, "Ann" and "Lee" gives
     * "S Ann Lee".
     */
    final void updateNamePreview() {
        final String graduationText = ((LabeledOption) graduationSpinner.getSelectedItem()).getLocalizedLabel();
        final String prefix = graduationText.isEmpty() ? "" : graduationText + " ";
        final String titleText = ((LabeledOption) titleSpinner.getSelectedItem()).getLocalizedLabel();
        final String title = titleText.isEmpty() ? "" : titleText  + " ";
        final String localizedNameText =
                (!firstNameEdit.getText().toString().isEmpty() && !lastNameEdit.getText().toString().isEmpty()
                && !prefix.isEmpty()
                            ? prefix + title + firstNameEdit.getText() + " " + lastNameEdit.getText()
                            : "");
        ((TextView) nameRow.findViewById(R.id.layoutAdditionalTextView)).setText(localizedNameText);
    }

    /**
     * Joins the selected dialing label and the typed digits with no separator; for example, "+1"
     * and "5550100" show "+15550100", and empty digits clear the preview whatever country is
     * chosen.
     */
    final void updatePhonePreview() {
        final LabeledOption country = (LabeledOption) dialingCodeSpinner.getSelectedItem();
        String phoneNumber = mobileNumberEdit.getText().toString().isEmpty() ? "" : country.getLabel() + mobileNumberEdit.getText();
        if (!phoneNumber.isEmpty()) {
            final TextView phoneNumberView = phoneRow.findViewById(R.id.layoutAdditionalTextView);
            phoneNumberView.setText(phoneNumber);
        } else {
            final TextView phoneNumberView = phoneRow.findViewById(R.id.layoutAdditionalTextView);
            phoneNumberView.setText("");
        }
    }

    /**
     * Gives empty before and on-change callbacks and leaves afterTextChanged abstract, so each
     * watcher above supplies only that method.
     */
    abstract class EmptyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    /**
     * These lookups depend on each field layout using the shared additional-data child ids; a
     * layout without the id yields null.
     */
    private Spinner findAdditionalSpinner(View profileField) {
        return profileField.findViewById(R.id.layoutAdditionalDataSpinner);
    }

    private ImageView findAdditionalImage(View profileField) {
        return profileField.findViewById(R.id.layoutAdditionalDataImage);
    }

    private EditText findAdditionalEditText(View profileField) {
        return profileField.findViewById(R.id.layoutAdditionalDataEditText);
    }
}

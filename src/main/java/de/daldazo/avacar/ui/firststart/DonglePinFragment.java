package de.daldazo.avacar.ui.firststart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceEditText;
import de.daldazo.vwconnect.R;

import app.core.DialogBuilder;
import app.core.HomeFragment;
import app.core.VwcLogger;

/**
 * Onboarding screen for the dongle PIN. It keeps the entered text filtered to A–Z and digits, and
 * hands an 8-character PIN to ConnectActivity.
 */
public class DonglePinFragment extends HomeFragment
{
    private static final String TAG = DonglePinFragment.class.getSimpleName();

    private VWTypeFaceEditText pinEditText;

    private VWTypeFaceButton continueButton;

    private String formattedPin = "";

    // the PIN that is submitted, synced with formattedPin on every change
    private String rawPin = "";


    @Override
    protected boolean isEnergyCheckEnabled()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dongle_enter_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // fake view used to catch the click on the continue button
        View fakeViewForListeningToButtonClick = view.findViewById(R.id.fake_view_for_listening_to_buttonclick);

        continueButton = view.findViewById(R.id.dongle_pin_continue_button);
        continueButton.setEnabled(false);

        // set click listener
        OnboardingToolbar mOnboardingToolbar = view.findViewById(R.id.onboarding_toolbar);
        mOnboardingToolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackClickListener());

        // init editText
        pinEditText = view.findViewById(R.id.dongle_pin_edittext);
        TextWatcher watcher = new TextWatcher()
        {
            @Override public void afterTextChanged(Editable s) { }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            /**
             * Filters the entered text down to upper-case letters and digits and enables the continue button
             * once the PIN has 8 characters.
             * @param charSequence entered text
             * @param start int
             * @param before int
             * @param count int
             */
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                Editable source = pinEditText.getText();
                // setText below re-enters this watcher. By then the filtered text matches
                // formattedPin, so the nested call skips this block and the recursion
                // ends. Any edit that changes the text is re-filtered.
                if (!source.toString().equals(formattedPin))
                {
                    // For example, "ab-12 c" becomes "AB12C": lowercase letters are upper-cased
                    // and everything else is dropped.
                    formattedPin = stripNonAlphanumerical(source).toUpperCase();

                    pinEditText.setText(formattedPin, TextView.BufferType.EDITABLE);

                    // adjust the cursor
                    source.clear();
                    source.append(formattedPin);
                    // Rewriting the text would otherwise leave the cursor out of place, so move it
                    // to the end.
                    pinEditText.setSelection(formattedPin.length());

                    rawPin = formattedPin;

                    // if the source changes, then change the color also
                    int mColor = source.length() == 0 ?  getResources().getColor(R.color.grey_100) : getResources().getColor(R.color.blue200);
                    ColorStateList cList = ColorStateList.valueOf(mColor);
                    ViewCompat.setBackgroundTintList(pinEditText, cList);
                }

                // The button needs exactly 8 characters, while submitPin only rejects fewer than
                // 8.
                boolean valid = formattedPin.length() == 8;

                continueButton.setEnabled(valid);
            }

        };
        pinEditText.addTextChangedListener(watcher);

        // set done click listener
        pinEditText.setOnEditorActionListener((v, actionId, event) -> onPinEditorAction(v, actionId, event));

        fakeViewForListeningToButtonClick.setOnClickListener(v -> onContinueClicked(v));

        // Restores the button state from a formattedPin kept across view recreation. It starts
        // disabled while the field is empty.
        continueButton.setEnabled(formattedPin.length() == 8);
    }

    // submit pin with keyboard
    private boolean onPinEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
        {
            submitPin();
        }
        // Every editor action is consumed, including ones that do not submit.
        return true;
    }

    private void onContinueClicked(View view)
    {
        submitPin();
    }

    // check length of the pin and show dialog or continue
    private void submitPin()
    {
        // imm may be null. Every use of it below is guarded.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the length is checked here. The characters were already filtered while typing.
        if (rawPin.length() < 8)
        {
            // display dialog, because the PIN is incorrect
            new DialogBuilder(getActivity()).setCancelable(true)
                    .setTitle(R.string.dongle_pin_dialog_title)
                    .setMessage(R.string.dongle_pin_dialog_description)
                    .setPositiveButton(R.string.OK, null)
                    .setOnDismissListener(dialog -> onPinDialogDismissed(imm))
                    .show();

        }
        else // everything is correct so we go and hide the keyboard
        {
            // Hide the keyboard before leaving this screen.
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(pinEditText.getWindowToken(), 0);
            }

            // With any other host activity, the PIN is not stored and the screen stays open.
            if (getActivity() instanceof ConnectActivity)
            {
                // init activity and set pin
                ConnectActivity mConnectActivity = (ConnectActivity) getActivity();
                mConnectActivity.setPinData(rawPin);

                // if the activity was only started to get the pin, return to the caller
                boolean isWifi = mConnectActivity.getIntent().getBooleanExtra("GET_PIN", false);

                // With the GET_PIN extra, the activity only collected the PIN, so it finishes.
                // Otherwise onboarding continues with variant 0.
                if (isWifi)
                {
                    mConnectActivity.finish();
                }
                else
                {
                    OnboardingFragment onboardingFragment = new OnboardingFragment();
                    onboardingFragment.setVariant(0);
                    mConnectActivity.addFragment(onboardingFragment);
                }
            }
        }
    }

    // if the dialog is dismissed the pin edittext is focused and the keyboard is shown again
    private void onPinDialogDismissed( InputMethodManager imm)
    {
        // focus edit text
        pinEditText.requestFocus();

        // put a delay of 100ms for the keyboard
        new Handler().postDelayed(() -> showKeyboard(imm), 100);
    }

    // check and filter for alphanumerical sequences
    private String stripNonAlphanumerical(CharSequence source)
    {
        VwcLogger.debug(TAG, "stripSouce: " + source + " / " + source.length());
        StringBuilder stripped = new StringBuilder();

        for (int i = 0; i < source.length(); i++)
        {
            // compare case-insensitively
            char c = Character.toUpperCase(source.charAt(i));
            // digits and characters A..Z
            if (Character.isDigit(c) || (c >= 0x41 && c <= 0x5A))
            {
                stripped.append(c);
            }
            else
            {
                VwcLogger.debug(TAG, "Character " + c + " is NOT okay: " + stripped.toString());
            }
        }
        return stripped.toString();
    }

    private void showKeyboard(InputMethodManager imm)
    {
        if (imm != null)
        {
            imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}

/*
 * Collects an email and password, sends a login through the shared HeaterManager instance, and
 * reacts to the result that comes back through the HeaterListener callbacks. The fragment
 * registers as a listener in onCreate and unregisters in onDestroy. A button click starts the
 * request and shows a blocking progress overlay, which onLoginReady or onCallFailure hides again.
 * On success, a non-cancelable dialog sets the onboarding flag to false, opens DFOverviewActivity
 * and finishes the host activity. Only the login and failure callbacks do any work; the other
 * listener methods are empty.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.dfreeeze.DFOverviewActivity;
import de.daldazo.vwconnect.R;

import app.core.ApiResponse;
import app.core.ClimateSettings;
import app.core.HeaterCommand;
import app.core.HeaterListener;
import app.core.HeaterManager;
import app.core.DialogBuilder;
import app.core.NetworkUtils;
import app.core.ItemListWrapper;
import app.core.ScheduleResponse;
import okhttp3.ResponseBody;
import app.core.ItemList;

public class LoginFragment extends BaseOnboardingFragment implements HeaterListener {

    /**
     * Both field layouts contain an EditText with the same id, layoutAdditionalDataEditText, so
     * every lookup must go through the right layout rather than the fragment's root view.
     */
    private View emailLayout;
    private View passwordLayout;
    /**
     * Created on the first showProgress and reused after that; its panel theme and non-cancelable
     * setting block input while a request is running.
     */
    private Dialog progressDialog;
    /**
     * Trimmed field text captured in onPause and written back in onResume; both are null until the
     * first pause.
     */
    private String savedEmail;
    private String savedPassword;


    private void bindViews(View view) {
        emailLayout = view.findViewById(R.id.dfreeeze_login_email_layout);
        EditText emailInput = emailLayout.findViewById(R.id.layoutAdditionalDataEditText);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        passwordLayout = view.findViewById(R.id.dfreeeze_login_password_layout);
        EditText passwordInput = passwordLayout.findViewById(R.id.layoutAdditionalDataEditText);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        setupField(emailLayout, R.string.profile_settings_email, R.string.profile_settings_email);
        setupField(passwordLayout, R.string.password, R.string.password);

        // The login result arrives later through a callback, so the progress overlay is shown
        // right after the request is sent; trimmed but empty strings are still sent.
        primaryButton.setOnClickListener(v -> {
            if (NetworkUtils.isConnected(getActivity())) {
                String email = ((TextView) emailLayout.findViewById(R.id.layoutAdditionalDataEditText)).getText().toString().trim();
                String password = ((TextView) passwordLayout.findViewById(R.id.layoutAdditionalDataEditText)).getText().toString().trim();
                HeaterManager.getInstance(requireContext()).login(email, password);
                showProgress();
            } else {
                Toast.makeText(getActivity(), this.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        });

        // A hardware Enter key-down or the IME Done action goes through the same path as the
        // button. Returning true consumes the event; any other key or action falls through to the
        // default handling.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                primaryButton.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Hides the field's icon and sets the hint and label from string ids, where -1 skips that
     * part. Both calls in bindViews pass real ids, so both branches run each time.
     */
    private void setupField(View view, int hintId, int labelId) {
        view.findViewById(R.id.layoutAdditionalDataImage).setVisibility(View.GONE);
        if (hintId != -1) {
            TextView hint = view.findViewById(R.id.layoutAdditionalDataEditText);
            hint.setHint(hintId);
            hint.setHintTextColor(getResources().getColor(R.color.vwTransparent));
        }
        if (labelId != -1) {
            TextView label = view.findViewById(R.id.layoutAdditionalDataDescription);
            label.setText(labelId);
        }
    }

    /**
     * The fragment only reacts to login results, so the status, schedule, car and message
     * callbacks here are left empty.
     */
    @Override
    public void onProgramHeaterReady(String s, ApiResponse<ResponseBody> apiResponse) {

    }

    /**
     * Any failure the manager reports ends in the login error, whatever the command was, because
     * login is the only request this screen sends.
     */
    @Override
    public void onCallFailure(String s, HeaterCommand dFreezeCommand, Throwable throwable) {
        hideProgress();
        showLoginError();
    }

    @Override
    public void onCancelProgramReady(String s, ApiResponse<ResponseBody> apiResponse) {

    }

    @Override
    public void onGetStatusReady(String s, ApiResponse<ResponseBody> apiResponse) {

    }

    @Override
    public void onGetCarsReady(ApiResponse<ItemListWrapper> apiResponse) {

    }

    @Override
    public void onStartHeaterReady(String s, ApiResponse<ResponseBody> apiResponse) {

    }

    @Override
    public void onGetLastScheduleReady(String s, ApiResponse<ScheduleResponse> apiResponse) {

    }

    @Override
    public void onGetLastMessagesReady(String s, ApiResponse<ItemList> apiResponse) {

    }

    @Override
    public void onLoginReady(ApiResponse<ResponseBody> apiResponse) {
        hideProgress();
        // A successful response leads to the confirmation dialog; anything else shows the same
        // error dialog as a network failure.
        if (apiResponse.isSuccessful()) {
            AlertDialog.Builder builder = new DialogBuilder(getActivity());
            builder.setMessage(R.string.logged_in);
            builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                PreferenceStore.INSTANCE.setFlag("DFREEEZE_SHOW_ONBOARDING", false);
                Intent intent = new Intent(getActivity(), DFOverviewActivity.class);
                // CLEAR_TOP removes any activities above an existing DFOverviewActivity in the
                // task, and finish() closes the onboarding host so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                getActivity().finish();
            });
            // The dialog cannot be cancelled, so the only way on is through OK, which sets the
            // flag and navigates.
            builder.setCancelable(false);
            builder.show();
        } else {
            showLoginError();

        }
    }

    /**
     * OK only closes the dialog, and the fields keep their text so the user can retry.
     */
    private void showLoginError() {
        AlertDialog.Builder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(R.string.login_failure);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Runs on the UI thread, so a listener callback can call it from any thread, but it needs the
     * fragment to still have an activity.
     */
    public void showProgress() {
        getActivity().runOnUiThread(() -> {
            getActivity().findViewById(R.id.dfreeeze_login_progress_bar_layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.dfreeeze_login_progress_bar).setVisibility(View.VISIBLE);
            if (null == progressDialog) {
                progressDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    /**
     * Clears both progress views, and dismisses the dialog only if one was ever created.
     */
    public void hideProgress() {
        getActivity().runOnUiThread(() -> {
            getActivity().findViewById(R.id.dfreeeze_login_progress_bar_layout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.dfreeeze_login_progress_bar).setVisibility(View.GONE);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the view itself.
        return inflater.inflate(R.layout.layout_dfreeeze_onboarding_login, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The values are saved here and restored in onResume, so text typed before a pause is
        // still there after the screen comes back.
        savedEmail = ((TextView) emailLayout.findViewById(R.id.layoutAdditionalDataEditText)).getText().toString().trim();
        savedPassword = ((TextView) passwordLayout.findViewById(R.id.layoutAdditionalDataEditText)).getText().toString().trim();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) emailLayout.findViewById(R.id.layoutAdditionalDataEditText)).setText(savedEmail);
        ((TextView) passwordLayout.findViewById(R.id.layoutAdditionalDataEditText)).setText(savedPassword);
    }

    /**
     * The listener is registered between onCreate and onDestroy, so results arriving while stopped
     * are still delivered here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaterManager.getInstance(requireContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HeaterManager.getInstance(requireContext()).removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before bindViews runs, because bindViews attaches the login click listener to
        // primaryButton.
        primaryButton = view.findViewById(R.id.dfreeeze_login_continue_btn);
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}

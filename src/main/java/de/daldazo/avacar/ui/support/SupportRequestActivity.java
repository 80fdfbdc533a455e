/*
 * Drives a screen for writing and sending a support request. onCreate fills the header, the mail
 * and phone rows, an expandable list bound to the request object, and a feedback field restored
 * from preferences; onPause writes the draft back. Profile data arrives through onResponse, which
 * switches to the UI thread to fill the rows and the request object, or to open a dialog when the
 * mobile phone is missing. The send button is enabled only when a profile with a phone number is
 * loaded, the feedback is not empty and no send is running. SendSupportTask sets isSending around
 * the background call and reports the outcome in a dialog.
 */
package de.daldazo.avacar.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.BackendPayloadBuilder;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewMultilineText;
import de.daldazo.vwconnect.R;

import app.core.PreferenceStore;
import app.core.VwcLogger;
import app.core.SupportUtils;
import app.core.BackgroundTask;
import app.core.SupportRequest;
import app.core.UserProfile;
import app.core.ApiResponse;
import app.core.SupportInfoAdapter;
import app.core.AccessibilityHelper;
import app.core.AlertHelper;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class SupportRequestActivity extends BaseHomeActivity  {

  private static final String TAG = SupportRequestActivity.class.getSimpleName();
  /**
   * Request code handed to the phone-required dialog in handleSupportData, so onActivityResult can
   * recognise that dialog's result.
   */
  private static final int MY_DATA_CHECK_CODE = 12345;

  /**
   * Set in onPreExecute and cleared in onPostExecute; while true, updateSendButtonState keeps the
   * button disabled so a second send cannot start.
   */
  private boolean isSending = false;

  /**
   * Stays null until handleSupportData receives a profile, and a null value keeps the send button
   * disabled.
   */
  private UserProfile supportData;

  private TextView mailAddressView;
  private TextView telephoneNumberView;
  private EditText feedbackEditText;
  private Button sendButton;
  private SupportRequest supportPresenter;


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return for MY_DATA_CHECK_CODE repeats the service-manager call that
    // onCreate makes after registering.
    if (requestCode == MY_DATA_CHECK_CODE) {
      if (resultCode == RESULT_OK) {
        AvaCarApp.getInstance().getServiceManager().isInitialized();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_support_request);

    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
    Toolbar myToolbar = (Toolbar) linearLayout.findViewById(R.id.tool_bar);
    setSupportActionBar(myToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    supportPresenter = SupportUtils.createSupportRequest(this);

    // Registration here and in onResume is paired with unregistering in onPause across the
    // lifecycle.
    AvaCarApp.getInstance().getServiceManager().registerActivity(this);
    AvaCarApp.getInstance().getServiceManager().isInitialized();

    View header = findViewById(R.id.supportRequestHeader);
    ImageView headerLogo = header.findViewById(R.id.iv_header_logo);
    headerLogo.setImageResource(R.drawable.support_mail);
    TextView headerText = header.findViewById(R.id.tv_header_headline);
    headerText.setText(R.string.support_request);
    headerText = header.findViewById(R.id.tv_header_subheadline);
    headerText.setText(R.string.sos_subtitle);

    View mailRow = findViewById(R.id.mailAddressRow);
    TextView text = (TextView) mailRow.findViewById(R.id.carport_entry_text_description);
    mailAddressView = mailRow.findViewById(R.id.carport_entry_text_value);
    text.setText(R.string.support_request_mailaddress);
    // Left blank until handleSupportData fills it from the profile.
    mailAddressView.setText("");

    View telephoneRow = findViewById(R.id.telephoneNumberRow);
    text = telephoneRow.findViewById(R.id.carport_entry_text_description);
    telephoneNumberView = telephoneRow.findViewById(R.id.carport_entry_text_value);
    View line = telephoneRow.findViewById(R.id.subgroup_short_separator);
    text.setText(R.string.ensurance_phone);
    telephoneNumberView.setText("");
    // Hides the separator below the telephone row.
    line.setVisibility(View.GONE);

    ExpandableListView adapterView = findViewById(R.id.supportAdditionalInformation);
    adapterView.setAdapter(new SupportInfoAdapter(this, supportPresenter));

    View infoButton = findViewById(R.id.icon_right);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        showInfoDialog(v);
      }
    });

    LayoutViewMultilineText layoutViewMultilineText = findViewById(R.id.feedbackLayout);
    feedbackEditText = layoutViewMultilineText.getTextView();

    // Restores the draft that onPause saved under the same key, or an empty field when none was
    // stored.
    String oldSupportRequestText = PreferenceStore.INSTANCE.getStringWithDefault("SUPPORT_REQUEST_TEXT", "");
    feedbackEditText.setText(oldSupportRequestText);
    feedbackEditText.setHint(getString(R.string.support_request_max_characters));
    feedbackEditText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Every edit re-evaluates whether sending is allowed.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshSendButton(SupportRequestActivity.this);
      }
    });

    sendButton = findViewById(R.id.sendSupportRequest);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendSupportRequest(v);
      }
    });
    // supportData is still null at this point, so the button always starts disabled.
    updateSendButtonState();
  }

  @Override
  protected void onPause() {
    super.onPause();
    AvaCarApp.getInstance().getServiceManager().unregisterActivity(this);
    // Saves the draft so it survives leaving the screen; after a successful send the field was
    // cleared, so an empty draft is stored.
    PreferenceStore.INSTANCE.setString("SUPPORT_REQUEST_TEXT", feedbackEditText.getEditableText().toString());
  }

  @Override
  protected void onResume() {
    super.onResume();
    AvaCarApp.getInstance().getServiceManager().registerActivity(this);
  }

  private void showInfoDialog(View v) {
    AlertHelper.showMessage(this, getString(R.string.support_request_infoText), getString(R.string.information));
  }

  static void refreshSendButton(final SupportRequestActivity activity) {
    activity.updateSendButtonState();
  }

  /**
   * All three conditions must hold: for example, with isSending false and text "Hello" but a
   * profile phone of "", ready is false and the button is disabled.
   */
  private synchronized void updateSendButtonState() {
    final boolean feedbackProvided = !isSending &&
        !AccessibilityHelper.isEmptyText(feedbackEditText.getEditableText().toString());

    final boolean ready = supportData != null && !TextUtils.isEmpty(supportData.getMobilePhone()) && feedbackProvided;

    // The change goes through runOnUiThread because this method is also reached from the text
    // watcher and the task callbacks, not only from one known thread.
    if (ready) runEnableSendButton();
    else
      runDisableSendButton();
  }

  private void runDisableSendButton() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        disableSendButton();
      }
    });
  }

  private void disableSendButton() {
    sendButton.setEnabled(false);

  }


  private void sendSupportRequest(View v) {
    final SendSupportTask task = new SendSupportTask();
    task.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
  }

  private void runEnableSendButton() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        enableSendButton();
      }
    });
  }

  private void enableSendButton() {
    sendButton.setEnabled(true);
  }

  private class SendSupportTask extends BackgroundTask<Void, Void, Void> {
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when no payload was
     * built, which onPostExecute treats as a failure.
     */
    ApiResponse<ResponseBody> sendResponse;

    public SendSupportTask() {
      super("SendSupportAsyncTask");
    }

    @Override
    public void onPreExecute() {
      isSending = true;
      refreshSendButton(SupportRequestActivity.this);
      findViewById(R.id.supportActivityProgressBar).setVisibility(View.VISIBLE);
      // The typed text is copied into the request object before the payload is built from that
      // object in doInBackground.
      supportPresenter.setTicketText(feedbackEditText.getText().toString());
    }

    @Override
    public Void doInBackground(Void... params) {
      // If building the JSON throws, requestData stays empty, the send is skipped and sendResponse
      // remains null.
      String requestData = "";
      try {
        requestData = BackendPayloadBuilder.getInstance().buildSupportTicketJson(supportPresenter);
      } catch (JSONException e) {
        VwcLogger.warn(TAG, "error creating json for SupportReqeust", e);
      }
      if (requestData != null && !requestData.isEmpty()) {
        sendResponse = AvaCarApp.getInstance().getServiceManager().sendSupportTicket(requestData);
      }
      return null;
    }

    private boolean isResponseValid(final ApiResponse<?> response) {
      return (response != null && response.isSuccessful());
    }

    @Override
    public void onPostExecute(Void aVoid) {
      findViewById(R.id.supportActivityProgressBar).setVisibility(View.GONE);
      // isSending must be cleared before the refresh, otherwise the button would stay disabled
      // after the send.
      isSending = false;
      refreshSendButton(SupportRequestActivity.this);

      final String message = isResponseValid(sendResponse) ?
          getString(R.string.support_request_success_message) : getString(R.string.try_again_later);

      final String title = isResponseValid(sendResponse) ?
          getString(R.string.support_request_success_title) : getString(R.string.support_request_failed_title);

      // The text is cleared only on success, so a failed request keeps its text for a retry;
      // clearing it fires the text watcher, which disables the button again.
      if (isResponseValid(sendResponse)) {
        feedbackEditText.setText("");
      }
      AlertHelper.showMessage(SupportRequestActivity.this, message, title);
    }
  }


  @Override
  public void onFailure(ApiResponse<ResponseBody> response) {
  }

  @Override
  public void onFinish(ApiResponse<ResponseBody> response) {
  }

  @Override
  public void onRequestStarted(ApiResponse<ResponseBody> response) {
  }

  @Override
  public void onCancel(ApiResponse response) {
  }

  @Override
  public void onResponse(ApiResponse<UserProfile> response) {
    // handleSupportData changes views, so it is run on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        handleSupportData(response);
      }
    });
  }

  private void handleSupportData(ApiResponse<UserProfile> response) {
    supportData = response.getData();
    if (supportData != null) {
      mailAddressView.setText(supportData.getEmail());
      telephoneNumberView.setText(supportData.getMobilePhone());
      supportPresenter.setDetail7(supportData.getEmail());
      supportPresenter.checkValue(supportData.getMobilePhone());
      supportPresenter.setDetail5(supportData.getCountry());
      supportPresenter.setDetail6(supportData.getCity());
      // Without a mobile phone the button stays disabled and the user is prompted; the dialog's
      // result comes back through onActivityResult with MY_DATA_CHECK_CODE.
      if (TextUtils.isEmpty(supportData.getMobilePhone())) {
        AlertHelper.showPhoneRequiredDialog(this, null, MY_DATA_CHECK_CODE);
      } else {
        updateSendButtonState();
      }
    } else {
      // With no profile data, supportData stays null, so sending stays blocked and a
      // loading-failure dialog is shown.
      AlertHelper.showProfileLoadingFailedDialog(this, null);
    }
  }
}

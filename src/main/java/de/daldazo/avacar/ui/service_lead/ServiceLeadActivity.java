/*
 * Lets the user contact a service partner about the warning passed in under the warningSpReminder
 * extra. onCreate fills the screen with the vehicle's name and photo, tire details and a headline
 * chosen from the warning type, and registers a progress callback when the service partner list is
 * due for a refresh. onResume shows the selected partner, falling back to the vehicle's favourite.
 * The edit icon starts partner selection under request code 4, whose result onActivityResult
 * stores and marks with partnerChosen. The accept button checks login and network before calling
 * showWarning; a profile response arriving in onResponse is then checked by showSpSendResult,
 * which either asks for profile completion or sends the request through sendServicePartnerRequest.
 */
package de.daldazo.avacar.ui.service_lead;

import app.core.NetworkUtils;
import app.core.AlertHelper;
import app.core.AccessibilityHelper;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.SendExplicitWarningLogTask;
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.model.backend.Dealer;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.WarningActivity;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.util.regex.Pattern;

import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.DialogBuilder;
import app.core.VwcLogger;
import app.core.PartnerLimits;
import app.core.ServicePartner;
import app.core.ProfileNavigation;
import app.core.ServiceClassProvider;
import app.core.ServicePartnerDao;
import app.core.ServicePartnerUpdateCallback;
import app.core.ServiceType;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import app.core.UserProfile;

public class ServiceLeadActivity extends WarningActivity implements View.OnClickListener {

    private static final String LOG_TAG2 = ServiceLeadActivity.class.getSimpleName();
    /**
     * Built only on first need by onUpdateStarted through ensureProgressDialog, so it stays null
     * until an update starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate and cleared when the update finishes; onDestroy unregisters it only while it
     * is still set.
     */
    private ServicePartnerUpdateCallback loadingCallback;

    /**
     * Partner picked in the selection screen; while null, onResume loads the vehicle's favourite
     * into it, and sendServicePartnerRequest falls back to the favourite too.
     */
    private ServicePartner selectedServicePartner;
    private FrameLayout circleLayout;
    private VWRoundedImageView reminderServicePhoto;
    /**
     * Despite its name this holds the current Vehicle, read once when the instance is constructed
     * and not refreshed afterwards.
     */
    private Vehicle userProfile = ActiveVehicleManager.ensureCurrentVehicle();
    /**
     * Set true when a partner comes back from selection and reset to false by the accept button;
     * showSpSendResult sends the request only while it is false.
     */
    boolean partnerChosen = false;

    private void openImporterPage() {
        String url = "https://importer-portal.example/importer/#load/layer/importer";
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Confirming the incomplete-profile dialog leads straight to the profile screen so the missing
     * fields can be filled.
     */
    private void onSpFormDialogOk(DialogInterface dialog, int which) {
        openProfileActivity();
    }

    /**
     * Static because it uses no activity state; confirming the expired-token dialog logs the user
     * out through the app's service manager.
     */
    private static void onLogoutConfirmed(DialogInterface dialog, int which) {
        AvaCarApp.getInstance().getServiceManager().logout();
    }

    private void showDefaultSpInfo(View view) {
        // The clickable part of the long message opens the importer page in an external viewer.
        CharSequence infoText = AccessibilityHelper.applyClickableText(getString(R.string.default_sp_message_long),
                () -> openImporterPage());
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setMessage(infoText);
        dialogBuilder.setTitle(R.string.information);
        dialogBuilder.setIconRes(R.string.OK);
        dialogBuilder.show();
    }

    /**
     * MainActivity's pending reminder flag is cleared first, even when nothing is sent. The
     * partner falls back to the vehicle's favourite looked up by id, and its model text is stored
     * on this activity's own intent.
     */
    private void sendServicePartnerRequest() {
        ServicePartner sp = this.selectedServicePartner;
        MainActivity.awaitingSpReminder = false;
        if (sp == null) {
            sp = ServicePartnerDao.getInstance().findServicePartner(userProfile.getFavouriteServicePartnerId());
        }
        this.getIntent().putExtra("SERVICE_REQUEST_FROM_SP", sp.getModel());
        String spCode = sp.getCode();
        String warningName = this.currentWarning.getName();
        // Only a warning with a non-empty name is logged. The task runs on the app executor with
        // the vehicle, the warning name and info and the partner code, and RESULT_OK is set with
        // an intent for the class ServiceClassProvider returns. With an empty name nothing is sent
        // and no result is set; the activity is not finished here in either case.
        if (warningName != null && !warningName.isEmpty()) {
            VwcLogger.debug(LOG_TAG2, "SP for the contacting selected!, will ask if user want to continue");
            Class<?> toClass = ServiceClassProvider.getServiceClass();
            Intent intentForReminderServiceListActivity = new Intent(this, toClass);
            Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
            String warningInfo = this.currentWarning.getInfo();
            SendExplicitWarningLogTask task = new SendExplicitWarningLogTask(vehicle, warningName, warningInfo, this, spCode);
            task.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), new Void[0]);
            setResult(Activity.RESULT_OK, intentForReminderServiceListActivity);
        }
    }

    private void showTokenExpiredDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // Not cancelable, so the user must pick a button: cancel has no listener and OK logs out.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.profile_loading_failed_title));
        dialogBuilder.setMessage(getString(R.string.token_expired_text_401));
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.OK), (dialog, which) -> onLogoutConfirmed(dialog, which));
        dialogBuilder.show();
    }

    /**
     * Static entry used by the update callback in onCreate to build the dialog for this activity.
     */
    static void ensureProgressDialog(ServiceLeadActivity me) {
        me.initProgressDialog();
    }

    /**
     * Opens the profile screen marked for service partner contact, passing the current warning
     * under the same key this activity reads in onCreate.
     */
    private void openProfileActivity() {
        Intent intent = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FIRST_START", false);
        intent.putExtra("FORCE_PROFILE", false);
        intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        intent.putExtra(("warningSpReminder"), this.currentWarning);
        this.startActivityForResult(intent, 789);
    }

    /**
     * Configures a non-cancelable indeterminate dialog with the app's loading animation and
     * background; it is only set up here, and onUpdateStarted shows it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.load_animation));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.load_servicepartner_progress_message));
        progressDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.progress_background));
    }

    /**
     * A non-null profile counts as success. An incomplete phone profile leads to a dialog whose OK
     * opens the profile screen. A complete one sends the request only while partnerChosen is
     * false, so a response arriving after a new partner was picked, before accept is pressed
     * again, sends nothing.
     */
    private void showSpSendResult(ApiResponse wl, Activity activity) {
        UserProfile profile = (UserProfile) wl.getData();
        String message;
        int title;
        if (profile != null) { // Profile received
            if (! ProfileNavigation.hasValidPhoneProfile(profile)) {
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setMessage(R.string.not_all_fields_filled_for_sp_contact);
                dialogBuilder.setTitle(R.string.not_all_fields_filled_for_sp_contact_title);
                dialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> onSpFormDialogOk(dialog, which));
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
            }
            else if (! this.partnerChosen) {
                sendServicePartnerRequest();
            }
        } else { // Failure
            // With a network available the message comes from the response's token error. Without
            // one, the message is the internet problem text and the title reports no connection.
            if (NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
                message = activity.getString(ProfileNavigation.getTokenErrorMessageRes(wl));
                title = R.string.sp_data_sent_problem_sorry_title;
            } else {
                message = activity.getString(R.string.sp_data_sent_internet_problem);
                title = R.string.no_internet_connection;
            }
            AlertHelper.showMessage(activity, message, activity.getString(title));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 comes from the edit icon in onClick. Only RESULT_OK is handled, so a
        // cancelled selection keeps the previous partner.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                String spId;
                ServicePartner servicePartner = null;
                // Without result data the current vehicle's favourite partner id is used instead
                // of a chosen one.
                if (data != null) {
                    spId = data.getStringExtra("CHOSEN_SERVICE_PARTNER");
                } else {
                    spId = ActiveVehicleManager.ensureCurrentVehicle().getFavouriteServicePartnerId();
                }
                // An id known as a dealer is resolved through Dealer; any other id is looked up in
                // the cache DAO.
                if (!Dealer.existsByKvpsid(spId)) {
                    servicePartner = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(spId);
                } else {
                    servicePartner = Dealer.findByKvpsid(spId);
                }
                // onActivityResult runs before onResume, which loads the favourite only while this
                // field is null, so the chosen partner is the one shown afterwards.
                selectedServicePartner = servicePartner;
                showServicePartnerName(servicePartner);
                this.partnerChosen = true;
            }
        }
    }

    public void showServicePartnerName(ServicePartner sp) {
        View spNameLayout = findViewById(R.id.my_volkswagen_header_view);
        TextView text = spNameLayout.findViewById(R.id.tv_header_subheadline);
        text.setText(sp.getModel());
    }

    @Override
    public void onCancel(ApiResponse response) {
        // runOnUiThread puts the dialog on the UI thread, whichever thread delivers the cancel.
        this.runOnUiThread(() -> showTokenExpiredDialog());
    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        // The progress is hidden before the result is handled, and that handling, which may open
        // dialogs, is run on the UI thread.
        this.hideProgress();
        this.runOnUiThread(() -> showSpSendResult(response, this));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Cancel and accept record the same tagging event, adding the selected partner's code,
        // model and city when one is set, and the clicked action in slot 3. Cancel ends the screen
        // with RESULT_CANCELED; the edit icon starts partner selection for request code 4.
        switch (v.getId()) {
            case R.id.btn_cancel_default_sp:
                TaggingEvent tagEvent = new TaggingEvent(ServiceLeadActivity.class, "VWConnect_ServiceAppointmentCTA_Click");
                ServicePartner sp2 = selectedServicePartner;
                if (sp2 != null) {
                    tagEvent.setValue(9, sp2.getCode());
                    tagEvent.setValue(10, sp2.getModel());
                    tagEvent.setValue(12, sp2.getCity());
                }
                tagEvent.setValue(3, "ClickCancel");
                EnsightenTaggingUtil.configure(tagEvent);
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.iv_header_additional_icon:
                PartnerLimits.startForResult(this, this.currentWarning, 4);
                break;
            case R.id.btn_accept_default_sp:
                // Accept stops early with a message when the user is not logged in or no network
                // is available, and nothing is tagged in those cases.
                if (! AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
                    AlertHelper.showMessage(this, getString(R.string.sp_contact_login_required), getString(R.string.login_required_title));
                    return;
                }
                if (! NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
                    String message = getString(R.string.sp_conntact_failure_due_to_no_internet);
                    AlertHelper.showMessage(this, message, getString(R.string.no_internet_connection));
                    return;
                }
                // tagEvent and sp2 are the variables declared in the first case, reused here
                // because all cases of a switch share one scope.
                tagEvent = new TaggingEvent(ServiceLeadActivity.class, "VWConnect_ServiceAppointmentCTA_Click");
                sp2 = selectedServicePartner;
                if (sp2 != null) {
                    tagEvent.setValue(9, sp2.getCode());
                    tagEvent.setValue(10, sp2.getModel());
                    tagEvent.setValue(12, sp2.getCity());
                }
                tagEvent.setValue(3, "ClickAccept");
                EnsightenTaggingUtil.configure(tagEvent);
                // Clearing partnerChosen before showWarning lets showSpSendResult send the request
                // once a complete profile comes back.
                partnerChosen = false;
                showWarning(currentWarning);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_default_sp);
        circleLayout = findViewById(R.id.myVolkswagenCircleLayout);
        reminderServicePhoto = findViewById(R.id.my_volkswagen_reminder_service_photo);
        TextView spText = findViewById(R.id.default_sp_text);
        // Each occurrence of the word info in the text becomes a link, with the given scheme
        // string prepended to the matched text to form its target.
        Pattern p = Pattern.compile("info");
        Linkify.addLinks(spText, p, ":info");
        LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_ServicePartnerAndAppointment);

        // The warning extra is required: the lines below and the click handlers use currentWarning
        // without a null check.
        currentWarning = (Warning) this.getIntent().getSerializableExtra("warningSpReminder");
        TextView reminderName = findViewById(R.id.my_volkswagen_reminder_text);
        // The display name replaces the layout's default text only when it is non-empty.
        if (! userProfile.getDisplayName().isEmpty()) {
            reminderName.setText(userProfile.getDisplayName());
        }
        circleLayout.setVisibility(View.GONE);
        // The vehicle photo is shown without a border; the placeholder gets one.
        if (userProfile.getCarPhotoBitmap() != null) {
            reminderServicePhoto.setImageBitmap(userProfile.getCarPhotoBitmap());
            reminderServicePhoto.setBorder(false);
        } else {
            reminderServicePhoto.setImageResource(R.drawable.myvolkswagen_placeholder);
            reminderServicePhoto.setBorder(true);
        }

        View includeLayoutSp = findViewById(R.id.my_volkswagen_header_view);
        ImageView logo = includeLayoutSp.findViewById(R.id.iv_header_logo);
        logo.setImageResource(R.drawable.faq_servicepartner);
        TextView headline = includeLayoutSp.findViewById(R.id.tv_header_headline);
        ImageView tiresImage = findViewById(R.id.spTiresImage);
        TextView tiresInfo = findViewById(R.id.spTiresInfo);
        View tiresInfoLayout = findViewById(R.id.spTiresInfoLayout);

        // Tire warnings reveal the extra info row with the warning's short text, and set its icon
        // only when the warning has a positive resource id.
        if (this.currentWarning.isTireWarning()) {

            if (this.currentWarning.getIconRes() > 0)
                tiresImage.setImageResource(this.currentWarning.getIconRes());

            tiresInfoLayout.setVisibility(View.VISIBLE);
            tiresInfo.setText(this.currentWarning.getShortText());
        }

        // Oil and inspection warnings use their own short text as the headline; every other
        // warning gets the generic contact text.
        headline.setText(getString(currentWarning.getName().equals(ServiceType.OIL_SERVICE.getKey()) || currentWarning.getName().equals(ServiceType.INSPECTION_SERVICE.getKey()) ? currentWarning.getShortText() :
            R.string.contact_service_partner));

        findViewById(R.id.btn_cancel_default_sp).setOnClickListener(this);
        findViewById(R.id.btn_accept_default_sp).setOnClickListener(this);
        findViewById(R.id.sp_info).setOnClickListener(v -> showDefaultSpInfo(v));
        ImageView tools = findViewById(R.id.iv_header_additional_icon);
        tools.setImageResource(R.drawable.miniicons_edit);
        tools.setOnClickListener(this);

        // Show a progress dialog while the service partner list is being refreshed
        if (ServicePartnerUpdateService.isUpdateDue() &&
                NetworkUtils.isNetworkAvailable(this) &&
                loadingCallback == null) {
            loadingCallback = new ServicePartnerUpdateCallback(ServicePartnerUpdateService.getLastUpdateTimestamp()) {
                @Override
                public void onUpdateFinished() {
                    // Clearing the field marks the callback as done, so onDestroy no longer
                    // unregisters it.
                    progressDialog.dismiss();
                    loadingCallback = null;
                }

                @Override
                public void onUpdateStarted() {
                    if (progressDialog == null) {
                        ensureProgressDialog(ServiceLeadActivity.this);
                    }
                    progressDialog.show();
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when nothing was chosen does the screen fall back to the current vehicle's
        // favourite partner from the cache DAO, so a selection stored by onActivityResult survives
        // each resume.
        if (selectedServicePartner == null) {
            String spId = ActiveVehicleManager.ensureCurrentVehicle().getFavouriteServicePartnerId();
            selectedServicePartner = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(spId);
        }
        showServicePartnerName(selectedServicePartner);
    }

    @Override
    protected void onDestroy() {
        // The update callback is kept in a static list; it goes with the screen.
        if (loadingCallback != null) {
            loadingCallback.unregister();
        }
        super.onDestroy();
    }
}

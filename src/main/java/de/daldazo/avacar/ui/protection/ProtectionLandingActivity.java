/*
 * Shows a landing screen for one protection product, chosen by an intent extra: warranty,
 * maintenance, or an insurance variant handled by the final branch. refreshContent fills the
 * texts, image and contract-package fragment for that type. The inform button leads, after checks
 * and a confirm dialog, to a ProtectionService sync whose onVehicleSynced callback loads a
 * contract page into the web view. The page's HTML comes back through HtmlOutputBridge into the
 * shared formData map, and the return-to-app button then offers to apply it. applyContractData
 * either stores a warranty or maintenance contract on the vehicle or fetches insurance details,
 * and the listener callbacks hand their UI work to runOnUiThread.
 */
package de.daldazo.avacar.ui.protection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.backend_integration.fsag.ContractWebHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.service_appointment.DateInquiryActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.Map;

import app.core.AnalyticsEvent;
import app.core.ChallengeRecord;
import app.core.ContractDao;
import app.core.ContractWarranty;
import app.core.ContractPackageMaintenanceFragment;
import app.core.ActiveVehicleManager;
import app.core.CarCardData;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.InsuranceRequest;
import app.core.NetworkUtils;
import app.core.PackageWarrantyFragment;
import app.core.ProtectionService;
import app.core.ProvidedDataParser;
import app.core.ServiceAppointmentList;
import app.core.ContractMaintenance;
import app.core.ValueConsumer;
import app.core.VehicleDao2;

public class ProtectionLandingActivity extends BaseHomeActivity implements View.OnClickListener, ProtectionService.ProtectionListener {
    private View protectionLayout;
    private View overviewLayout;
    private View informationLayout;
    private View contractPackageLayout;

    private Button contactButton;
    private Button informButton;
    private Button returnToAppButton;

    private TextView welcomeText;
    private TextView footerText;
    private TextView contractPackageText;
    private TextView informationText;

    private ImageView welcomeImage;

    private WebView webView;

    /**
     * Contract fields parsed from the web page by HtmlOutputBridge. The map is replaced as a whole
     * whenever a parse finds provided data, is read when the user applies it, and is cleared at
     * the end of applyContractData.
     */
    private Map<ContractWebHelper.FormField, String> formData = new HashMap<>();

    /**
     * Fragment showing the contract package, which is fed new contract objects through accept. It
     * is null for the insurance branch, where applyContractData never produces data, so accept is
     * only reached for warranty and maintenance.
     */
    private ValueConsumer contractFragment;

    /**
     * Set once in onCreate and never changed afterwards; nearly every branch in the activity is
     * chosen by this value.
     */
    private ProtectionService.ProtectionType protectionType;
    private Vehicle car;
    private View footerDisclaimer;
    /**
     * Passed to DateInquiryActivity by the contact button. It is only built for the warranty and
     * maintenance types.
     */
    private Warning spWarning;

    private View progressLayout;

    private LayoutViewCardHeader contractPackageHeader;

    /**
     * Loading dialog shown between the inform confirmation and the web view load; holds the most
     * recently created one.
     */
    private DialogBuilder forwardingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection_landing);
        LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The vehicle is fetched once here and reused by the inform checks, applyContractData,
        // onProtectionOffer and the ProtectionService instances.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();

        // The extra carries an enum constant name, and a missing extra means warranty. valueOf
        // throws IllegalArgumentException for a name that matches no constant.
        String extra = getIntent().getStringExtra("xtra_protection_type");
        protectionType = extra == null ? ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW :
                ProtectionService.ProtectionType.valueOf(extra);

        protectionLayout = findViewById(R.id.layoutcontainer_protection);
        overviewLayout = findViewById(R.id.layoutcontainer_overview);
        informationLayout = findViewById(R.id.layoutcontainer_information);
        contractPackageLayout = findViewById(R.id.layoutcontainer_contract_package);

        contactButton = findViewById(R.id.bu_contact);
        informButton = findViewById(R.id.bu_inform);
        returnToAppButton = findViewById(R.id.bu_return_to_app);

        welcomeText = findViewById(R.id.text_welcome);
        footerText = findViewById(R.id.text_footer_disclaimer_link);
        contractPackageText = findViewById(R.id.text_contract_package);

        welcomeImage = findViewById(R.id.image_welcome);
        footerDisclaimer = findViewById(R.id.footer_disclaimer);

        webView = findViewById(R.id.protection_webview);

        progressLayout = findViewById(R.id.progressBarLayout);
        contractPackageHeader = findViewById(R.id.contract_package_header);

        informationText = findViewById(R.id.textview_information);

        // All four click targets share this activity as listener; onClick tells them apart by
        // comparing view identity.
        contractPackageHeader.setImageViewRightClickListener(this);

        contactButton.setOnClickListener(this);
        informButton.setOnClickListener(this);
        returnToAppButton.setOnClickListener(this);
        footerDisclaimer.setOnClickListener(this);

        refreshContent();
    }

    /**
     * Rebuilds the screen for protectionType. It runs from onCreate and again after each contract
     * update or insurance fetch, so each branch must set every text it uses.
     */
    private void refreshContent() {

        ContractMaintenance tire;
        ContractWarranty warranty;

        // Becomes true only when the vehicle already holds a valid contract of the chosen type. In
        // that case the package layout replaces the information layout at the end.
        boolean withProvidedData = false;

        if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
            setTitle(R.string.extended_warranty);

            welcomeImage.setImageResource(R.drawable.insurance_photo_01);
            welcomeText.setText(R.string.warranty_welcomescreen_text);
            footerText.setText(R.string.offer_volkswagen_versicherungsdienst);
            contractPackageText.setText(R.string.package_warranty);

            spWarning = new Warning();
            spWarning.setName("appointmentWarranty");
            spWarning.setShortText(R.string.contact_sp_warranty_default_message);

            // A null warranty is still handed to the fragment factory; only withProvidedData
            // reflects its absence.
            warranty = ActiveVehicleManager.instance.ensureCurrentVehicle().getValidContractWarranty();
            withProvidedData = warranty != null;
            contractFragment = PackageWarrantyFragment.newInstance(warranty);
        } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MAINTENANCE_VW) {
            setTitle(R.string.maintenance_and_inspection);

            welcomeImage.setImageResource(R.drawable.insurance_photo_04);
            welcomeText.setText(R.string.maintenance_welcomescreen_text);
            footerText.setText(R.string.offer_volkswagen_leasing);
            contractPackageText.setText(R.string.package_maintenance);

            spWarning = new Warning();
            spWarning.setName("appointmentMaintenance");
            spWarning.setShortText(R.string.contact_sp_maintenance_default_message);

            tire = ActiveVehicleManager.instance.ensureCurrentVehicle().getValidContractMaintenance();
            withProvidedData = tire != null;
            contractFragment = ContractPackageMaintenanceFragment.newInstance(tire);
        } else {
            setTitle(R.string.short_term_insurance);
            welcomeImage.setImageResource(R.drawable.insurance_photo_02_overview_shorttime);
            welcomeText.setText(R.string.short_term_insurance_welcomescreen_text);
            footerText.setText(R.string.offer_volkswagen_short_term_insurance_description);
            contractPackageText.setText(R.string.insurance_package_title);
            informationText.setText(R.string.short_term_insurance_information_text);
            contractFragment = null;
            // The message DAO holds the ChallengeRecord entries stored by onInsuranceLoaded. With
            // none stored, the contact container is hidden; otherwise it is rewritten to lead to
            // the history of concluded contracts.
            if (AvaCarDatabase.getInstance().getMessageDao().getAll().isEmpty()) {
                findViewById(R.id.layoutcontainer_contact).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutcontainer_contact).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.layoutcontainer_contract_title)).setText(R.string.concluded_contracts);

                LayoutViewCardHeader header = findViewById(R.id.layoutcontainer_contract_header);
                header.setTitleText(R.string.concluded_contracts_watch_history);
                header.setIconLogo(R.drawable.insurance_history);


                ((TextView) findViewById(R.id.layoutcontainer_contract_descr)).setText(R.string.short_term_insurance_concluded_contracts_text);

                Button button = findViewById(R.id.bu_contact);
                button.setText(R.string.watch_concluded_contracts_action);

                // This replaces the listener set in onCreate, so the contact button opens the
                // insurance history instead of DateInquiryActivity.
                button.setOnClickListener(this::onWatchContractsClick);
            }
        }

        // replace, rather than add, keeps a single fragment in the placeholder when refreshContent
        // runs more than once.
        if (contractFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.contract_package_placeholder, (Fragment) contractFragment);
            fragmentTransaction.commit();

            if (withProvidedData) {
                showContractPackageLayout();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open web view and returns to the overview. Only when the web view
        // is not visible is the tap tracked and the activity finished.
        if (webView.getVisibility() == View.VISIBLE) {
            hideWebView();
        } else {
            trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_BACK_ON_PRODUCT_DESCRIPTION_SCREEN);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int dialogTitle;
        int dialogMessage;

        // Dispatches on the clicked view. The dialog ids are chosen per branch, so each branch
        // assigns them before use.
        if (v == contactButton) {

            trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTACT_SP);

            Intent sendIntent = new Intent(this, DateInquiryActivity.class);
            sendIntent.putExtra("warningSpReminder", spWarning);
            startActivity(sendIntent);
        } else if (v == informButton) {

            trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_INFORM);

            // Without a VIN no contract page can be requested, so an error is shown and nothing
            // else happens.
            if (!car.getHasVin()) {
                dialogTitle = R.string.dataplug_missing_header;
                dialogMessage = R.string.dataplug_missing_message_repeat;
                AlertHelper.showErrorMessage(this, dialogMessage, dialogTitle);
            } else if (NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
                // Maintenance text is the default. For example, a type other than warranty or
                // insurance keeps this message.
                dialogMessage = R.string.maintenance_data_information;
                if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
                    dialogMessage = R.string.warranty_data_information;
                } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
                    dialogMessage = R.string.short_term_insurance_data_information;
                }
                // The OK button leads to onInformConfirmed, which starts the sync; cancel only
                // tracks the abort.
                AlertHelper.showConfirmDialog(this, getString(dialogMessage), getString(R.string.information), getString(R.string.OK), getString(R.string.cancel), this::onInformConfirmed, this::onInformAborted);
            } else {
                dialogMessage = R.string.need_internet_connection_for_more_info;
                dialogTitle = R.string.internet_connection;
                AlertHelper.showErrorMessage(this, dialogMessage, dialogTitle);
            }
        } else if (v == footerDisclaimer) {
            // Same pattern as above: the leasing disclaimer is the default, overridden only for
            // warranty and insurance.
            dialogMessage = R.string.disclaimer_vw_leasing;
            if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
                dialogMessage = R.string.disclaimer_vw_versicherungsdienst;
            } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
                dialogMessage = R.string.disclaimer_vw_short_term_insurance;
            }
            dialogTitle = R.string.disclaimer;
            AlertHelper.showErrorMessage(this, dialogMessage, dialogTitle);
        } else if (v == contractPackageHeader.getImageViewRight()) {
            if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
                dialogMessage = R.string.warranty_contract_data_available;
            } else {
                dialogMessage = R.string.maintenance_contract_data_available;
            }
            dialogTitle = R.string.contract_data;
            AlertHelper.showErrorMessage(this, dialogMessage, dialogTitle);
        }
    }

    /**
     * Both dialog buttons land here, and which tells them apart. Positive applies the parsed page
     * data. Negative, for types other than insurance, builds a placeholder contract with only the
     * applied-for time set, so the user can record the rest. Negative for insurance leaves the map
     * null, so applyContractData just closes the web view and clears the stored data. The local
     * variable shadows the field.
     */
    private void onContractDataDialogClick(DialogInterface dialog, int which) {
        Map<ContractWebHelper.FormField, String> formData = null;

        if (which == DialogInterface.BUTTON_POSITIVE) {

            trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTRACT_APPLY);

            formData = this.formData;
        } else if (protectionType != ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {

            trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTRACT_SELF_RECORD);

            formData = new HashMap<>();
            // The applied-for date is the current epoch milliseconds as a string; the other fields
            // stay empty for self-recording.
            formData.put(ContractWebHelper.FormField.APPLIED_FOR_DATE, "" + System.currentTimeMillis());
            formData.put(ContractWebHelper.FormField.MONTHLY_FEE, "");
            formData.put(ContractWebHelper.FormField.CONTRACT_PERIOD, "");
            formData.put(ContractWebHelper.FormField.MILAGE_PER_YEAR, "");
            formData.put(ContractWebHelper.FormField.DATA_ID, "");
        }

        applyContractData(formData);
    }

    @Override
    public void onVehicleSynced(Vehicle vehicle, ContractWebHelper contractWebHelper) {
        contractWebHelper.setSuccessListener(this);
        loadContractWebView(contractWebHelper);
    }

    private void loadContractWebView(ContractWebHelper contractWebHelper) {
        // Web view calls and dialog changes need the UI thread, while this may be reached from a
        // sync callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isWarranty;

                // For insurance, an empty DATA_ID means no profile could be loaded. An error is
                // shown instead of the web view.
                if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW && contractWebHelper.getParam(ContractWebHelper.FormField.DATA_ID).isEmpty()) {
                    AlertHelper.showErrorMessage(ProtectionLandingActivity.this, R.string.profile_loading_failed_text, R.string.profile_loading_failed_title);
                } else {
                    showWebView();

                    progressLayout.setVisibility(View.GONE);

                    WebSettings webSettings = webView.getSettings();
                    // JavaScript is required for the page and for the HTMLOUT bridge to call back
                    // into HtmlOutputBridge.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);

                    if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
                        webView.setDownloadListener(contractWebHelper.createDownloadListener());
                    } else {
                        // For non-insurance types, the listener is told whether this is the motor
                        // insurance type.
                        webView.setDownloadListener(contractWebHelper.createDownloadListener(protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW));
                    }
                    // Exposes processHTML to page scripts under the name HTMLOUT, which is how
                    // page data reaches formData.
                    webView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
                    webView.setWebViewClient(contractWebHelper.getPdfWebViewClient());

                    isWarranty = protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW;
                    String url = contractWebHelper.getRedirectUrl();
                    // Insurance loads the redirect URL with a GET. Other types POST the helper's
                    // query string, encoded with the platform default charset by getBytes().
                    if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
                        webView.loadUrl(url);
                    } else {
                        String query = contractWebHelper.buildQueryString(isWarranty);
                        webView.postUrl(url, query.getBytes());
                    }
                }

                // Runs on both the error and the load path, so the forwarding dialog shown in
                // onInformConfirmed is always closed here.
                dismissForwardingDialog();
            }
        });
    }

    /**
     * Analytics are sent only for the warranty type; calls made for other types do nothing.
     */
    private void trackCta(final AnalyticsEvent.Listener eventName) {
        if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
            eventName.trackEvent(this);
        }
    }

    /**
     * Also hides the return button, so it only reappears after the next onFinished call or
     * insurance parse.
     */
    private void hideWebView() {
        webView.setVisibility(View.GONE);
        returnToAppButton.setVisibility(View.GONE);
        protectionLayout.setBackgroundResource(R.color.vwBackground);
        overviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the content from the updated vehicle, then removes the spinner shown while the
     * update ran.
     */
    private void onContractUpdated() {
        refreshContent();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Same steps as onContractUpdated. It is used after an insurance fetch, whatever its outcome.
     */
    private void onContractFetchFailed() {
        refreshContent();
        progressLayout.setVisibility(View.GONE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        protectionLayout.setBackgroundResource(R.color.webViewDemarcationColor);
        // INVISIBLE, rather than GONE, keeps the overview's space in the layout while the web view
        // covers it.
        overviewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The information and contract-package sections are mutually exclusive; showing one hides the
     * other.
     */
    private void showContractPackageLayout() {
        informationLayout.setVisibility(View.GONE);
        contractPackageLayout.setVisibility(View.VISIBLE);
    }

    private void showApplyDialog(View v) {
        int dialogTitle = R.string.contract_data_overtake;
        int dialogMessage = R.string.contract_data;
        int positive = R.string.apply;
        int negative;

        // Only the negative label depends on the type; both buttons go to
        // onContractDataDialogClick.
        if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
            negative = R.string.insurance_without_data_overtake;

        } else {
            negative = R.string.capture_yourself;
        }

        DialogInterface.OnClickListener dialogClickListener = this::onContractDataDialogClick;
        AlertHelper.showConfirmDialog(this, getString(dialogTitle), getString(dialogMessage), getString(positive), getString(negative), dialogClickListener, dialogClickListener);
    }

    private void applyContractData(Map<ContractWebHelper.FormField, String> formData) {
        // The web view is closed before any data is handled, including when formData is null.
        hideWebView();

        if (formData != null) {
            Object data = null;

            // Warranty: the form map becomes a contract stored on the vehicle, is reported through
            // ContractDao, and is persisted with the vehicle. It is then passed to the fragment
            // below.
            if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
                showContractPackageLayout();
                ContractWarranty warranty = ContractWebHelper.createContractWarranty(formData);
                car.setOrigContractWarranty(warranty);

                ContractDao.getInstance().insertReporting(warranty);
                VehicleDao2.Companion.getInstance().updateVehicle(car);
                data = warranty;
            } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MAINTENANCE_VW) {
                showContractPackageLayout();
                ContractMaintenance tire = ContractWebHelper.createContractMaintenance(formData);
                car.setOrigContractMaintenance(tire);
                ServiceAppointmentList.create().insertReporting(tire);
                VehicleDao2.Companion.getInstance().updateVehicle(car);
                data = tire;
            } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
                // Insurance stores nothing here. A non-empty DATA_ID starts a detail fetch with
                // the spinner visible, and the result returns through onInsuranceLoaded.
                String insuranceId = formData.get(ContractWebHelper.FormField.DATA_ID);

                if (!TextUtils.isEmpty(insuranceId)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ProtectionService service = new ProtectionService(car, this, protectionType, getApplicationContext());
                    service.fetchInsuranceDetails(insuranceId);
                }
            }

            // data stays null for insurance, so the null fragment of that branch is never touched.
            if (data != null) {
                contractFragment.accept(data);
            }
        }

        // Clearing happens after the converters have read the map. This matters because on the
        // apply path the parameter is this same map.
        this.formData.clear();
    }

    /**
     * Order: forwarding dialog, service entry, then sync. The sync ends in onVehicleSynced, which
     * loads the page and closes the dialog.
     */
    private void onInformConfirmed(DialogInterface dialog, int which) {
        trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_AGREE);

        showForwardingDialog();
        createServiceEntry(car);

        ProtectionService protectionService = new ProtectionService(car, this, protectionType, getApplicationContext());
        protectionService.syncVehicleData();
    }

    private void onInformAborted(DialogInterface dialog, int which) {

        trackCta(AnalyticsEvent.Listener.WE_INSURE_CTA_ABORT);
    }

    private void onWatchContractsClick(View v) {
        InsuranceHistoryActivity.start(this);
    }

    /**
     * Maps protectionType to a service type, with maintenance as the default. The entry is stored
     * already processed, with its expiry set to the current time.
     */
    private void createServiceEntry(Vehicle vehicle) {
        ServiceEntry.ServiceType serviceType = ServiceEntry.ServiceType.MAINTENANCE;
        if (ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
            serviceType = ServiceEntry.ServiceType.WARRANTY;
        } else if (ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
            serviceType = ServiceEntry.ServiceType.INSURANCE;
        } else if (ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
            serviceType = ServiceEntry.ServiceType.MOTORINSURANCE;
        }
        ServiceEntry entry = new ServiceEntry(serviceType, vehicle.getVin());
        entry.setExpiresAt(System.currentTimeMillis());
        entry.setProcessed(true);
        AvaCarDatabase.getInstance().getAccountDao().insert(entry);
    }

    private void showForwardingDialog() {
        int forwardingText;
        int forwardingTitle = R.string.forwarding;
        if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {
            forwardingText = R.string.forwarding_volkswagen_versicherungsdienst;
        } else if (protectionType == ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
            forwardingText = R.string.forwarding_volkswagen_short_term_insurance;
        } else {
            forwardingText = R.string.forwarding_volkswagen_leasing;
        }

        forwardingDialog = AlertHelper.createActivityLoadingDialog(this, forwardingTitle, forwardingText, false);
        forwardingDialog.show();
    }

    private void dismissForwardingDialog() {
        // Guards against dismissing before any dialog has been created.
        if (forwardingDialog != null) {
            forwardingDialog.dismiss();
        }
    }

    private void showReturnToAppButton() {
        returnToAppButton.setVisibility(View.VISIBLE);
        // The button's click now opens the apply dialog instead of going through onClick, which
        // has no branch for this button.
        returnToAppButton.setOnClickListener(this::showApplyDialog);
    }

    @Override
    public void onWarrantyLoaded(ContractWarranty warranty) {

    }

    @Override
    public void onMaintenanceLoaded(CarCardData maintenance) {

    }

    @Override
    public void onInsuranceLoaded(InsuranceRequest request) {
        // A received request is stored as a ChallengeRecord; refreshContent checks these records
        // to show the history container. The screen is refreshed whether or not a request arrived.
        if (request != null) {
            AvaCarDatabase.getInstance().getMessageDao().insert(new ChallengeRecord(request));
        }
        runOnUiThread(this::onContractFetchFailed);
    }

    @Override
    public void onProtectionOffer(ContractMaintenance offer) {
        // Handles an offered maintenance contract the same way as the maintenance branch of
        // applyContractData. A null offer only refreshes the screen.
        if (offer != null) {
            car.setOrigContractMaintenance(offer);
            ServiceAppointmentList.create().insertReporting(offer);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
            contractFragment.accept(offer);
        }

        runOnUiThread(this::onContractUpdated);
    }

    @Override
    public void onFinished() {
        // Called when the contract page reports completion; lets the user return and apply the
        // data.
        showReturnToAppButton();
    }

    // Receives the page HTML from the web view's JavaScript and extracts the provided contract data.
    public class HtmlOutputBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            // formData is only replaced when the HTML contains provided data; otherwise the
            // earlier map is kept.
            if (ProvidedDataParser.containsProvidedData(html)) {
                formData = ProvidedDataParser.parseProvidedData(html);
            }
            // Insurance shows the return button as soon as a DATA_ID is present. Other types wait
            // for onFinished.
            if(protectionType==ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW&&formData.containsKey(ContractWebHelper.FormField.DATA_ID)) {
                runOnUiThread(() -> showReturnToAppButton());
            }
        }
    }
}

/*
 * Runs the landing screen for one of four protection products (warranty, maintenance, short-term
 * insurance, motor insurance), which is chosen from the navigation argument and fixes the texts,
 * images, dialogs and web settings. The inform button checks for a VIN and a network connection,
 * asks for consent, saves a reporting entry and starts a ProtectionService sync, whose
 * onVehicleSynced callback opens the product page in a WebView. The page talks back through the
 * "HTMLOUT" bridge, which fills the shared formData map and can reveal the return button.
 * Returning then offers a data-overtake dialog whose answer feeds submitFormData. The
 * ProtectionService offer callbacks then persist the result and rebuild the screen through
 * configureForProtectionType.
 */
package de.daldazo.weconnect.ui.protection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.fsag.ContractWebHelper;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.core.AnalyticsEvent;
import app.core.ActiveVehicleManager;
import app.core.ChallengeRecord;
import app.core.ContractDao;
import app.core.ContractPackageFactory;
import app.core.ContractPackageMaintenanceFragment;
import app.core.ContractWarranty;
import app.core.CarCardData;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.HomeFragment;
import app.core.InsuranceDao;
import app.core.InsuranceRequest;
import androidx.navigation.Navigation;
import app.core.NetworkUtils;
import app.core.PackageWarrantyFragment;
import app.core.ProtectionLandingFragmentArgs;
import app.core.ProtectionService;
import app.core.ProtectionService.ProtectionType;
import app.core.ProvidedDataParser;
import app.core.ServiceAppointmentList;
import app.core.ContractMaintenance;
import app.core.TwoOptionsNotificationFragment;
import kotlin.Unit;
import app.core.ValueConsumer;
import app.core.VehicleDao2;

/**
 * Acts as its own click listener for the buttons and header icon, and as the ProtectionService
 * listener, so every service result lands in the callback methods below.
 */
public class ProtectionLandingFragment extends HomeFragment implements View.OnClickListener, ProtectionService.ProtectionListener {

    /**
     * Set when the user cancels the forwarding dialog, so that the sync already under way does not
     * open the web page. It stays set until the next onVehicleSynced call, which consumes it and
     * clears it.
     */
    private boolean ignoreNextResult;

    /**
     * Object exposed to the product page's JavaScript. WebView calls its annotated methods on a
     * background thread, not the UI thread, so any view change must be posted with runOnUiThread.
     */
    public class WebAppBridge {

        private final Context context;

        public WebAppBridge(Context context) {
            this.context = context;
        }

        /**
         * Posts a notification whose tap opens the saved file with ACTION_VIEW. The file is shared
         * through a FileProvider content URI whose authority is the package name plus ".provider",
         * with read permission granted. The notification id is the current time in milliseconds
         * cast to int, so each download normally gets its own notification.
         */
        private void notifyDownloadComplete(File downloadedFile) {
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                    ".provider", downloadedFile);
            notificationIntent.setDataAndType(uri, null);
            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // send the notification
            AppNotificationManager.INSTANCE.postNotificationWithLines(
                    context, downloadedFile.getName(), R.drawable.backup_dropdown,
                    (int) (System.currentTimeMillis()), contentIntent, getString(R.string.document_download_completed));
        }

        /**
         * Receives a PDF as a data URL or as plain base64 and writes it to private internal
         * storage. The name takes the app name in lower case with its spaces removed, plus a
         * formatted timestamp. For an app name of "Car App" this gives "file_carapp_<time>.pdf".
         * Any failure, such as invalid base64 or an I/O error, is logged and dropped, and no
         * notification is shown in that case.
         */
        @JavascriptInterface
        public void getBase64FromBlobData(String base64Data) {
            try {
                String fileName = "file_" + context.getString(R.string.app_name).replace(" ", "").toLowerCase()
                        + "_" + DateUtils.formatImageTime(System.currentTimeMillis()) + ".pdf";
                // Only a leading PDF data-URL prefix is removed. Input that is already bare base64
                // passes through unchanged.
                String pureBase64Encoded = base64Data.replaceFirst("^data:application/pdf;base64,", "");
                byte[] pureBase64Decoded = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
                // The try-with-resources closes the stream before the notification points at the
                // file, so the file is complete when the user opens it.
                try(FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    out.write(pureBase64Decoded);
                    out.flush();
                }
                notifyDownloadComplete(new File(context.getFilesDir(), fileName));
            } catch (Exception e) {
                Log.e("PROTECTION_LANDING", e.getMessage(), e);
            }
        }

        /**
         * Called from JavaScript through the "HTMLOUT" interface.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // parse provided data map
            if (ProvidedDataParser.containsProvidedData(html)) {
                // The map is replaced only when the page carries provided data, so HTML without it
                // keeps the values parsed earlier.
                formData = ProvidedDataParser.parseProvidedData(html);
            }

            // short term insurance: show return button once a dataId is present
            if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType &&
                    formData.containsKey(ContractWebHelper.FormField.DATA_ID)) {
                // Showing the button touches a view, so the call is moved off the JavaScript
                // thread. The key check runs against whichever map is current, which may be one
                // parsed from an earlier page.
                getActivity().runOnUiThread(() -> showReturnButton());
            }
        }
    }

    private Button contactButton;
    private Button informButton;
    private Button returnButton;
    private TextView welcomeText;
    private TextView disclaimerLink;
    private TextView packageTitle;
    private TextView informationText;
    private ImageView welcomeImage;
    private View footerDisclaimer;
    private android.webkit.WebView webView;
    private View protectionContainer;
    private View overviewContainer;
    private View informationContainer;
    private View contractPackageContainer;
    private View progressBarLayout;
    private LayoutViewCardHeader contractHeader;
    /**
     * Built in configureForProtectionType for warranty, maintenance and motor insurance, and
     * passed to the service-inquiry screen by the contact button. The short-term insurance branch
     * never sets it.
     */
    private Warning warning;

    private Vehicle car;
    private DialogBuilder loadingDialog;

    /**
     * The child fragment that shows the current contract package. Offer callbacks hand new
     * contracts to it through accept. For short-term insurance it is null and no package fragment
     * is attached.
     */
    private ValueConsumer contractFragment;

    /**
     * Written by the JavaScript bridge on its own thread and read and cleared on the UI thread in
     * submitFormData.
     */
    private Map<ContractWebHelper.FormField, String> formData = new HashMap<>();
    /**
     * Set once in onCreateView. Nearly every branch in this class compares against it.
     */
    private ProtectionType protectionType;

    /**
     * Kept so configureForProtectionType can look up views that are not held in fields, such as
     * the contact section.
     */
    private View rootView;

    /**
     * Asks whether the data entered on the web page should be taken over into the app. The user's
     * answer goes to onDataOvertakeResult.
     */
    private void showDataOvertakeDialog() {

        // Any dialog already shown under the same tag is dismissed first, so repeated taps on the
        // return button never stack two overtake dialogs.
        Fragment oldFragment = getFragmentManager()
                .findFragmentByTag(TwoOptionsNotificationFragment.class.getSimpleName());
        if (oldFragment instanceof DialogFragment) {
            ((DialogFragment) oldFragment).dismiss();
        }

        // Only short-term insurance gets its own wording for the decline button. Every other type
        // offers to capture the data manually.
        int declineText = R.string.capture_yourself;
        if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
            declineText = R.string.insurance_without_data_overtake;
        }

        TwoOptionsNotificationFragment overtakeDataDialog = new TwoOptionsNotificationFragment(
                getString(R.string.contract_data_overtake_title),
                getString(R.string.contract_data_overtake),
                getString(R.string.apply),
                getString(declineText),
                applyData -> onDataOvertakeResult(applyData),
                true,
                true);
        overtakeDataDialog.show(getFragmentManager(), TwoOptionsNotificationFragment.class.getSimpleName());

    }

    /**
     * Result handler for the contract-data info dialog, which has only an OK button, so the answer
     * is ignored.
     */
    private static Unit ignoreContractDataResult(Boolean aBoolean) {
        return null;
    }

    /**
     * Events are only tracked for the warranty type. For every other type the call does nothing.
     */
    private void trackWeInsureEvent(AnalyticsEvent.Listener event) {
        if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
            event.track(getContext());
        }
    }

    /**
     * Stores a reporting entry for the vehicle's VIN, stamped with the current time and already
     * marked processed. Maintenance is the default type and is used when the protection type
     * matches none of the other three.
     */
    private void saveProtectionRecord(Vehicle car) {
        ServiceEntry.ServiceType type = ServiceEntry.ServiceType.MAINTENANCE;
        if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
            type = ServiceEntry.ServiceType.WARRANTY;
        } else if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
            type = ServiceEntry.ServiceType.INSURANCE;
        } else if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
            type = ServiceEntry.ServiceType.MOTORINSURANCE;
        }
        ServiceEntry serviceEntry = new ServiceEntry(type, car.getVin());
        serviceEntry.setExpiresAt(System.currentTimeMillis());
        serviceEntry.setProcessed(true);
        AvaCarDatabase.getInstance().getAccountDao().insertReporting(serviceEntry);
    }

    /**
     * The record is saved before the sync starts. The sync's result comes back asynchronously
     * through onVehicleSynced.
     */
    private void submitProtectionRequest() {
        saveProtectionRecord(car);
        new ProtectionService(car, this, protectionType, getContext()).syncVehicleData();
    }

    /**
     * Cancelling does not stop the sync already started. It marks its result to be ignored, closes
     * the dialog, and runs the inform-button handling again. That shows the consent dialog again,
     * or the matching VIN or network error.
     */
    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        ignoreNextResult = true;
        dismissLoadingDialog();
        ProtectionLandingFragment.this.onClick(informButton);
    }

    /**
     * Shows a non-cancellable loading dialog that names where the user is being forwarded.
     * Maintenance uses the leasing text as the default. The dialog is closed by loadProductPage or
     * by the cancel button.
     */
    private void showForwardingDialog() {

        int forwardingText = R.string.forwarding_volkswagen_leasing;
        if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
            forwardingText = R.string.forwarding_volkswagen_versicherungsdienst;
        } else if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
            forwardingText = R.string.forwarding_volkswagen_short_term_insurance;
        } else if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
            forwardingText = R.string.forwarding_volkswagen_motor_insurance;
        }

        loadingDialog = AlertHelper.createLoadingDialogWithAnimation(
                getContext(),
                R.string.forwarding,
                forwardingText,
                false,
                false);

        loadingDialog.setNegativeButton(
                getResources().getString(R.string.cancel),
                (dialogInterface, i) -> onCancelClicked(dialogInterface, i)
        );

        loadingDialog.show();
    }

    /**
     * Safe to call before any dialog was created, because loadingDialog stays null until
     * showForwardingDialog runs.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Takes the web page's results back into the app. The web view is always hidden first and the
     * shared map is always cleared at the end. With null input, nothing else happens. Only a
     * self-recorded motor insurance (createContractOnly false) is built directly from the map.
     * Every other case asks the service for an offer by the DATA_ID held in the shared
     * ContractWebHelper, not in the passed map.
     */
    private void submitFormData(final Map<ContractWebHelper.FormField, String> formData, boolean createContractOnly) {
        showOverview();
        String dataId = null;
        if (formData != null) {
            // Example: choosing "capture yourself" for motor insurance arrives here with
            // createContractOnly false. The placeholder map is turned into a contract, persisted,
            // and pushed into the package fragment.
            if (!createContractOnly && ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
                showContractPackage();
                CarCardData insurance = ContractWebHelper.createMotorInsurance(formData);
                car.setOrigMotorInsurance(insurance);
                InsuranceDao.Factory.getInstance().insertReporting(insurance);
                VehicleDao2.Companion.getInstance().updateVehicle(car);
                contractFragment.accept(insurance);
            } else{
                // An empty or missing data id skips the fetch, and the progress bar stays hidden.
                dataId = ContractWebHelper.getInstance(getContext()).getParam(ContractWebHelper.FormField.DATA_ID);
                if (!TextUtils.isEmpty(dataId)) {
                    // The progress bar stays up until one of the offer callbacks hides it through
                    // configureForProtectionType's caller.
                    progressBarLayout.setVisibility(View.VISIBLE);
                    new ProtectionService(car, this, protectionType, getContext()).fetchOffer(
                            protectionType.getProductName(),
                            "de",
                            protectionType.getBrand(),
                            protectionType.getEntrypoint(),
                            dataId);
                }
            }
        }

        // This clears the field, which is not always the parameter. The self-record path passes a
        // locally built map.
        this.formData.clear();
    }

    /**
     * Opens the concluded-contracts history. It is wired to the contact button only in the
     * short-term insurance layout.
     */
    private void navigateToContracts(View view) {
        Navigation.findNavController(getView()).navigate(ProtectionLandingDirections.insuranceHistoryAction());
    }

    /**
     * Handles the consent dialog opened by the inform button. Agreeing starts forwarding.
     * Declining only records an abort event.
     */
    private Unit onDataCheckResult(Boolean aBoolean) {
        if (aBoolean) {
            confirmInsurance();
        } else {
            trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_ABORT);
        }
        return null;
    }

    /**
     * Applying always goes through the offer-fetch branch of submitFormData. Declining differs by
     * type: short-term insurance just returns to the overview. Every other type submits a
     * placeholder record with the current time as application and start date, and empty fee,
     * period, mileage and data id.
     */
    private Unit onDataOvertakeResult(Boolean aBoolean) {
        if (aBoolean) {
            trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTRACT_APPLY);
            submitFormData(formData, true);
        } else {
            if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
                submitFormData(null, false);
            } else {
                trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTRACT_SELF_RECORD);
                // A local map that shadows the field. The field is still cleared at the end of
                // submitFormData.
                Map<ContractWebHelper.FormField, String> formData = new HashMap<>();
                formData.put(ContractWebHelper.FormField.APPLIED_FOR_DATE, System.currentTimeMillis() + "");

                formData.put(ContractWebHelper.FormField.MONTHLY_FEE, "");
                formData.put(ContractWebHelper.FormField.CONTRACT_PERIOD, "");
                formData.put(ContractWebHelper.FormField.MILAGE_PER_YEAR, "");
                formData.put(ContractWebHelper.FormField.DATA_ID, "");
                formData.put(ContractWebHelper.FormField.INSURANCE_BEGIN, System.currentTimeMillis() + "");

                submitFormData(formData, false);
            }
        }
        return null;
    }

    /**
     * Order matters: the forwarding dialog must exist before the sync starts, because
     * loadProductPage dismisses it when the sync result arrives.
     */
    private void confirmInsurance() {
        trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_AGREE);
        showForwardingDialog();
        submitProtectionRequest();
    }

    /**
     * Returns true when the call was handled here by leaving the web page for the overview. The
     * success listener is cleared first so the helper stops reporting to this fragment. Otherwise
     * it tracks the event and returns false.
     */
    @Override
    public boolean isActive() {
        if (webView.getVisibility() == View.VISIBLE) {
            ContractWebHelper.getInstance(getContext()).setSuccessListener(null);
            showOverview();
            return true;
        }
        trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_BACK_ON_PRODUCT_DESCRIPTION_SCREEN);
        return false;
    }

    /**
     * Dispatches by comparing the clicked view against the stored view fields. The header icon is
     * compared through contractHeader.getImageViewRight().
     */
    @Override
    public void onClick(View view) {
        if (view == contactButton) {
            trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_CONTACT_SP);
            // Opens the service inquiry with no first argument and the type-specific warning built
            // in configureForProtectionType.
            ProtectionLandingDirections.ServicesAppointmentsInquiryAction action = ProtectionLandingDirections.servicesInquiry(null, warning);
            Navigation.findNavController(getView()).navigate(action);
        } else if (view == informButton) {
            trackWeInsureEvent(AnalyticsEvent.Listener.WE_INSURE_CTA_INFORM);
            // The data plug check comes before the network check, so a vehicle without a VIN read
            // by the data plug gets that error even while offline.
            if (!car.getHasVin()) {
                AlertHelper.showErrorMessage(getActivity(), R.string.dataplug_missing_message_repeat, R.string.dataplug_missing_header);
            } else if (NetworkUtils.isOnline(AvaCarApp.getInstance())) {
                int infoResource = R.string.maintenance_data_information;
                if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
                    infoResource = R.string.warranty_data_information;
                } else if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
                    infoResource = R.string.short_term_insurance_data_information;
                } else if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
                    infoResource = R.string.motor_insurance_adas_data_information;
                }
                // The consent text depends on the product, with the maintenance text as the
                // default. Only a confirmation continues to confirmInsurance.
                TwoOptionsNotificationFragment twoOptionsFragment = new TwoOptionsNotificationFragment(
                        getString(R.string.we_insure_information_headline),
                        getString(infoResource),
                        getString(R.string.accept),
                        getString(R.string.cancel),
                        confirmed -> onDataCheckResult(confirmed),
                        true,
                        true,
                        true);
                // Shown under the full class name, while the overtake and contract-data dialogs
                // use the simple name. Those tag checks therefore do not see this dialog.
                twoOptionsFragment.show(getFragmentManager(), TwoOptionsNotificationFragment.class.getName());
            } else {
                AlertHelper.showErrorMessage(getActivity(), R.string.need_internet_connection_for_more_info, R.string.internet_connection);
            }
        } else if (view == footerDisclaimer) {

            int infoText = R.string.disclaimer_vw_leasing;
            int title = R.string.disclaimer;
            if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
                infoText = R.string.disclaimer_vw_versicherungsdienst;
            } else if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
                infoText = R.string.disclaimer_vw_short_term_insurance;
            } else if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
                infoText = R.string.disclaimer_vw_motor_insurance;
                title = R.string.note;
            }

            // Info-only dialog: the empty second label and the no-op handler leave OK as the only
            // action. Motor insurance also swaps the title to a note.
            TwoOptionsNotificationFragment disclaimer = new TwoOptionsNotificationFragment(
                    getString(title),
                    getString(infoText),
                    getString(R.string.OK),
                    "",
                    aBoolean -> {
                        return null;
                    },
                    false,
                    false,
                    false);
            disclaimer.show(getFragmentManager(), TwoOptionsNotificationFragment.class.getName());
        } else if (view == contractHeader.getImageViewRight()) {
            // Opens the contract-data hint only when no dialog with the simple-name tag is
            // showing. Repeated taps on the icon therefore open a single dialog.
            if (getFragmentManager().findFragmentByTag(TwoOptionsNotificationFragment.class.getSimpleName()) == null) {
                String message;
                if (ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType) {
                    message = getString(R.string.warranty_contract_data_available);
                } else if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
                    message = getString(R.string.motor_insurance_contract_data_available);
                } else {
                    message = getString(R.string.maintenance_contract_data_available);
                }

                TwoOptionsNotificationFragment disclaimer = new TwoOptionsNotificationFragment(
                        getString(R.string.contract_data),
                        message,
                        getString(R.string.OK),
                        "",
                        aBoolean -> ignoreContractDataResult(aBoolean),
                        false,
                        true);
                disclaimer.show(getFragmentManager(), TwoOptionsNotificationFragment.class.getSimpleName());
            }
        } else if (view == returnButton) {
            showDataOvertakeDialog();
        }
    }

    /**
     * Despite its name, this stores the result as the vehicle's motor insurance. It persists the
     * record, updates the vehicle and hands it to the package fragment. A null result only
     * refreshes the screen. The activity null check skips the refresh when the fragment is no
     * longer attached.
     */
    @Override
    public void onMaintenanceLoaded(CarCardData newMaintenance) {
        if (newMaintenance != null) {
            car.setOrigMotorInsurance(newMaintenance);
            InsuranceDao.Factory.getInstance().insertReporting(newMaintenance);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
            contractFragment.accept(newMaintenance);
        }
        // refresh package data views
        android.app.Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::onPaymentUpdated);
        }
    }


    /**
     * Stores a new maintenance contract on the vehicle and in the service list, then refreshes on
     * the UI thread.
     */
    @Override
    public void onProtectionOffer(ContractMaintenance newMaintenance) {
        if (newMaintenance != null) {
            car.setOrigContractMaintenance(newMaintenance);
            ServiceAppointmentList.create().insertReporting(newMaintenance);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
            contractFragment.accept(newMaintenance);
        }

        // refresh package data views
        getActivity().runOnUiThread(this::onContractUpdated);

    }

    /**
     * Stores a new warranty contract, then refreshes. Unlike onMaintenanceLoaded, it calls
     * getActivity without a null check.
     */
    @Override
    public void onWarrantyLoaded(ContractWarranty newWarranty) {
        if (newWarranty != null) {
            car.setOrigContractWarranty(newWarranty);
            ContractDao.getInstance().insertReporting(newWarranty);
            VehicleDao2.Companion.getInstance().updateVehicle(car);
            contractFragment.accept(newWarranty);
        }

        // refresh package data views
        getActivity().runOnUiThread(this::onOfferUpdated);
    }

    /**
     * A short-term insurance offer is stored as a ChallengeRecord. This makes the message DAO
     * non-empty, which configureForProtectionType then uses to show the concluded-contracts
     * section.
     */
    @Override
    public void onInsuranceLoaded(InsuranceRequest newOffer) {

        if (newOffer != null) {
            AvaCarDatabase.getInstance().getMessageDao().insert(new ChallengeRecord(newOffer));
        }
        getActivity().runOnUiThread(this::onDocumentReady);
    }

    /**
     * The four refresh handlers below all rebuild the views for the current type and hide the
     * progress bar shown by submitFormData.
     */
    private void onDocumentReady() {
        configureForProtectionType();
        progressBarLayout.setVisibility(View.GONE);
    }

    private void onPaymentUpdated() {
        configureForProtectionType();
        progressBarLayout.setVisibility(View.GONE);
    }

    private void onContractUpdated() {
        configureForProtectionType();
        progressBarLayout.setVisibility(View.GONE);
    }

    private void onOfferUpdated() {
        configureForProtectionType();
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Service callback that reveals the return button, so the user can end the web flow and take
     * the data over.
     */
    @Override
    public void onFinished() {
        showReturnButton();
    }

    private void showReturnButton() {
        returnButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores exactly one result after a cancel. The flag is reset unconditionally, so the sync
     * after that opens the page again.
     */
    @Override
    public void onVehicleSynced(Vehicle car, final ContractWebHelper webHelper) {
        if (!ignoreNextResult) {
            webHelper.setSuccessListener(this);
            loadProductPage(webHelper);
        }

        ignoreNextResult = false;
    }

    /**
     * Runs on the UI thread because the callback may arrive from elsewhere. For short-term
     * insurance an empty data id means the profile could not be loaded. A null id still loads the
     * page: "" shows the error, while null continues. The forwarding dialog is closed in both
     * branches.
     */
    private void loadProductPage(final ContractWebHelper webHelper) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String dataId = webHelper.getParam(ContractWebHelper.FormField.DATA_ID);
                if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType && (dataId != null && dataId.isEmpty())) {
                    AlertHelper.showErrorMessage(getActivity(), R.string.profile_loading_failed_text, R.string.profile_loading_failed_title);
                } else {
                    showWebView();

                    progressBarLayout.setVisibility(View.GONE);
                    // JavaScript and DOM storage are switched on because the product page relies
                    // on script and on the HTMLOUT bridge.
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);

                    //adding support for downloading documents
                    if (ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW == protectionType) {
                        // Short-term insurance uses the helper's download listener without
                        // arguments. The others pass true for motor insurance and warranty and
                        // false for maintenance.
                        webView.setDownloadListener(webHelper.createDownloadListener());
                    } else {
                        webView.setDownloadListener(webHelper.createDownloadListener(
                                ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType || ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW == protectionType));
                    }

                    // Registered under the name that the product page's scripts call, both for
                    // processHTML and for blob downloads.
                    webView.addJavascriptInterface(new WebAppBridge(getContext()), "HTMLOUT");

                    // Maintenance and short-term insurance use the helper's PDF-aware client.
                    // Motor insurance and warranty use its plain client.
                    if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW != protectionType &&
                            ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW != protectionType) {
                        webView.setWebViewClient(webHelper.getPdfWebViewClient());
                    } else {
                        webView.setWebViewClient(webHelper.getWebViewClient());
                    }

                    // The target address comes from the helper that the sync prepared.
                    String url = webHelper.getRedirectUrl();
                    webView.loadUrl(url);
                }

                dismissLoadingDialog();
            }
        });
    }

    /**
     * The overview is made INVISIBLE here, while showOverview uses GONE for the web view. The swap
     * back restores each view's state.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        protectionContainer.setBackgroundResource(R.color.webViewDemarcationColor);
        overviewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Motor insurance keeps its information block visible next to the package. Every other type
     * swaps the information block for the package.
     */
    private void showContractPackage() {
        if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW != protectionType) {
            informationContainer.setVisibility(View.GONE);
        }
        contractPackageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the return button, so it reappears only when the page or the service reports
     * again.
     */
    private void showOverview() {
        webView.setVisibility(View.GONE);
        returnButton.setVisibility(View.GONE);
        protectionContainer.setBackgroundResource(R.color.vwBackground);
        overviewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view and listener before configureForProtectionType runs, because that method
     * writes into these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_protection_landing, container, false);

        // Makes sure an active vehicle exists. The callbacks later update this same object.
        car = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        ProtectionLandingFragmentArgs extraProtectionArgs = ProtectionLandingFragmentArgs.fromBundle(getArguments());
        String source = extraProtectionArgs.getXtraProtectionType();

        // A missing argument falls back to warranty. A name that is not a ProtectionType constant
        // makes valueOf throw IllegalArgumentException.
        if (source == null) {
            protectionType = ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW;
        } else {
            protectionType = ProtectionType.valueOf(source);
        }

        protectionContainer = rootView.findViewById(R.id.layoutcontainer_protection);
        overviewContainer = rootView.findViewById(R.id.layoutcontainer_overview);
        informationContainer = rootView.findViewById(R.id.layoutcontainer_information);
        contractPackageContainer = rootView.findViewById(R.id.layoutcontainer_contract_package);
        // Motor insurance has its own package container in the layout, and the field is repointed
        // to it.
        if (ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW == protectionType) {
            contractPackageContainer = rootView.findViewById(R.id.layoutcontainer_contract_package_mi);
        }
        contactButton = (Button) rootView.findViewById(R.id.bu_contact);
        informButton = (Button) rootView.findViewById(R.id.bu_inform);
        returnButton = (Button) rootView.findViewById(R.id.bu_return_to_app);
        welcomeText = (TextView) rootView.findViewById(R.id.text_welcome);
        disclaimerLink = (TextView) rootView.findViewById(R.id.text_footer_disclaimer_link);
        packageTitle = (TextView) rootView.findViewById(R.id.text_contract_package);
        welcomeImage = (ImageView) rootView.findViewById(R.id.image_welcome);
        footerDisclaimer = rootView.findViewById(R.id.footer_disclaimer);
        webView = (WebView) rootView.findViewById(R.id.protection_webview);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        contractHeader = (LayoutViewCardHeader) rootView.findViewById(R.id.contract_package_header);
        informationText = (TextView) rootView.findViewById(R.id.textview_information);

        // The header's right icon shares this listener. onClick tells it apart through
        // getImageViewRight.
        contractHeader.setImageViewRightClickListener(this);

        contactButton.setOnClickListener(this);
        informButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        footerDisclaimer.setOnClickListener(this);

        // Gives the first render the texts for the selected type. The same method runs again after
        // every offer callback.
        configureForProtectionType();

        return rootView;
    }

    /**
     * Runs on creation and after every offer result. It sets title, texts and warning for the type
     * and builds a fresh package fragment from the vehicle's current valid contract. A contract
     * makes the package visible, but this method never hides a package already shown. It needs an
     * attached activity, because it calls getActivity without a check.
     */
    private void configureForProtectionType() {

        boolean packageVisible = false;

        if (protectionType == ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW) {

            getActivity().setTitle(R.string.extended_warranty);
            welcomeImage.setImageResource(R.drawable.insurance_photo_01);
            welcomeText.setText(R.string.warranty_welcomescreen_text);
            disclaimerLink.setText(R.string.offer_volkswagen_versicherungsdienst);
            packageTitle.setText(R.string.package_warranty);

            warning = new Warning();
            warning.setName("appointmentWarranty");
            warning.setShortText(R.string.contact_sp_warranty_default_message);

            ContractWarranty contract = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getValidContractWarranty();

            contractFragment = PackageWarrantyFragment.newInstance(contract);

            packageVisible = contract != null;

        } else if (protectionType == ProtectionType.XTRA_PROTECTIONTYPE_MAINTENANCE_VW) {

            getActivity().setTitle(R.string.maintenance_and_inspection);
            welcomeImage.setImageResource(R.drawable.insurance_photo_04);
            welcomeText.setText(R.string.maintenance_welcomescreen_text);
            disclaimerLink.setText(R.string.offer_volkswagen_leasing);
            packageTitle.setText(R.string.package_maintenance);

            warning = new Warning();
            warning.setName("appointmentMaintenance");
            warning.setShortText(R.string.contact_sp_maintenance_default_message);

            ContractMaintenance contract = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getValidContractMaintenance();

            contractFragment = ContractPackageMaintenanceFragment.newInstance(contract);

            packageVisible = contract != null;

        } else if (protectionType == ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
            getActivity().setTitle(R.string.short_term_insurance);
            welcomeImage.setImageResource(R.drawable.insurance_photo_02_overview_shorttime);
            welcomeText.setText(R.string.short_term_insurance_welcomescreen_text);
            disclaimerLink.setText(R.string.offer_volkswagen_short_term_insurance_description);
            packageTitle.setText(R.string.insurance_package_title);
            informationText.setText(R.string.short_term_insurance_information_text);

            // Short-term insurance has no package fragment, so the transaction at the end is
            // skipped.
            contractFragment = null;

            // the contact section links to the concluded contracts history
            if (AvaCarDatabase.getInstance().getMessageDao().getAll().isEmpty()) {
                rootView.findViewById(R.id.layoutcontainer_contact).setVisibility(View.GONE);

            } else {

                rootView.findViewById(R.id.layoutcontainer_contact).setVisibility(View.VISIBLE);
                TextView sectionHeader = (TextView) rootView.findViewById(R.id.layoutcontainer_contract_title);
                sectionHeader.setText(R.string.concluded_contracts);

                LayoutViewCardHeader contractHeader = (LayoutViewCardHeader) rootView.findViewById(R.id.layoutcontainer_contract_header);
                contractHeader.setTitleText(R.string.concluded_contracts_watch_history);
                contractHeader.setIconLogo(R.drawable.insurance_history);
                TextView contractDescription = (TextView) rootView.findViewById(R.id.layoutcontainer_contract_descr);
                contractDescription.setText(R.string.short_term_insurance_concluded_contracts_text);
                Button confirmButton = (Button) rootView.findViewById(R.id.bu_contact);
                confirmButton.setText(R.string.watch_concluded_contracts_action);
                // Replaces the listener set in onCreateView. For short-term insurance with stored
                // records, this button opens the history instead of the service inquiry.
                confirmButton.setOnClickListener((confirmView) -> navigateToContracts(confirmView));
            }

        } else {

            getActivity().setTitle(R.string.motor_insurance_title);
            welcomeImage.setImageResource(R.drawable.insurance_photo_motor_insurance);
            welcomeText.setText(R.string.motor_insurance_adas_product_intro);
            disclaimerLink.setText(R.string.offer_volkswagen_leasing_motor_insurance);
            informationText.setText(R.string.motor_insurance_information);
            informButton.setText(R.string.inform_motor_insurance);
            packageTitle.setText(R.string.concluded_contracts);

            warning = new Warning();
            warning.setName("appointmentMotorInsurance");
            warning.setShortText(R.string.contact_sp_motorinsurance_default_message);

            CarCardData insurance = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getValidMotorInsurance();
            // The factory decides which package fragment fits the stored insurance. The package is
            // only made visible when such an insurance exists.
            contractFragment = ContractPackageFactory.Companion.createFragment(insurance);
            packageVisible = insurance != null;
        }

        // A transaction with replace is made each time, so a refresh swaps in a new fragment built
        // from the latest contract. It runs on the activity's fragment manager.
        if (contractFragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Motor insurance goes into its own placeholder, matching the container chosen in
            // onCreateView.
            transaction.replace(protectionType == ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW ? R.id.contract_package_placeholder_mi : R.id.contract_package_placeholder, (Fragment) contractFragment);
            transaction.commit();
            if (packageVisible) {
                showContractPackage();

            }
        }
    }
}

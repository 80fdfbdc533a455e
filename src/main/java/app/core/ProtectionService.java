/*
 * Runs network requests for vehicle protection products on new background threads and reports the
 * results through a ProtectionListener. syncVehicleData collects carport, customer profile and
 * vehicle values into ContractWebHelper form fields. It then requests a product routing and stores
 * the returned redirect URL and id in those fields. fetchOffer maps an offer response into
 * CarCardData, ContractWarranty, ContractMaintenance or InsuranceRequest, depending on the product
 * name and which fields are present. fetchInsuranceDetails loads an insurance request by offer id.
 * The insurance paths read salutation, gender and email from the form fields that the sync writes,
 * and every listener callback runs on the worker thread that produced it.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.fsag.ContractWebHelper;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service which connects to the fsag API to synchronize the vehicle.
 */
public class ProtectionService {

    public interface ProtectionListener {
        void onVehicleSynced(Vehicle vehicle, ContractWebHelper webHelper);
        void onProtectionOffer(ContractMaintenance tire);
        void onInsuranceLoaded(InsuranceRequest insurance);
        void onWarrantyLoaded(ContractWarranty contractWarranty);
        void onMaintenanceLoaded(CarCardData motorInsuranceType);
        void onFinished();
    }

    /**
     * Vehicle whose VIN, id, odometer, registration date, model name and licence plate feed the
     * sync request; set once in the constructor.
     */
    private Vehicle vehicle;
    /**
     * Receives every result; its methods are called from the background threads started below,
     * never from the main thread.
     */
    private ProtectionListener listener;
    /**
     * Supplies the product name, brand and entrypoint for the routing request in syncVehicleData,
     * and gates loadInsuranceDetails.
     */
    private ProtectionType protectionType;
    /**
     * Used to reach ContractWebHelper and to build the error dialog.
     */
    private Context context;

    public ProtectionService(Vehicle vehicle, ProtectionListener listener, ProtectionType protectionType, Context context) {
        this.vehicle = vehicle;
        this.listener = listener;
        this.protectionType = protectionType;
        this.context = context;
    }

    /**
     * Blocking worker for fetchOffer: it picks the service call by product name and maps the
     * response into one listener callback. When the response is unsuccessful or carries no data,
     * no callback fires at all, so callers waiting on the listener must cope with no reply.
     */
    private void loadOffer(String productName, String entrypoint, String brand,
                                                String country, String language) {
        // Only the motor insurance and extended warranty product names go through
        // getInsuranceOffer; any other name, such as "onlineserviceplans" or "shortterminsurance",
        // falls through to getProductOffer below.
        if (productName.equals(ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW.productName)
                || productName.equals(ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW.productName)) {
            ApiResponse<InsuranceOffer> response = AvaCarApp.getInstance().getServiceManager()
                    .getInsuranceOffer(productName, entrypoint,
                            brand, country, language);
            InsuranceOffer insuranceOffer = response.getData();
            if (response.isSuccessful() && insuranceOffer != null) {
                InsuranceOffer.FinancialProduct financialProduct = insuranceOffer.getFinancialProduct();
                // Motor insurance produces CarCardData for onMaintenanceLoaded; warranty produces
                // ContractWarranty for onWarrantyLoaded.
                if (productName.equals(ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW.productName)) {
                    CarCardData data = new CarCardData();
                    // The insurance begin is read before the coverage null check, so a financial product
                    // is expected whenever the offer is present.
                    data.setDeadline(insuranceOffer.getFinancialProduct().getBeginInsuranceMillis());
                    // Without coverage the card is still delivered, with only the deadline set.
                    if (financialProduct.getCoverage() != null) {
                        String title = financialProduct.getCoverage().getLiability();
                        String subTitle = financialProduct.getCoverage().getComprehensiveCover();
                        String vin = financialProduct.getCoverage().getAdditionalComponents();
                        data.setTitle(title);
                        data.setSubtitle(subTitle);
                        data.setVin(vin);

                        // The image URL joins the three coverage strings with slashes, e.g.
                        // liability "A", comprehensive "B" and additional "C" give "A/B/C".
                        data.setImageUrl(title + "/" + subTitle + "/" + vin);
                    }
                    listener.onMaintenanceLoaded(data);
                } else {
                    ContractWarranty warranty = new ContractWarranty();
                    warranty.setContractBegin(financialProduct.getBeginContractMillis());
                    warranty.setInsuranceBeginn(financialProduct.getBeginInsuranceMillis());
                    // Duration and yearly mileage are copied only when a calculation exists;
                    // otherwise those warranty fields keep their defaults.
                    InsuranceOffer.Calculation calc = financialProduct.getCalculation();
                    if (calc != null) {
                        warranty.setContractPeriod(calc.getDuration());
                        warranty.setMileageTotal(calc.getYearlyMileage());
                    }
                    listener.onWarrantyLoaded(warranty);
                }
            }
        } else {
            ApiResponse<BackupResponse> response = AvaCarApp.getInstance().getServiceManager()
                    .getProductOffer(productName, entrypoint,
                            brand, country, language);
            BackupResponse data = response.getData();
            if (response.isSuccessful() && data != null) {
                // A tire offer takes precedence over insurance info: if both are present, only
                // onProtectionOffer fires.
                if (data.getProducts().getTireOffer() != null) {
                    BackupResponse.TireOffer tireOffer = data.getProducts().getTireOffer();
                    ContractMaintenance tire = new ContractMaintenance();
                    tire.setAppliedFor(tireOffer.getServerId());
                    tire.setMonthlyFee(tireOffer.getBrand());
                    tire.setContractPeriod(tireOffer.getPosition());
                    tire.setMileageYear(tireOffer.getQuantity());
                    listener.onProtectionOffer(tire);
                } else if (data.getProducts().getInsuranceInfo() != null) {
                    BackupResponse.InsuranceInfo insuranceInfo = data.getProducts().getInsuranceInfo();
                    InsuranceRequest insurance = new InsuranceRequest();
                    insurance.setAdditionalDrivers(insuranceInfo.getAdditionalDrivers());
                    insurance.setProductId(insuranceInfo.getProductId());
                    insurance.setCountryCode(insuranceInfo.getCountryCode());
                    insurance.setBrandId(insuranceInfo.getBrandId());

                    InsuranceRequest.AdditionalInfo additionalInfo = new InsuranceRequest.AdditionalInfo();
                    additionalInfo.setPkg(insuranceInfo.getPkg());
                    additionalInfo.setInsuranceBegin(insuranceInfo.getInsuranceBegin());
                    additionalInfo.setInsuranceEnd(insuranceInfo.getInsuranceEnd());

                    // Names come from the response's customer, but salutation, gender and email
                    // come from the form fields that syncVehicleData writes into
                    // ContractWebHelper, so they reflect whatever the helper holds from a sync.
                    InsuranceProfile customerProfile = new InsuranceProfile();
                    customerProfile.setFirstName(data.getCustomer().getFirstName());
                    customerProfile.setLastName(data.getCustomer().getLastName());
                    customerProfile.setSalutation(ContractWebHelper.getInstance(context).getParam(ContractWebHelper.FormField.SALUTATION));
                    customerProfile.setGender(ContractWebHelper.getInstance(context).getParam(ContractWebHelper.FormField.GENDER));
                    customerProfile.setEmail(ContractWebHelper.getInstance(context).getParam(ContractWebHelper.FormField.EMAIL));
                    additionalInfo.setPolicyHolder(customerProfile);

                    insurance.setAdditionalInfo(additionalInfo);

                    listener.onInsuranceLoaded(insurance);
                } else {
                    // With neither a tire offer nor insurance info, the listener is told through
                    // the insurance callback with null.
                    listener.onInsuranceLoaded(null);
                }
            }
        }
    }

    /**
     * Loads a stored insurance request by offer id; it does nothing, not even a callback, unless
     * the service was created for the short-term insurance type.
     */
    private void loadInsuranceDetails(String offerId) {
        if (protectionType == ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW) {
            ApiResponse<InsuranceRequest> response = AvaCarApp.getInstance().getServiceManager().getInsuranceRequest(offerId);
            InsuranceRequest insuranceRequest = response.getData();
            if (response.isSuccessful() && insuranceRequest != null) {
                ContractWebHelper contractWebHelper = ContractWebHelper.getInstance(context);
                // On success the returned policy holder's salutation, gender and email are
                // overwritten with the values kept in ContractWebHelper.
                InsuranceProfile insuranceProfile = insuranceRequest.getAdditionalInfo().getPolicyHolder();
                insuranceProfile.setSalutation(contractWebHelper.getParam(ContractWebHelper.FormField.SALUTATION));
                insuranceProfile.setGender(contractWebHelper.getParam(ContractWebHelper.FormField.GENDER));
                insuranceProfile.setEmail(contractWebHelper.getParam(ContractWebHelper.FormField.EMAIL));
            }
            // Called whether or not the request succeeded, so the listener may receive null or
            // unenriched data and must check.
            listener.onInsuranceLoaded(insuranceRequest);
        }
    }

    /**
     * Loads the offer data from server and notify the listener.
     */
    public void fetchOffer(String productName, String entrypoint, String brand,
                           String country, String language) {
        // Each call starts its own thread, so overlapping calls run in parallel and may deliver
        // callbacks in any order.
        new Thread(() -> {
            loadOffer(productName, entrypoint, brand, country, language);
        }).start();
    }

    /**
     * Same threading as fetchOffer: one new thread per call, with the callback made from it.
     */
    public void fetchInsuranceDetails(String offerIt) {
        new Thread(() -> {
            loadInsuranceDetails(offerIt);
        }).start();
    }

    /**
     * Retrieves the vehicle data from server and stores them into the ContractWebHelper.
     */
    public void syncVehicleData() {
        // The sync runs off the main thread because it blocks on network calls and on the latch
        // below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Language short code of the chosen country; it is lowercased only when passed to
                // the routing request.
                final String lang = AvaCarApp.getChosenCountry().getPrimaryLanguage().getShortCode();
                ContractWebHelper contractWebHelper = ContractWebHelper.getInstance(context);
                // One-shot latch: the carport request answers through a callback, and the worker
                // must wait for it before reading MODEL_CODE and MODEL_YEAR.
                CountDownLatch completleLatch = new CountDownLatch(1);
                CarportHelper.storeCarport(vehicle.getVin(), new ConsentListener() {
                    @Override
                    public void onFinish(ApiResponse<ResponseBody> response) {
                        // Engine code and model year are written only for a successful, parseable
                        // response; a parse failure is logged and leaves these fields as they
                        // were.
                        if (response.isSuccessful()) {
                            try {
                                CarportData carport = CarportHelper.parseCarport(new JSONObject(response.getData().string()), vehicle.getId());
                                contractWebHelper.addParam(ContractWebHelper.FormField.MODEL_CODE, carport.getEngineCode());
                                contractWebHelper.addParam(ContractWebHelper.FormField.MODEL_YEAR, carport.getModelYear());
                            } catch (JSONException | IOException e) {
                                VwcLogger.logThrowable(e);
                            }
                        } else {
                            // These empty strings later become an empty external reference and a
                            // null model year.
                            contractWebHelper.addParam(ContractWebHelper.FormField.MODEL_CODE, "");
                            contractWebHelper.addParam(ContractWebHelper.FormField.MODEL_YEAR, "");
                        }
                        // Counted down on every path, including parse failures, and only after the
                        // fields are written, so the waiting worker sees them once released.
                        completleLatch.countDown();
                        CarportHelper.saveCarport(this);
                    }
                });
                // load customer information
                String phoneNumber = "";
                String phoneCountry = "";
                // Defaults used when the profile call fails: fromCustomerProfile then receives a
                // null profile and empty phone values.
                UserProfile customerProfile = null;
                ApiResponse<UserProfile> customerProfileApiResponse = AvaCarApp.getInstance().getServiceManager().getCustomerProfile();
                if (customerProfileApiResponse.isSuccessful() && customerProfileApiResponse.getData() != null) {
                    customerProfile = customerProfileApiResponse.getData();
                    // Any salutation other than "SALUTATION:MR" is treated as female, including a
                    // missing salutation.
                    boolean isMale = "SALUTATION:MR".equals(customerProfile.getSalutation());
                    // TITLE, SALUTATION and GENDER all follow the same flag: "1", "Herr" and
                    // "MALE" in the male case, and "2", "Frau" and "FEMALE" otherwise. STREET
                    // joins street and house number with a space, e.g. "Main St" and "5" give
                    // "Main St 5".
                    contractWebHelper.addParam(ContractWebHelper.FormField.TITLE, isMale ? "1" : "2")
                            .addParam(ContractWebHelper.FormField.FIRSTNAME, customerProfile.getFirstName())
                            .addParam(ContractWebHelper.FormField.LASTNAME, customerProfile.getSurname())
                            .addParam(ContractWebHelper.FormField.CITY, customerProfile.getCity())
                            .addParam(ContractWebHelper.FormField.EMAIL, customerProfile.getEmail())
                            .addParam(ContractWebHelper.FormField.STREET, customerProfile.getStreet() + " " + customerProfile.getHouseNumber())
                            .addParam(ContractWebHelper.FormField.ZIP_CODE, customerProfile.getZipCode())
                            .addParam(ContractWebHelper.FormField.SALUTATION, isMale ? "Herr" : "Frau")
                            .addParam(ContractWebHelper.FormField.GENDER, isMale ? "MALE" : "FEMALE");
                    // Both phone values come from the mobile number: a normalized number and its
                    // country prefix.
                    phoneNumber = PhoneNumberHelper.normalizePhone(customerProfile.getMobilePhone());
                    phoneCountry = PhoneNumberHelper.findCountryPrefix(customerProfile.getMobilePhone());
                }
                // Vehicle fields are stored whether or not the profile loaded, while the carport
                // request may still be pending.
                contractWebHelper.addParam(ContractWebHelper.FormField.VIN, vehicle.getVin());
                contractWebHelper.addParam(ContractWebHelper.FormField.REGISTER_DATE, vehicle.getInitialRegistrationDate() + "");
                // The odometer is truncated to a whole number, e.g. 12345.9 becomes "12345"; the
                // routing body below truncates it the same way.
                contractWebHelper.addParam(ContractWebHelper.FormField.MILAGE, (int) vehicle.getOdometer() + "");
                try {
                    // Waits at most 30 seconds and does not check the result, so after a timeout
                    // the code continues with whatever MODEL_CODE and MODEL_YEAR hold at that
                    // point.
                    completleLatch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    VwcLogger.logThrowable(e);
                    // Restores the interrupt flag so code further up the thread can still see it.
                    Thread.currentThread().interrupt();
                }

                // request the redirect url for the selected product
                String externalReferenceId = contractWebHelper.getParam(ContractWebHelper.FormField.MODEL_CODE);
                // TextUtils.isEmpty covers both a missing and an empty value; either gives an
                // empty external reference.
                if (TextUtils.isEmpty(externalReferenceId)) {
                    externalReferenceId = "";
                }
                Integer modelYear = null;
                try {
                    // Integer.parseInt throws NumberFormatException for null, for "" and for
                    // non-numeric text, so a missing or failed carport result leaves modelYear
                    // null.
                    modelYear = Integer.parseInt(contractWebHelper.getParam(ContractWebHelper.FormField.MODEL_YEAR));
                } catch (NumberFormatException e) { /* ignore */ }

                String firstRegistration = null;
                // Only a non-negative registration timestamp is formatted as an ISO date;
                // otherwise firstRegistration stays null.
                if (vehicle.getInitialRegistrationDate() >= 0) {
                    firstRegistration = DateUtils.formatIsoDate(new Date(vehicle.getInitialRegistrationDate()).getTime());
                }
                ProtectionProduct.ProductInsuranceProfile productInsuredPerson = ProtectionProduct.ProductInsuranceProfile.fromCustomerProfile(customerProfile,
                        phoneNumber,
                        phoneCountry);
                // The engine code from the carport becomes the model's external reference id.
                ProtectionProduct.VehicleModel vehicleModel = new ProtectionProduct.VehicleModel(null, vehicle.getModelName(), externalReferenceId, null, modelYear);
                ProtectionProduct.ProductVehicleData productVehicle = new ProtectionProduct.ProductVehicleData(vehicle.getVin(), vehicle.getLicencePlate(),
                        firstRegistration, Double.valueOf(vehicle.getOdometer()).intValue(),
                        "KILOMETERS", vehicleModel, null);
                ProtectionProduct.ProductData productData = new ProtectionProduct.ProductData("string", productInsuredPerson, productVehicle);
                ProtectionProduct requestBody = new ProtectionProduct(productData);
                String brand = protectionType.brand;
                String entrypoint = protectionType.entrypoint;
                // Product name, brand and entrypoint come from the selected ProtectionType. The
                // call takes brand before entrypoint, while the enum constructor takes entrypoint
                // before brand, so keep the argument order when editing.
                ApiResponse<ProductRoutingInfo> response = AvaCarApp.getInstance().getServiceManager()
                        .createProductRouting(requestBody, protectionType.productName, lang.toLowerCase(), brand, entrypoint);
                // A successful routing stores its redirect URL and id for the contract flow;
                // otherwise both are set to empty strings and an error dialog is shown.
                if (response.isSuccessful() && response.getData() != null) {
                    String redirectUrl = response.getData().getRedirectUrl();
                    String dataId = response.getData().getId();

                    contractWebHelper.addParam(ContractWebHelper.FormField.REDIRECT_URL, redirectUrl);
                    contractWebHelper.addParam(ContractWebHelper.FormField.DATA_ID, dataId);
                } else {
                    contractWebHelper.addParam(ContractWebHelper.FormField.REDIRECT_URL, "");
                    contractWebHelper.addParam(ContractWebHelper.FormField.DATA_ID, "");

                    // Show dialog
                    DialogBuilder builder = new DialogBuilder(context);
                    builder.setTitle(R.string.note);
                    builder.setMessage(R.string.ssl_error_popup_description);
                    builder.setPositiveButton(R.string.confirm,
                            (DialogInterface dialogInterface, int i) -> {
                                dialogInterface.dismiss();
                                AvaCarApp.getInstance().getRunningActivity().onBackPressed();
                            });
                    builder.setCancelable(false);
                    ViewTransitions.runOnMainThread(builder::show);
                }
                // Reached after both success and failure, so the listener must check the helper's
                // REDIRECT_URL for an empty value.
                listener.onVehicleSynced(vehicle, contractWebHelper);
            }
        }).start();
    }

    /**
     * Each constant fixes the product name that loadOffer matches and createProductRouting sends,
     * plus an entrypoint and brand; all four constants share the same entrypoint and brand and
     * differ only in product name.
     */
    public enum ProtectionType {
        XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW("motorinsurance", "weconnectgo", "vw"),
        XTRA_PROTECTIONTYPE_WARRANTY_VW("extendedwarranty", "weconnectgo", "vw"),
        XTRA_PROTECTIONTYPE_MAINTENANCE_VW("onlineserviceplans", "weconnectgo", "vw"),
        XTRA_PROTECTIONTYPE_INSURANCE_VW("shortterminsurance", "weconnectgo", "vw");

        private final String productName;
        private final String entrypoint;
        private final String brand;

        ProtectionType(String productName, String entrypoint, String brand) {
            this.productName = productName;
            this.entrypoint = entrypoint;
            this.brand = brand;
        }

        public String getProductName() {
            return productName;
        }

        public String getEntrypoint() {
            return entrypoint;
        }

        public String getBrand() {
            return brand;
        }
    }

}

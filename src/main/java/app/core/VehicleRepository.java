/*
 * Singleton gateway that fetches vehicle data from two Retrofit REST services and sends data to
 * them, saving some results to PduDatabase. initialize must run first: it stores the token holder
 * and builds both services in static fields. Every other public method throws Kotlin's
 * uninitialized-property exception if tokenHolder or the service it uses is still null. Each
 * request passes the string "Bearer " plus the token holder's key name, and VcfRestApi calls also
 * pass its display name. Calls run synchronously through NetworkCalls.execute, except
 * sendStateOfCharge, which is queued with a callback.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class VehicleRepository {

    /**
     * The constructor is private, so this is the only instance, and all callers share the static
     * state below.
     */
    public static final VehicleRepository instance = new VehicleRepository();

    /**
     * These three fields stay null until initialize assigns them, and a later initialize call
     * replaces them for every caller.
     */
    private static DmpRestApi dmpRestApi;
    private static NamedSetting tokenHolder;
    private static VcfRestApi vcfRestApi;

    /**
     * Fetches the configuration for a VIN from DmpRestApi, passing only the bearer string and no
     * display name. It then sets the VIN on the body and saves it through the settings DAO. It
     * returns null and saves nothing when there is no response or no body.
     */
    public final VehicleReport loadVehicle(String str) {
        Intrinsics.checkNotNullParameter(str, "vin");
        String keyName = null;

        DmpRestApi vehicleApi = dmpRestApi;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();

        if (vehicleApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dmpRestApi");
        }
        // Intrinsics.stringPlus joins String.valueOf of both parts, so a key name "k1" gives
        // "Bearer k1" and a null key name gives "Bearer null".
        ApiResponse response = NetworkCalls.execute(vehicleApi.getConfiguration(Intrinsics.stringPlus("Bearer ", keyName)));

        VehicleReport vehicleReport = response == null ? null : (VehicleReport) response.getBody();
        if (vehicleReport != null) {
            // The VIN is set before the insert, so the stored record carries the VIN that was
            // requested, whatever the body held.
            vehicleReport.setVin(str);
            PduDatabase database = PduDatabase.Companion.getINSTANCE();
            database.getSettingsDao().insert(vehicleReport);
        }

        return vehicleReport;
    }

    /**
     * The answer comes from the token holder's isEnabled check, with no network call.
     */
    public final boolean hasConsent(String consent) {
        Intrinsics.checkNotNullParameter(consent, "consent");
        NamedSetting tokenHolder = VehicleRepository.tokenHolder;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }

        return tokenHolder.isEnabled(consent);
    }

    /**
     * Follows the same flow as loadVehicle but calls VcfRestApi, which also takes the display name
     * and VIN, and saves the result through the vehicle DAO instead.
     */
    public final ServiceStatusRecord loadVehicleDetails(String str) {
        Intrinsics.checkNotNullParameter(str, "vin");
        String keyName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();
        String displayName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        displayName = tokenHolder.getDisplayName();

        VcfRestApi vcfRestApi = VehicleRepository.vcfRestApi;
        if (vcfRestApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vcfRestApi");
        }
        ApiResponse response = NetworkCalls.execute(vcfRestApi.getVehicleDetails(Intrinsics.stringPlus("Bearer ", keyName), displayName, str));

        ServiceStatusRecord vehicleDetails = response == null ? null : (ServiceStatusRecord) response.getBody();
        if (vehicleDetails != null) {
            vehicleDetails.setVin(str);
            PduDatabase database = PduDatabase.Companion.getINSTANCE();
            database.getVehicleDao().insert(vehicleDetails);
        }

        return vehicleDetails;
    }

    /**
     * Unlike the other senders this does not block. The call goes to NetworkCalls.enqueue with the
     * callback as the second argument and null as the third, and the method returns at once.
     */
    public final void sendStateOfCharge(StateOfChargeData stateOfChargeData, Function1 callback) {
        Intrinsics.checkNotNullParameter(stateOfChargeData, "container");
        Intrinsics.checkNotNullParameter(callback, "successCallback");
        String kName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        kName = tokenHolder.getKeyName();

        DmpRestApi vehicleApi = VehicleRepository.dmpRestApi;
        if (vehicleApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dmpRestApi");
        }
        ApiCall call = vehicleApi.getStateOfCharge(Intrinsics.stringPlus("Bearer ", kName), stateOfChargeData);

        // The container is logged through its string form before the call is queued.
        VwcLog.warn("pdulib", Intrinsics.stringPlus("Sending stateOfChargeData... - ", stateOfChargeData));
        NetworkCalls.enqueue(call, callback, null);

    }

    public final boolean sendFingerprint(Fingerprint fingerprint) {

        // A null fingerprint is rejected with IllegalStateException, not the Kotlin parameter
        // check used elsewhere, and this happens before any initialization check.
        if (fingerprint == null) {
            throw new IllegalStateException("Fingerprint was null");
        }

        String keyName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();

        String displayName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        displayName = tokenHolder.getDisplayName();


        VcfRestApi vcfRestApi = VehicleRepository.vcfRestApi;
        if (vcfRestApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vcfRestApi");
        }
        // The VIN is read from the fingerprint itself, so no separate argument is needed.
        ApiCall call = vcfRestApi.postFingerprint(Intrinsics.stringPlus("Bearer ", keyName), displayName, fingerprint.getVin(), fingerprint);

                VwcLog.warn("pdulib", "Sending fingerprint...");
        ApiResponse response = NetworkCalls.execute(call);

        // No response maps to false; otherwise the response's isSuccessful flag decides.
        return response == null ? false : response.isSuccessful();
    }

    /**
     * Returns the raw ApiResponse, which may be null, so the caller judges success; the VIN is
     * read from carData and passed after it.
     */
    public final ApiResponse<?> sendCarData(CarData carData) {
        Intrinsics.checkNotNullParameter(carData, "carData");
        String keyName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();

        String displayName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        displayName = tokenHolder.getDisplayName();

        VcfRestApi vcfRestApi = VehicleRepository.vcfRestApi;
        if (vcfRestApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vcfRestApi");
        }
        ApiCall call = vcfRestApi.postCarData(Intrinsics.stringPlus("Bearer ", keyName), displayName, carData, carData.getVin());

                VwcLog.warn("pdulib", "Sending cardata...");
        return NetworkCalls.execute(call);
    }

    public final WarningLightResponse queryWarningLights(String str) {
        Intrinsics.checkNotNullParameter(str, "vin");

        String keyName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();

        String displayName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        displayName = tokenHolder.getDisplayName();

        VcfRestApi vcfRestApi = VehicleRepository.vcfRestApi;
        if (vcfRestApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vcfRestApi");
        }

        ApiResponse response = NetworkCalls.execute(vcfRestApi.getWarningLights(Intrinsics.stringPlus("Bearer ", keyName), displayName, str));

        // Logs the result code, or the text null when no response arrived, before returning the
        // body or null.
        String mb = Intrinsics.stringPlus("Resultcode of Query WarningLights: ",
                response == null ? null : Integer.valueOf(response.getCode()));
        VwcLog.warn("pdulib", mb);

        return response == null ? null : (WarningLightResponse) response.getBody();

    }


    /**
     * Passes the whole semanticIds array to getMeasurements; the logging and null handling match
     * queryWarningLights.
     */
    public final Measurements queryMeasurements(String vin, String[] semanticIds) {
        Intrinsics.checkNotNullParameter(vin, "vin");
        Intrinsics.checkNotNullParameter(semanticIds, "semanticIds");

        String keyName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        keyName = tokenHolder.getKeyName();

        String displayName = null;
        if (tokenHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tokenHolder");
        }
        displayName = tokenHolder.getDisplayName();

        VcfRestApi vcfRestApi = VehicleRepository.vcfRestApi;
        if (vcfRestApi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vcfRestApi");
        }
        ApiResponse response = NetworkCalls.execute(vcfRestApi.getMeasurements(Intrinsics.stringPlus("Bearer ", keyName), displayName, vin, semanticIds));

                String mb = Intrinsics.stringPlus("Resultcode of Query Measurements: ",
                response == null ? null : Integer.valueOf(response.getCode()));
        VwcLog.warn("pdulib", mb);

        return response == null ? null : (Measurements) response.getBody();
    }

    public final void initialize(NamedSetting tokenHolder, RestInfoProvider restInfoProvider) {
        Intrinsics.checkNotNullParameter(tokenHolder, "tokenHolder");
        Intrinsics.checkNotNullParameter(restInfoProvider, "restInfoProvider");

        VehicleRepository.tokenHolder = tokenHolder;

        Retrofit.Builder builder = new Retrofit.Builder();

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gsonInstance = gsonBuilder
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ServiceStatusRecord.class, new VehicleInfoAdapter2())
                .registerTypeAdapter(CarData.class, new CarDataAdapter())
                .registerTypeAdapter(Fingerprint.class, new FingerprintAdapter())
                .registerTypeAdapter(VehicleReport.class, new VehicleReportDeserializer())
                .create();

        // The connect, read and write timeouts are each 120 seconds, and each request passes
        // through a UserAgentInterceptor that carries the provider's user agent.
        OkHttpClient.Builder okHttpC
                = new OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS
                )
                .readTimeout(120L, TimeUnit.SECONDS
                )
                .writeTimeout(

                        120L, TimeUnit.
                                SECONDS
                )
                .addInterceptor(new UserAgentInterceptor(restInfoProvider.getUserAgent()));

        // This one builder supplies both services, so they share the client, the call adapter and
        // the Gson converter.
        builder
                .baseUrl(restInfoProvider.getBaseUrl())
                .client(okHttpC.build())
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gsonInstance));

        Retrofit restClient = builder.build();

        Object vcfService = restClient.create(VcfRestApi.class);
        // Throws if Retrofit returned null, before the field is assigned.
        Intrinsics.checkNotNullExpressionValue(vcfService, "retrofit.build().create(IVCFService::class.java)");
        VehicleRepository.vcfRestApi = (VcfRestApi) vcfService;

        // Only the base URL changes for the second service, and it is taken from
        // restInfoProvider.getHeaders() as given.
        builder.baseUrl(restInfoProvider.getHeaders());
        restClient = builder.build();
        Object dmpService = restClient.create(DmpRestApi.class);
        Intrinsics.checkNotNullExpressionValue(dmpService, "retrofit.build().create(IDMPService::class.java)");
        VehicleRepository.dmpRestApi = (DmpRestApi) dmpService;

    }

    private VehicleRepository() {

    }
}

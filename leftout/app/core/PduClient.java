/*
 * Wraps a REST service for vehicle data behind one eagerly created singleton. initialize stores
 * the token holder, base URL and client info in static fields and builds a lenient Gson, an HTTP
 * client with two interceptors, and the API proxy. Each request method prefixes the holder's id
 * with "Bearer ", builds a call and runs it through execute, which yields null when the host can't
 * be resolved. initialize must run before any request method, because those methods dereference
 * the holder and the proxy.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daldazo.pdu.persistence.PduDatabase;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * @see PduRestApi
 */
public final class PduClient implements LoggingInterceptor.Logger2 {
    // Members
    private static TireIdHolder tokenHolder;
    /**
     * Set only by initialize; they are static, so every use of the shared instance sees the same
     * configuration.
     */
    private static String baseUrl;
    private static String clientInfo;
    private static PduRestApi pduRestApi;
    public static final PduClient instance;

    /**
     * Private, singleton instantiation
     */
    private PduClient() {
    }

    /**
     * Returns the call's response. An UnknownHostException is logged and becomes a null result,
     * and any other throwable is rethrown unchecked, so callers must treat null as no answer from
     * the network.
     */
    private final ApiResponse<?> execute(RequestCall<?> requestCall) {
        ApiResponse<?> response = null;
        try {
            Log2.withTag("pdulib");
            response = requestCall.execute();
            Log2.logFormatted("Resultcode of Fingerprint Sending: " + response.getResultCode());
        } catch (UnknownHostException e) {
            Log2.withTag("pdulib");
            Log2.logObject(e.getStackTrace());
        } catch (Throwable t) {
            // other failures are passed on unchecked
            throw sneakyThrow(t);
        }
        return response;
    }

    /**
     * Query the PDU to get the warning lights of the given vehicle
     *
     * @param vin vehicle identification number that the warning lights are associated with.
     * @return a list of warning lights.
     */
    public final WarningLightList queryWarningLights(final String vin) {
        Intrinsics.checkNotNullParameter(vin, "vin");
        // The raw cast narrows execute's wildcard result to the typed response. A null response
        // from an unresolved host yields a null list rather than an exception.
        ApiResponse<WarningLightList> response = (ApiResponse) this.execute(pduRestApi.queryWarningLights("Bearer " + tokenHolder.getAppTireId(), vin));
        Log2.withTag("pdulib");
        Log2.logFormatted("Resultcode of Query WarningLights: " + (response != null ? response.getResultCode() : null));
        return response != null ? (WarningLightList) response.getBody() : null;
    }

    /**
     * callback on log event
     */
    @Override
    public void log(String message) {
        // Receives each line from the logging interceptor registered in initialize and writes it
        // under a tag separate from the request summaries.
        Log2.withTag("http-pdu");
        Log2.logFormatted(message);
    }

    /**
     * Function to pull vehicle info from the PDU.
     *
     * @param vin vehicle identification number
     * @return vehicle info for a given vehicle identification number.
     */
    public final Configuration fetchVehicleInfo(String vin) {
        Intrinsics.checkNotNullParameter(vin, "vin");
        String auth = tokenHolder.getAppTireId();
        ApiResponse<Configuration> response = (ApiResponse) this.execute(pduRestApi.getVehicleInfo("Bearer " + auth, vin));
        Configuration body = response != null ? (Configuration) response.getBody() : null;
        // Only a non-null body is stored. The queried VIN is written onto it before the insert, so
        // the saved record carries the vehicle it was fetched for.
        if (body != null) {
            body.setVin(vin);
            PduDatabase.Companion.getInstance().getCarDataDao().insert(body);
        }
        return (Configuration) body;
    }

    /**
     * Initialises a Interceptor, Logger, Builder and Retrofit
     */
    public final void initialize(TireIdHolder tokenHolder, String baseUrl, String clientInfo) {
        Intrinsics.checkNotNullParameter(tokenHolder, "tokenHolder");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(clientInfo, "clientInfo");
        PduClient.tokenHolder = tokenHolder;
        PduClient.baseUrl = baseUrl;
        PduClient.clientInfo = clientInfo;
        // Lenient parsing tolerates malformed JSON, and only fields marked with the expose
        // annotation are read or written, so unannotated fields stay out of payloads.
        Gson gson = (new GsonBuilder())
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Configuration.class, new GsonAdapters.MapDataAdapter())
                .registerTypeAdapter(CarData.class, new GsonAdapters.ItemListAdapter())
                .registerTypeAdapter(VehicleBatch.class, new GsonAdapters.CarportAdapter())
                .create();
        Intrinsics.checkExpressionValueIsNotNull(gson, "GsonBuilder()\n          \u2026                .create()");
        // Connect and read each wait up to 120 seconds. The first interceptor gets the client
        // info, and the second logs full bodies through this object's log method.
        HttpClient okHttpClient = (new HttpClient.Builder())
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(clientInfo))
                .addInterceptor((new LoggingInterceptor(this)).setLevel(LoggingInterceptor.Level.BODY))
                .build();
        RetrofitClient retrofit = (new RetrofitClient.Builder())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Intrinsics.checkExpressionValueIsNotNull(retrofit, "Retrofit.Builder()\n     \u2026\n                .build()");
        // The proxy created here backs every request method.
        Object o = retrofit.create(PduRestApi.class);
        Intrinsics.checkExpressionValueIsNotNull(o, "retrofit.create(IPDURestApi::class.java)");
        pduRestApi = (PduRestApi) o;
    }

    /**
     * Wrapper for sending CarData to PDU
     *
     * @param carData carData to send
     * @return true if sending was successful
     * @see CarData
     */
    public final boolean sendCarData(CarData carData) {
        Intrinsics.checkNotNullParameter(carData, "carData");
        String auth = tokenHolder.getAppTireId();
        RequestCall<CommandResult> call = pduRestApi.sendCarData("Bearer " + auth, carData, carData.getVin());
        Log2.withTag("pdulib");
        Log2.logFormatted("Sending cardata...");
        ApiResponse response = PduClient.instance.execute(call);
        // False covers both an unresolved host, which gives a null response, and a response the
        // library marks unsuccessful.
        return response != null && response.isSuccessful();
    }

    /**
     * Wrapper for sending a fingerprint to the PDU
     *
     * @param fingerprint fingerprint to send.
     * @return true if sending was successful.
     */
    public final boolean sendFingerprint(VehicleBatch fingerprint) {
        // A missing fingerprint fails fast here, before any token lookup or request is built.
        if (fingerprint == null) {
            throw new IllegalStateException("Fingerprint was null");
        } else {
            String auth = tokenHolder.getAppTireId();
            RequestCall<CommandResult> call = pduRestApi.sendFingerprint("Bearer " + auth, fingerprint.getVin(), fingerprint);
            Log2.withTag("pdulib");
            Log2.logFormatted("Sending fingerprint...");
            ApiResponse response = PduClient.instance.execute(call);
            return response != null && response.isSuccessful();
        }
    }

    /**
     * The cast to the type parameter is erased at runtime, so any throwable, checked or not,
     * leaves without a throws clause. The RuntimeException return type only lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Created when the class loads, so the instance exists before initialize is called on it.
        instance = new PduClient();
    }
}

/*
 * Wraps a remote heater service behind one process-wide object. Requests are built as strings,
 * sent through a Retrofit interface, and their results are passed to registered HeaterListener
 * instances according to command type. Every async method except login enqueues a call whose
 * callback hands the response to handleResponse. That method either notifies listeners or, on a
 * 302, clears cookies, logs in again synchronously and re-enqueues the same request with the same
 * callback. The OkHttp client keeps session cookies in a shared set filled from Set-Cookie headers
 * and replays them on every request, while per-car program and control settings are cached in
 * memory maps.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Meant to exist once: create it through getInstance(Context) before anything calls getInstance().
 */
public class HeaterManager implements ClimateSettings {
    private static final String TAG = "OMBx5IlSxe";
    /**
     * Set lazily by getInstance(Context); the no-argument getInstance throws while it is still
     * null.
     */
    private static ClimateSettings instance;
    private HeaterService api;
    /**
     * Fixed "since" value sent with every last-messages request; nothing in this class reassigns
     * it.
     */
    private String defaultTimestamp = "2018-01-22 11:04:16";
    /**
     * addListener, removeListener and notifyResult all hold this object's monitor while touching
     * the list.
     */
    private List<HeaterListener> listeners = new ArrayList<>();
    /**
     * Per car id: {mode ordinal, runtime, time in millis when set}, written by setControlForId
     * after a start-heater response.
     */
    private HashMap<String, long[]> controlsById = new HashMap<>();
    /**
     * Per car id: {mtime, start time, runtime} as strings, written after a program-heater response
     * and removed on cancel, on program failure or when stime is null.
     */
    private HashMap<String, String[]> programsById = new HashMap<>();
    /**
     * Filled by the constructor's startup thread with the fetched car list, replacing any earlier
     * value.
     */
    private List<CarItem> schedules = null;
    /**
     * Set to the car of the last program, start or cancel call that got an HTTP response, whether
     * or not that response succeeded.
     */
    private String selectedCarId = null;
    /**
     * Raw Set-Cookie header values; every access synchronizes on the set itself because the
     * interceptors run on OkHttp threads while logout and handleResponse clear it.
     */
    private HashSet<String> cookies = new HashSet<>();

    private HeaterManager(Context context) {
        // initApi must run first because it initializes CredentialStore with the context, and the
        // load below depends on that.
        initApi(context);
        Credentials loadedCredentials = CredentialStore.getInstance().load();
        // Only when a username was saved earlier does startup log in, fetch the car list and
        // request a status for each car, all off the calling thread.
        if (!loadedCredentials.getUsername().isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The login result is ignored here; if login failed, the null checks below
                        // simply skip the status loop when no body comes back.
                        loginSync();
                        // execute() blocks this worker thread, so the car list is stored before
                        // any status request is queued.
                        ApiResponse<ItemListWrapper> apiResponse = api.getCars().execute();
                        if (apiResponse != null && apiResponse.body() != null) {
                            schedules = apiResponse.body().getItems();
                            for (CarItem schedule : schedules) {
                                getStatusAsync(schedule.getId());
                            }
                        }
                    } catch (IOException | NullPointerException ex) {
                        // NullPointerException is caught together with IOException, so a null item
                        // list or credential field ends startup with only a log entry.
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }
                }
            }).start();
        }
    }

    private void initApi(Context context) {
        // Lenient parsing, plus custom deserializers for the car list wrapper, the message list
        // and the schedule response.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(ItemListWrapper.class, new CarListDeserializer())
                .registerTypeAdapter(ItemList.class, new FeedbackDeserializer())
                .registerTypeAdapter(ScheduleResponse.class, new ResponseDeserializer())
                .create();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Redirects are not followed, so a 302 reaches handleResponse as a response code and
        // triggers a re-login instead of being followed.
        clientBuilder.followRedirects(false);
        // Order matters: the cookie saver is added last and so sits closest to the network,
        // storing each response's cookies that the sender then attaches to following requests.
        clientBuilder.addInterceptor(new JsonAcceptInterceptor());
        clientBuilder.addInterceptor(new CookieSendInterceptor());
        clientBuilder.addInterceptor(new CookieSaveInterceptor());
        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson));

        Retrofit retrofit = builder.build();
        api = retrofit.create(HeaterService.class);

        // Done here so that the credential load in the constructor, which runs right after initApi
        // returns, finds an initialized store.
        CredentialStore.getInstance().init(context);
    }

    /**
     * Blocks the calling thread until a login request finishes on a helper thread. It returns null
     * when no username or password is stored, when the request throws, or when the wait is
     * interrupted before a result arrives; callers treat null like a failed login.
     */
    private ApiResponse<ResponseBody> loginSync() {
        Log.d(TAG, "loginSync");
        final Credentials credentials = CredentialStore.getInstance().load();
        boolean hasData = !credentials.getPassword().isEmpty() && !credentials.getUsername().isEmpty();
        if (hasData) {
            // A one-element array lets the worker thread hand its result back across the anonymous
            // class boundary.
            final ApiResponse[] response = new ApiResponse[1];
            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        response[0] = api.login(credentials.getUsername(), credentials.getPassword()).execute();
                        Log.d(TAG, "login response[0]: " + response[0]);
                    } catch (IOException ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }
                    // Counted down after both success and IOException, so await returns once the
                    // request has ended either way.
                    latch.countDown();
                }
            }).start();
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
                // Restores the interrupt flag; the method then returns whatever response[0] holds
                // at that moment, possibly null.
                Thread.currentThread().interrupt();
            }
            return response[0];
        } else {
            // not credentials yet
            return null;
        }
    }

    /**
     * Returns the singleton only after getInstance(Context) has created it; otherwise it throws
     * IllegalStateException.
     */
    public static ClimateSettings getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DFreeezeManager not initialized, please call getInstance(Context) first.");
        } else {
            return instance;
        }

    }

    /**
     * The first call builds the manager and may start the background login; later calls ignore the
     * context and return the same object.
     */
    public static ClimateSettings getInstance(Context context) {
        if (instance == null) {
            instance = new HeaterManager(context);
        }
        return instance;
    }

    /**
     * Reports transport failures, where no HTTP response exists, to every listener with the
     * command and car id; the car id is null for login and the car list.
     */
    private void notifyError(HeaterCommand command, Throwable t, String carId) {
        for (HeaterListener listener : listeners) {
            listener.onCallFailure(carId, command, t);
        }
    }

    /**
     * Routes a response to the single listener callback matching the command, casting to the body
     * type that command's call carries. Login and GetCars callbacks receive no car id.
     */
    private synchronized void notifyResult(HeaterCommand command, ApiResponse<?> userResult, String carId) {
        for (HeaterListener listener : listeners) {
            switch (command) {
                case Login:
                    listener.onLoginReady((ApiResponse<ResponseBody>) userResult);
                    Log.d(TAG, "onLoginReady - " + userResult.isSuccessful());
                    break;
                case GetCars:
                    listener.onGetCarsReady((ApiResponse<ItemListWrapper>) userResult);
                    Log.d(TAG, "onGetCarsReady - " + userResult.isSuccessful());
                    break;
                case Status:
                    listener.onGetStatusReady(carId, (ApiResponse<ResponseBody>) userResult);
                    Log.d(TAG, "onGetStatusReady - " + userResult.isSuccessful());
                    break;
                case ProgramHeater:
                    listener.onProgramHeaterReady(carId, (ApiResponse<ResponseBody>) userResult);
                    Log.d(TAG, "onProgramHeaterReady - " + userResult.isSuccessful());
                    break;
                case CancelProgram:
                    listener.onCancelProgramReady(carId, (ApiResponse<ResponseBody>) userResult);
                    Log.d(TAG, "onCancelProgramReady - " + userResult.isSuccessful());
                    break;
                case StartHeater:
                    listener.onStartHeaterReady(carId, (ApiResponse<ResponseBody>) userResult);
                    Log.d(TAG, "onStartHeaterReady - " + userResult.isSuccessful());
                    break;
                case LastSchedule:
                    listener.onGetLastScheduleReady(carId, (ApiResponse<ScheduleResponse>) userResult);
                    Log.d(TAG, "onGetLastScheduleReady - " + userResult.isSuccessful());
                    break;
                case LastMessages:
                    listener.onGetLastMessagesReady(carId, (ApiResponse<ItemList>) userResult);
                    Log.d(TAG, "onGetLastMessagesReady - " + userResult.isSuccessful());
                    break;
                default:
                    Log.d(TAG, "Unknown OperationType");
            }
        }

    }

    /**
     * Central response path for every command except login. A 302 makes it drop all cookies, log
     * in again synchronously and re-send the same request string with the original callback, so
     * the retried response returns to the same onResponse and passes through here again. Any other
     * code, or a failed re-login, goes to listeners unchanged.
     */
    private <T> void handleResponse(HeaterCommand command, ApiResponse<?> userResult, final ResponseCallback<T> callback, String request, String carId) {
        int responseCode = userResult.code();
        if (responseCode == 302) {
            // Cleared before the re-login so the old session cookie is not sent with the login
            // request.
            synchronized (cookies) {
                cookies.clear();
            }
            ApiResponse<ResponseBody> apiResponse = loginSync();
            // A null result, from missing credentials or a network error, counts as a failed
            // login, and the original 302 response is then reported to listeners.
            boolean loginIsOk = apiResponse != null && apiResponse.isSuccessful();
            if (loginIsOk) {
                ApiCall<T> call = null;
                // Status, ProgramHeater, StartHeater and CancelProgram share the sendCommand
                // endpoint and differ only in the request string; the unchecked cast relies on
                // each command's call type matching the callback's T.
                switch (command) {
                    case GetCars:
                        // The request string is not used for the car list, which is why
                        // getCarsAsync passes null.
                        call = (ApiCall<T>) api.getCars();
                        break;
                    case Status:
                        call = (ApiCall<T>) api.sendCommand(request);
                        break;
                    case LastMessages:
                        call = (ApiCall<T>) api.getLastMessages(request);
                        break;
                    case ProgramHeater:
                        call = (ApiCall<T>) api.sendCommand(request);
                        break;
                    case StartHeater:
                        call = (ApiCall<T>) api.sendCommand(request);
                        break;
                    case CancelProgram:
                        call = (ApiCall<T>) api.sendCommand(request);
                        break;
                    case LastSchedule:
                        call = (ApiCall<T>) api.getLastSchedule(request);
                        break;
                    default:
                        // Reached only by commands not listed above.
                        call = (ApiCall<T>) api.sendCommand(request);
                }
                // Enqueued with the original callback, so the retried response runs the same
                // onResponse bookkeeping again.
                call.enqueue(callback);
            } else {
                notifyResult(command, userResult, carId);
            }
        } else {
            notifyResult(command, userResult, carId);
        }
    }

    private void setSelectedCarId(String selectedCarId) {
        this.selectedCarId = selectedCarId;
    }

    @Override
    public synchronized void addListener(HeaterListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets one callback per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(HeaterListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void login(String username, String password) {
        CredentialStore store = CredentialStore.getInstance();
        // Credentials are saved before the request, so they are kept even if this login fails, and
        // later 302 re-logins reuse them.
        store.save(new Credentials().withUsername(username).withPassword(password));
        loginAsync();
    }

    @Override
    public String getSelectedCarId() {
        return this.selectedCarId;
    }

    @Override
    public void logout() {
        CredentialStore store = CredentialStore.getInstance();
        // Pending calls are not cancelled; after this, a 302 finds no stored credentials,
        // loginSync returns null, and the 302 goes to listeners.
        store.clear();
        synchronized (cookies) {
            cookies.clear();
        }
    }

    @Override
    public void cancelProgramAsync(final String carId) {
        final String request = new CancelProgramRequest(carId).toString();
        Log.d(TAG, "cancelProgramAsync - request: \n" + request);
        // The cached program is dropped before the request is sent, so it stays removed even if
        // the cancel fails.
        programsById.remove(carId);
        api.sendCommand(request).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> userResult) {
                // Runs for any HTTP response, successful or not, before handleResponse decides
                // what listeners see.
                setSelectedCarId(carId);
                handleResponse(HeaterCommand.CancelProgram, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                notifyError(HeaterCommand.CancelProgram, t, carId);
            }
        });
    }

    /**
     * Sends the stored credentials without the 302 re-login path: any response, successful or not,
     * goes straight to onLoginReady.
     */
    public void loginAsync() {
        Log.d(TAG, "loginAsync");
        final Credentials credentials = CredentialStore.getInstance().load();
        api.login(credentials.getUsername(), credentials.getPassword()).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> userResult) {
                notifyResult(HeaterCommand.Login, userResult, null);
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                notifyError(HeaterCommand.Login, t, null);
            }
        });
    }

    @Override
    public void getCarsAsync() {
        Log.d(TAG, "getCarsAsync");
        api.getCars().enqueue(new ResponseCallback<ItemListWrapper>() {
            @Override
            public void onResponse(ApiCall<ItemListWrapper> call, ApiResponse<ItemListWrapper> userResult) {
                handleResponse(HeaterCommand.GetCars, userResult, this, null, null);
            }

            @Override
            public void onFailure(ApiCall<ItemListWrapper> call, Throwable t) {
                notifyError(HeaterCommand.GetCars, t, null);
            }
        });
    }

    @Override
    public void getLastMessagesAsync(final String carId) {
        // Asks for messages since the fixed defaultTimestamp, so every call covers the same range.
        final String request = new CarIdSince(carId, defaultTimestamp).toString();
        Log.d(TAG, "getLastMessagesAsync - request: \n" + request);
        api.getLastMessages(request).enqueue(new ResponseCallback<ItemList>() {
            @Override
            public void onResponse(ApiCall<ItemList> call, ApiResponse<ItemList> userResult) {
                handleResponse(HeaterCommand.LastMessages, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ItemList> call, Throwable t) {
                notifyError(HeaterCommand.LastMessages, t, carId);
            }
        });
    }

    @Override
    public void setProgramForId(String carId, int mtime, String stime, int runtime) {
        // A null start time means no program, so the entry is removed. Example: ("car1", 30,
        // "07:30", 20) stores {"30", "07:30", "20"}.
        if (stime == null) {
            programsById.remove(carId);
        } else {
            String[] values = new String[]{String.valueOf(mtime), stime, String.valueOf(runtime)};
            Log.d(TAG, "setProgramForId: " + carId + " / " + values[0] + " / " + values[1] + " / " + values[2]);
            this.programsById.put(carId, values);
        }
    }

    @Override
    public void getStatusAsync(final String carId) {
        final String request = new StatusRequest(carId).toString();
        Log.d(TAG, "getStatusAsync - request: \n" + request);
        api.sendCommand(request).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> userResult) {
                handleResponse(HeaterCommand.Status, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                notifyError(HeaterCommand.Status, t, carId);
            }
        });
    }

    @Override
    public void programHeaterAsync(final String carId, final int mtime, final String preferredTime, final int runtime) {
        // mtime and runtime become strings by concatenation with "", so 30 becomes "30".
        final String request = new ScheduleParams(carId, mtime + "", runtime + "", preferredTime).toString();
        Log.d(TAG, "programHeaterAsync - request: \n" + request);
        api.sendCommand(request).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> userResult) {
                // The program is cached as soon as any HTTP response arrives, including error
                // codes and 302s, and is removed only on transport failure.
                setProgramForId(carId, mtime, preferredTime, runtime);
                setSelectedCarId(carId);
                handleResponse(HeaterCommand.ProgramHeater, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                notifyError(HeaterCommand.ProgramHeater, t, carId);
                programsById.remove(carId);
            }
        });
    }

    @Override
    public void startHeaterAsync(final String carId, final ClimateMode mode, final int runtime) {
        final String request = new ClimateRequest(carId, mode, runtime).toString();
        Log.d(TAG, "startHeater - request: \n" + request);
        api.sendCommand(request).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> userResult) {
                // As in programHeaterAsync, the control state is recorded on any HTTP response and
                // dropped only on transport failure.
                setControlForId(carId, mode, runtime);
                setSelectedCarId(carId);
                handleResponse(HeaterCommand.StartHeater, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                // Removed before listeners are told, so getControlForId already returns null
                // inside onCallFailure.
                controlsById.remove(carId);
                notifyError(HeaterCommand.StartHeater, t, carId);
            }
        });
    }

    @Override
    public void getLastScheduleAsync(final String carId) {
        final String request = new CarIdRequest(carId).toString();
        Log.d(TAG, "getLastSchedule - " + request);
        api.getLastSchedule(request).enqueue(new ResponseCallback<ScheduleResponse>() {
            @Override
            public void onResponse(ApiCall<ScheduleResponse> call, ApiResponse<ScheduleResponse> userResult) {
                handleResponse(HeaterCommand.LastSchedule, userResult, this, request, carId);
            }

            @Override
            public void onFailure(ApiCall<ScheduleResponse> call, Throwable t) {
                notifyError(HeaterCommand.LastSchedule, t, carId);
            }
        });
    }

    public void setControlForId(String carId, ClimateMode climateMode, int runtime) {
        Log.d(TAG, "setControlForId: " + carId + " / " + climateMode + " / " + runtime);
        // Example: a mode with ordinal 1 and runtime 20 at time t is stored as {1, 20, t}; the
        // first slot depends on ClimateMode's declaration order.
        long[] values = new long[]{climateMode.ordinal(), runtime, System.currentTimeMillis()};
        controlsById.put(carId, values);
    }

    @Override
    public String[] getProgramForId(String carId) {
        String[] values = programsById.get(carId);
        Log.d(TAG, "getProgramForId: " + carId + " / " + carId + " / " + values);
        return null;
    }

    @Override
    public long[] getControlForId(String carId) {
        // Returns the cached array, or null when no control was recorded or it was removed after a
        // failure.
        long[] values = controlsById.get(carId);
        Log.d(TAG, "getControlForId: " + carId + " / " + values);
        return values;
    }

    @Override
    public String getBaseUrl() {
        // The Retrofit base URL and every other URL getter below are built from this value.
        return HeaterCloudStandIn.baseUrl("https://app.carheater.example/");
    }

    @Override
    public String getLoginUrl() {
        // Each of these getters appends a fixed path to the base URL.
        return getBaseUrl() + "users/login";
    }

    @Override
    public String getRegisterUrl() {
        return getBaseUrl() + "users/login#usersRegister";
    }

    @Override
    public String getUsersUrl() {
        return getBaseUrl() + "users/";
    }

    @Override
    public String getCarsUrl() {
        return getBaseUrl() + "cars#carsIndexAdd";
    }

    private class JsonAcceptInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // header() replaces any existing Accept value, so every request asks for JSON.
            requestBuilder.header("Accept", "application/json");
            return chain.proceed(requestBuilder.build());
        }
    }

    /**
     * This interceptor adds all cookies from a place where we previously saved
     * them using the CookieSaveInterceptor
     */
    private class CookieSendInterceptor implements Interceptor {
        /**
         * Builds one Cookie header from the name=value part, the text before the first ';', of
         * each stored Set-Cookie value. Example: stored "a=1; Path=/" and "b=2; HttpOnly" give
         * "a=1; b=2; " in the set's iteration order. With no stored cookies an empty Cookie header
         * is still sent.
         */
        @Override
        public synchronized okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            String cookie = "";
            synchronized (cookies) {
                Iterator<String> cookieIterator = cookies.iterator();
                while (cookieIterator.hasNext()) {
                    cookie += cookieIterator.next().split(";")[0] + "; ";
                }
            }
            builder.header("Cookie", cookie);

            Request request = builder.build();

            return chain.proceed(request);
        }
    }

    /**
     * This interceptor saves the cookies into a place for later usage in requests
     */
    private class CookieSaveInterceptor implements Interceptor {

        /**
         * Values are only added, never replaced: a cookie sent again with a different value is
         * kept alongside the old one until handleResponse or logout clears the set.
         */
        @Override
        public synchronized okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                synchronized (cookies) {
                    cookies.addAll(originalResponse.headers("Set-Cookie"));
                }
            }
            return originalResponse;
        }
    }
}

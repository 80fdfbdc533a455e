/*
 * Talks to a remote heater service over HTTP through one Retrofit service per process, and keeps a
 * session cookie and a login flag in the single instance. Each car request builds a message
 * string, enqueues it and passes the answer to handleResponse. On a 302, handleResponse logs in
 * again synchronously and re-issues the same call with the same callback. On a 403 it clears the
 * cookie and starts an async login, and otherwise it hands the response to every registered
 * listener. Transport failures reach listeners through notifyError, and per-car state for started
 * heaters and programs is kept in two maps updated from the callbacks.
 */
package app.core

import android.content.Context
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * The constructor is private, so instances come only from getInstance, which passes its context on
 * to initRetrofit.
 */
class CarHeaterClient private constructor(context: Context) : ClimateControl {
    /**
     * Holds the carId of the latest start, program or cancel request that got any HTTP response;
     * it is set before handleResponse runs, so error codes set it too.
     */
    private var lastRequestId: String? = null
    /**
     * Set true after a successful async login or a successful synchronous re-login, and false on
     * logout; isLoggedIn never returns null despite its nullable type.
     */
    private var loggedIn: Boolean = false
    /**
     * The one session cookie sent on every request; any Set-Cookie response replaces it, and it is
     * emptied on 302, 403 and logout so the next login starts without the old session.
     */
    private var cookie: String = ""
    /**
     * Null until initRetrofit runs; every call site uses !!, which relies on the constructor
     * having built it.
     */
    private var service: CarHeaterApi? = null

    /**
     * Passed unchanged as the second CarSinceInfo argument of every last-messages request; it is
     * fixed and not read from the clock.
     */
    private val buildTimestamp: String = "2018-01-22 11:04:16"
    private val listeners = ArrayList<ApiService>()
    /**
     * Maps carId to [heaterMode ordinal, duration, epoch millis when the start response arrived],
     * filled by setControlForId.
     */
    private val controls = HashMap<String, LongArray>()
    /**
     * Maps carId to [time, temperature, duration] as strings, filled by setProgramForId.
     */
    private val programs = HashMap<String, Array<String>>()

    init {
        cookie = ""
        initRetrofit(context)
    }

    private inner class AcceptJsonInterceptor : okhttp3.Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            // The header call replaces any Accept value the request already had, so every call
            // asks for JSON.
            val request = chain.request().newBuilder()
            request.header("Accept", "application/json")

            val response = chain.proceed(request.build())

            return response
        }
    }

    private inner class CookieRequestInterceptor : okhttp3.Interceptor {
        @Throws(IOException::class)
        @Synchronized override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            val builder = chain.request().newBuilder()

            // The current cookie is read at send time, so a cookie set by an earlier response's
            // interceptor is used by the next request, including the retry after re-login.
            builder.header("Cookie", cookie)

            VwcLog.warn(TAG, "Adding cookies to request")

            val response = chain.proceed(builder.build())
            return response
        }
    }

    private inner class SetCookieResponseInterceptor : okhttp3.Interceptor {
        @Throws(IOException::class)
        @Synchronized override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            val originalResponse = chain.proceed(chain.request())

            // Only responses that carry Set-Cookie touch the stored cookie; others leave the
            // session unchanged.
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                cookie = ""
                val cookies = originalResponse.headers("Set-Cookie")

                VwcLog.warn(TAG, "Received Cookies: " + cookies.size)
                // Only the last Set-Cookie header is kept, stored as its whole header string; with
                // two headers, cookies[1] wins.
                cookie = cookies[cookies.size - 1]
            }

            return originalResponse
        }
    }

    override fun isLoggedIn(): Boolean? {
        return loggedIn
    }

    override fun getCarsPageUrl(): String {
        return baseUrl + "cars#carsIndexAdd"
    }

    override fun getBaseUrl(): String {
        return HeaterCloudStandIn.baseUrl("https://heater-api.example/")
    }

    override fun getUsersUrl(): String {
        return baseUrl + "users/"
    }

    override fun getLoginUrl(): String {
        return baseUrl + "users/login"
    }

    override fun getRegisterUrl(): String {
        return usersUrl + "login#usersRegister"
    }

    fun initRetrofit(context: Context) {
        val builder = GsonBuilder()
        // Lenient parsing plus three custom deserializers, one each for the status list, schedule
        // and car list response types.
        builder.setLenient()
        builder.registerTypeAdapter(StatusListHolder::class.java, HeaterStatusDeserializer())
        builder.registerTypeAdapter(ScheduleResponse::class.java, ResponseDeserializer())
        builder.registerTypeAdapter(ItemListWrapper::class.java, CarListDeserializer())

        val gson = builder.create()

        val httpClient = okhttp3.OkHttpClient.Builder()
        // Redirects are not followed so that a 302 reaches handleResponse as a response code,
        // which is what triggers the re-login and retry.
        httpClient.followRedirects(false)
        // OkHttp runs application interceptors in the order added, so Accept and Cookie are set on
        // the request before SetCookieResponseInterceptor proceeds, and the response passes
        // through that interceptor first on the way back.
        httpClient.addInterceptor(AcceptJsonInterceptor())
        httpClient.addInterceptor(CookieRequestInterceptor())
        httpClient.addInterceptor(SetCookieResponseInterceptor())

        val client = httpClient.build()

        // The base URL comes from getBaseUrl, so every endpoint in CarHeaterApi is resolved
        // against it.
        val retrofit = retrofit2.Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(ApiCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

        service = retrofit.create(CarHeaterApi::class.java)

        // The credential store is set up here, and loginSync, loginAsync and
        // loginWithStoredCredentials all depend on it.
        CredentialStore.getInstance().init(context)
    }

    private fun handleResponse(
            callType: ClimateControl.HeaterCall, response: ApiResponse<out Any>, callback: ResponseCallback<out Any>, requestData: String?, carId: String?) {
        // A 302 is treated as an expired session.
        if (response.code() == 302) {
            // Session expired: log in again synchronously and retry the same call
            cookie = ""
            // loginSync blocks the current callback thread until the login request finishes.
            val resp = loginSync()

            // If there are no stored credentials, or the login fails, control falls through and
            // listeners get the original 302 response.
            if (resp != null && resp.isSuccessful()) {
                loggedIn = true
                // The call is rebuilt from callType and requestData; Status, StartHeater,
                // ProgramHeater and CancelProgram all resend through postRequest with the same
                // message, and only GetCars may pass a null requestData.
                val call = when (callType) {
                    ClimateControl.HeaterCall.GetCars -> service!!.getCars()
                    ClimateControl.HeaterCall.LastMessages -> service!!.getLastMessages(requestData!!)
                    ClimateControl.HeaterCall.LastSchedule -> service!!.getLastSchedule(requestData!!)
                    else -> service!!.postRequest(requestData!!)
                }
                // The original callback is reused, so its onResponse runs again for the retried
                // call and reaches handleResponse once more.
                val retryCall = call as ApiCall<Any>?
                retryCall!!.enqueue(callback as ResponseCallback<Any>)
                // Returning here means listeners are not told about the 302, only about the
                // retried result.
                return
            }
        } else if (response.code() == 403 ){
            // For any call except Login, a 403 starts an async login and returns, so listeners get
            // that login's result rather than this response.
            if (callType != ClimateControl.HeaterCall.Login) {
                cookie = ""
                loginWithStoredCredentials()
                return
            }
            // A 403 on Login clears stored credentials, cookie and flag, then falls through to
            // notify listeners.
            logout()
        }

        notifyListeners(callType, response, carId)
    }

    /**
     * Every listener gets the error with the call type and carId; carId is null for login and
     * car-list calls.
     */
    @Synchronized private fun notifyError(callType: ClimateControl.HeaterCall, throwable: Throwable, carId: String?) {
        for (listener in listeners)
            listener.reportError(carId, callType, throwable)
    }


    override fun getLastRequestId(): String? {
        return lastRequestId
    }

    /**
     * Each call type maps to one listener method with an unchecked cast of the response; the
     * when's value is the log line, and call types with no case are only logged.
     */
    @Synchronized private fun notifyListeners(
            callType: ClimateControl.HeaterCall, response: ApiResponse<out Any>, carId: String?) {
        for (listener in listeners) {
            VwcLog.warn(TAG, when (callType) {
                ClimateControl.HeaterCall.Login -> {
                    listener.fetchLogin(response as ApiResponse<ResponseBody>)
                    "onLoginReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.GetCars -> {
                    listener.fetchConfig(response as ApiResponse<ItemListWrapper>)
                    "onGetCarsReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.Status -> {
                    listener.fetchOffers(carId, response as ApiResponse<ResponseBody>)
                    "onGetStatusReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.LastMessages -> {
                    listener.fetchStatus(carId, response as ApiResponse<StatusListHolder>)

                    "onGetLastMessagesReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.LastSchedule -> {
                    listener.fetchResponse(carId, response as ApiResponse<ScheduleResponse>)

                    "onGetLastScheduleReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.StartHeater -> {
                    listener.fetchDetails(carId, response as ApiResponse<ResponseBody>)
                    "onStartHeaterReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.ProgramHeater -> {
                    listener.fetchVehicleInfo(carId, response as ApiResponse<ResponseBody>)
                    "onProgramHeaterReady - " + response.isSuccessful()
                }
                ClimateControl.HeaterCall.CancelProgram -> {
                    listener.fetchImage(carId, response as ApiResponse<ResponseBody>)
                    "onCancelProgramReady - " + response.isSuccessful()
                }
                else -> "Unknown OperationType"
            })
        }
    }

    /**
     * Returns null when credentials are missing or empty, or when the request threw IOException;
     * otherwise it returns the response, whatever its code.
     */
    private fun loginSync(): ApiResponse<ResponseBody>? {
        VwcLog.warn(TAG, "loginSync")

        val credentials = CredentialStore.getInstance().load()

        val user = credentials?.username
        val pass = credentials?.password

        if (user == null || pass == null || user.length == 0 || pass.length == 0)
            return null

        // A one-element array lets the worker thread hand its result back to this thread.
        val response : Array<ApiResponse<ResponseBody>?> = arrayOfNulls<ApiResponse<ResponseBody>>(1)
        val latch = CountDownLatch(1)

        // Runs the login request on a worker thread and blocks until it is done
        Thread {
            try {
                val call = service!!.login(user, pass)
                response[0] = call!!.execute()
                VwcLog.warn(TAG, "login response[0]: " + response[0])
            } catch (e: IOException) {
                VwcLog.error(TAG, e)
            }
            // countDown runs after the try/catch, so an IOException still releases the waiting
            // thread.
            latch.countDown()
        }.start()

        try {
            latch.await()
        } catch (e: InterruptedException) {
            VwcLog.error(TAG, e)
            // The interrupt flag is restored, and response[0] may then still be null if the worker
            // has not finished.
            Thread.currentThread().interrupt()
        }

        return response[0]
    }

    /**
     * Returns without notifying anyone when either credential is null or the service is not built.
     */
    private fun loginAsync(username: String?, password: String?) {
        VwcLog.warn(TAG, "loginAsync")

        if (username == null || password == null || service == null)
            return

        val call = service!!.login(username, password)

        call?.enqueue(object : ResponseCallback<ResponseBody> {
            override fun onFailure(call: ApiCall<ResponseBody>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.Login, t, null)
            }

            override fun onResponse(call: ApiCall<ResponseBody>, response: ApiResponse<ResponseBody>) {
                VwcLog.warn(TAG, call.toString() + "Response:" + response)

                when {
                    response.isSuccessful() -> {
                        loggedIn = true
                        // Credentials are stored only after a successful login, so later 302
                        // re-logins and loginWithStoredCredentials reuse them.
                        CredentialStore.getInstance().save(Credentials().withUsername(username).withPassword(password))
                    }
                    // A 403 on login clears stored credentials through logout, so automatic
                    // re-login stops until the next manual login.
                    response.code() == 403 -> logout()
                }

                // Listeners are told about every login response, whether it succeeded or not.
                notifyListeners(ClimateControl.HeaterCall.Login, response, null)
            }
        })
    }

    private fun setLastRequestId(id: String?) {
        lastRequestId = id
    }

    override fun login(username: String?, password: String?) {
        loginAsync(username, password)
    }

    override fun loginWithStoredCredentials() {
        val credentials = CredentialStore.getInstance().load()

        // With nothing stored, both values are null and loginAsync returns without a callback.
        loginAsync(credentials?.username, credentials?.password)
    }

    override fun logout() {
        // Clearing stored credentials makes any later loginSync return null, so a 302 is then
        // passed straight to listeners.
        CredentialStore.getInstance().clear()
        cookie = ""
        loggedIn = false
    }

    @Synchronized override fun addListener(listener: ApiService?) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener)
    }

    @Synchronized override fun removeListener(listener: ApiService?) {
        listeners.remove(listener)
    }

    override fun getCarsAsync() {
        VwcLog.warn(TAG, "getCarsAsync")

        val call = service!!.getCars()

        call!!.enqueue(object : ResponseCallback<ItemListWrapper> {
            override fun onFailure(call: ApiCall<ItemListWrapper>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.GetCars, t, null)
            }

            override fun onResponse(call: ApiCall<ItemListWrapper>, response: ApiResponse<ItemListWrapper>) {
                VwcLog.warn(TAG, call.toString() + "Response:" + response)

                // requestData is null because a GetCars retry needs no message.
                handleResponse(ClimateControl.HeaterCall.GetCars, response, this, null, null)
            }
        })

    }

    override fun getLastMessagesAsync(carId: String?) {
        // The message is built once and passed to handleResponse, so a retry after re-login sends
        // exactly the same text.
        val message = CarSinceInfo(carId, buildTimestamp).toString()
        VwcLog.warn(TAG, "getLastMessagesAsync - request: \n$message")

        val call = service!!.getLastMessages(message)

        call!!.enqueue(object : ResponseCallback<StatusListHolder> {
            override fun onFailure(call: ApiCall<StatusListHolder>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.LastMessages, t, carId)
            }

            override fun onResponse(call: ApiCall<StatusListHolder>, response: ApiResponse<StatusListHolder>) {
                handleResponse(ClimateControl.HeaterCall.LastMessages, response, this, message, carId)
            }
        })
    }

    override fun getStatusAsync(carId: String?) {
        val message = StatusRequest(carId).toString()
        VwcLog.warn(TAG, "getStatusAsync - request: \n$message")

        // Status requests go through the shared postRequest endpoint, as do start, program and
        // cancel.
        val call = service!!.postRequest(message)

        call!!.enqueue(object : ResponseCallback<ResponseBody> {
            override fun onResponse(call: ApiCall<ResponseBody>, response: ApiResponse<ResponseBody>) {
                handleResponse(ClimateControl.HeaterCall.Status, response, this, message, carId)
            }

            override fun onFailure(call: ApiCall<ResponseBody>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.Status, t, carId)
            }
        })
    }

    override fun getLastSchedule(carId: String?) {
        val message = CarIdRequest(carId).toString()
        VwcLog.warn(TAG, "getLastSchedule - $message")

        val call = service!!.getLastSchedule(message)

        call!!.enqueue(object : ResponseCallback<ScheduleResponse> {
            override fun onResponse(call: ApiCall<ScheduleResponse>, response: ApiResponse<ScheduleResponse>) {
                handleResponse(ClimateControl.HeaterCall.LastSchedule, response, this, message, carId)
            }

            override fun onFailure(call: ApiCall<ScheduleResponse>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.LastSchedule, t, carId)
            }
        })
    }

    override fun programHeaterAsync(carId: String?, time: Int, temperature: String?, duration: Int) {
        // Time and duration are sent as decimal strings; for example time 7 and duration 30 become
        // "7" and "30".
        val message = ClimateSchedule(carId, "" + time, "" + duration, temperature).toString()
        VwcLog.warn(TAG, "programHeaterAsync - request: \n$message")

        val call = service!!.postRequest(message)

        call!!.enqueue(object : ResponseCallback<ResponseBody> {
            override fun onResponse(call: ApiCall<ResponseBody>, response: ApiResponse<ResponseBody>) {

                // The program is stored on any HTTP response, including error codes, and before
                // handleResponse can retry; only a transport failure removes it.
                setProgramForId(carId, time, temperature, duration)

                setLastRequestId(carId)

                handleResponse(ClimateControl.HeaterCall.ProgramHeater, response, this, message, carId)
            }

            override fun onFailure(call: ApiCall<ResponseBody>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.ProgramHeater, t, carId)

                programs.remove(carId)
            }
        })
    }

    override fun cancelProgramAsync(carId: String?) {
        val message = CancelProgramRequest(carId).toString()
        VwcLog.warn(TAG, "cancelProgramAsync - request: \n$message")

        // The local program entry is dropped before sending, so it stays cleared even if the
        // cancel request fails.
        programs.remove(carId)

        val call = service!!.postRequest(message)

        call!!.enqueue(object : ResponseCallback<ResponseBody> {
            override fun onFailure(call: ApiCall<ResponseBody>, t: Throwable) {
                notifyError(ClimateControl.HeaterCall.CancelProgram, t, carId)
            }

            override fun onResponse(call: ApiCall<ResponseBody>, response: ApiResponse<ResponseBody>) {
                setLastRequestId(carId)

                handleResponse(ClimateControl.HeaterCall.CancelProgram, response, this, message, carId)
            }
        })
    }

    override fun startHeaterAsync(carId: String?, heaterMode: ClimateControl.HeaterMode?, duration: Int) {
        // heaterMode must not be null; the !! throws before any request is sent.
        val message = RemoteClimateRequest(carId, heaterMode!!, duration).toString()
        VwcLog.warn(TAG, "startHeater - request: \n$message")

        val call = service!!.postRequest(message)

        call!!.enqueue(object : ResponseCallback<ResponseBody> {
            override fun onFailure(call: ApiCall<ResponseBody>, t: Throwable) {
                // A transport failure removes any earlier control entry for this car.
                controls.remove(carId)

                notifyError(ClimateControl.HeaterCall.StartHeater, t, carId)
            }

            override fun onResponse(call: ApiCall<ResponseBody>, response: ApiResponse<ResponseBody>) {
                // Like programs, the control entry is stored on any HTTP response, before
                // handleResponse runs.
                setControlForId(carId, heaterMode, duration)

                setLastRequestId(carId)

                handleResponse(ClimateControl.HeaterCall.StartHeater, response, this, message, carId)
            }
        })
    }

    /**
     * A null temperature removes the entry; otherwise carId must not be null. For example time 7,
     * temperature "21" and duration 30 store ["7", "21", "30"].
     */
    override fun setProgramForId(carId: String?, time: Int, temperature: String?, duration: Int) {
        if (temperature == null)
            programs.remove(carId)
        else {
            val programData = arrayOf(
                    Integer.toString(time),
                    temperature,
                    Integer.toString(duration))

            VwcLog.warn(TAG, "setProgramForId: " + carId + " / "
                    + programData[0] + " / " + programData[1] + " / " + programData[2])

            programs.put(carId!!, programData)
        }
    }

    override fun getProgramForId(carId: String?): Array<String?>? {
        val data = programs[carId]
        VwcLog.warn(TAG, "getProgramForId: " + carId + " / " + carId + " / " + data)

        return null
    }

    fun setControlForId(carId: String?, heaterMode: ClimateControl.HeaterMode?, duration: Int) {
        VwcLog.warn(TAG, "setControlForId: $carId / $heaterMode / $duration")

        // For example a mode with ordinal 1 and duration 30 stores [1, 30, current millis];
        // heaterMode and carId must not be null.
        controls.put(carId!!, longArrayOf(heaterMode!!.ordinal.toLong(),
                    duration.toLong(),
                    System.currentTimeMillis()))
    }

    /**
     * Returns the stored array itself, so callers share it with the map, or null when the car has
     * no entry.
     */
    override fun getControlForId(carId: String?): LongArray? {
        val data = controls[carId]
        VwcLog.warn(TAG, "getControlForId: $carId / $data")

        return data
    }

    companion object {
        /**
         * Volatile so a fully built instance is seen by other threads in the double-checked lock
         * below.
         */
        @Volatile private var instance: ClimateControl? = null
        private val TAG = CarHeaterClient::class.java.simpleName

        @JvmStatic
        fun getInstance(context: Context): ClimateControl {
            var local = instance

            if (local == null) {
                synchronized(this) {
                    local = instance

                    // Re-checked under the lock so two threads racing past the first check cannot
                    // both build a client.
                    if (local == null) {
                        local = CarHeaterClient(context)
                        instance = local
                    }
                }
            }

            return local!!
        }

    }
}

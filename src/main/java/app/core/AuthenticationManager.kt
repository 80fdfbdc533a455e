/*
 * Manages an OpenID Connect login for the app on top of the AppAuth library, keeping one AuthState
 * that is stored encrypted in private shared preferences and restored at startup. configure must
 * run first, because it sets the endpoints, the SSL-aware connection builder, the storage, the
 * cipher and the thread pool that every other method reads. A login or consent goes out through
 * the browser with startAuthentication or startConsent, and comes back through
 * resumeAuthentication, which exchanges the code for tokens and saves the state. Token refreshes,
 * logouts and soft logouts then update the same state. Changes are reported to two sets of
 * listeners: auth listeners get typed events through dispatchOperation, and status listeners get a
 * plain onComplete.
 */
package app.core

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import app.core.AuthManager.OperationType
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.TokenResponse
import org.json.JSONException

open class AuthenticationManager(base: Context) : ContextWrapper(base), AuthManager {
    val appContext: Context = base
    private val preferenceKey: String = "TOKEN_PREFERENCES_KEY"
    private val tag = AuthenticationManager::class.java.simpleName
    /**
     * Guarded by its own monitor on add, remove and dispatch, so listeners may be registered from
     * any thread.
     */
    private val authListeners: MutableSet<AuthListener> = HashSet<AuthListener>()
    /**
     * Kept in the default shared preferences rather than the encrypted profile store, and written
     * with commit so the value is on disk before the setter returns. It defaults to true, so the
     * first login asks for a full login form, and it is set back to true on every
     * deauthentication.
     */
    private var needLoginPrompt: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(baseContext)
            .getBoolean("need_login_prompt", true)
        set(value) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
            val editor = prefs.edit()
            editor.putBoolean("need_login_prompt", value)
            editor.commit()
        }

    /**
     * Notified through the synchronized notifyStatusListeners after a login, logout or soft
     * logout.
     */
    private var statusListeners: MutableSet<ActionCallback> = HashSet<ActionCallback>()
    private lateinit var executorService: ExecutorService
    private val threadGroup = ThreadGroup("authentication")
    private lateinit var preferences: SharedPreferences
    private lateinit var configuration: LabelProvider
    private lateinit var encryptionManager: KeystoreCipher
    private lateinit var serviceConfig: AuthorizationServiceConfiguration
    private var authService: AuthorizationService? = null
    var authState: AuthState? = null
    private var sessionCallback: BooleanCallback? = null
    private lateinit var appAuthConfig: AppAuthConfiguration
    /**
     * The serialized state last written by refreshTokens. It starts null, so the first successful
     * refresh always writes.
     */
    private var lastAuthStateJson: String? = null

    /**
     * Blocks while getAccessToken refreshes, for up to 10 seconds, and parses whatever token
     * results. With no auth state the token is an empty string.
     */
    override fun getSessionStatus(): JWTToken {
        val jwtToken = JWTToken.parse(getAccessToken())
        return jwtToken
    }

    @Synchronized protected fun notifyStatusListeners() {
        for (listener in statusListeners) {
            listener.onComplete()
        }
    }

    override fun addStatusListener(listener: ActionCallback): Boolean {
        return statusListeners.add(listener)
    }

    override fun removeStatusListener(listener: ActionCallback): Boolean {
        return this.statusListeners.remove(listener)
    }

    override fun addAuthListener(listener: AuthListener): Boolean {
        return synchronized(authListeners) { this.authListeners.add(listener) }
    }

    override fun removeAuthListener(listener: AuthListener): Boolean {
        return synchronized(authListeners) { this.authListeners.remove(listener) }
    }

    protected fun notifyOperation(operationType: OperationType, hasChanged: Boolean) {
        dispatchOperation(operationType, hasChanged, null)
    }

    protected fun notifyOperationWithData(
        operationType: OperationType,
        data: Any?
    ) {
        dispatchOperation(operationType, true, data)
    }

    /**
     * False when no state has been restored or created yet.
     */
    override fun isAuthorized(): Boolean {
        val isAuthorized = authState?.isAuthorized ?: false
        return isAuthorized
    }

    /**
     * Must be called before any other method. The lateinit fields are all set here, and
     * restoreAuthState needs preferences and encryptionManager to be assigned first. The
     * configuration fields are read as follows: title is the authorization endpoint, label is the
     * token endpoint, and description is the redirect URI.
     */
    override fun configure(configuration: LabelProvider, sslContext: SSLContext) {
        this.configuration = configuration

        val authorizationEndpoint = Uri.parse(configuration.title)
        val tokenEndpoint = Uri.parse(configuration.label)
        val redirectURI = Uri.parse(configuration.description)

        VwcLogForwarder.forwardFirst(tag, "AuthorizationEndpoint: $authorizationEndpoint")
        VwcLogForwarder.forwardFirst(tag, "tokenEndpoint: $tokenEndpoint")
        VwcLogForwarder.forwardFirst(tag, "Redirect_Uri: $redirectURI")

        serviceConfig = AuthorizationServiceConfiguration(authorizationEndpoint, tokenEndpoint, null)
        appAuthConfig = createAppAuthConfig(sslContext)

        preferences = baseContext.getSharedPreferences("VWProfilePref", Context.MODE_PRIVATE)
        encryptionManager = KeystoreCipher(baseContext, "juE0XaGaGf1Y3zqYXtfI")

        executorService = Executors.newCachedThreadPool { r -> newAuthThread(r) }
        restoreAuthState()
    }

    /**
     * AppAuth refreshes the tokens only when they are expired or flagged by setNeedsTokenRefresh,
     * and otherwise returns the current ones. The lock is held only while the request is started,
     * not until the callback runs.
     */
    @Synchronized
    override fun refreshTokens(task: AuthManager.ResultCallback) {
        if (authState != null) {
            try {
                val service = AuthorizationService(appContext, appAuthConfig)
                authState?.performActionWithFreshTokens(service, object : AuthTask(
                    executorService) {
                    override fun onPreExecute() {}
                    override fun onPostExecute(res: Any?) {}

                    override fun completeAuth(
                        accessToken: String?, idToken: String?, ex: AuthorizationException?) {

                        // Each refresh uses its own service, which is released as soon as the
                        // result arrives.
                        service.dispose()
                        val jsonAuthState = authState?.jsonSerializeString()
                        // An auth error that leads to a soft logout is passed on to the caller
                        // without saving the state, because deauthenticate clears and saves it.
                        val isSoftDeauthentication = handleAuthException(ex)
                        if (isSoftDeauthentication) {
                            task.onResult(accessToken, idToken, ex)
                            return
                        }
                        // Saves only a successful result whose serialized state differs from the
                        // last one written, compared ignoring case, so unchanged refreshes do not
                        // rewrite the preferences.
                        if (accessToken != null && ex == null && !jsonAuthState.equals(lastAuthStateJson, true)) {
                            VwcLogForwarder.forwardFirst(tag, "write new auth state ")
                            persistAuthState()
                            lastAuthStateJson = jsonAuthState
                        }
                        task.onResult(accessToken, idToken, ex)
                    }
                })
            } catch (e: IllegalStateException) {
                Log.e(tag, "", e)
            }
        }
    }

    /**
     * Threads for the cached pool are created in the authentication group at the highest priority.
     */
    private fun newAuthThread(runnable: Runnable): Thread {
        val thread = Thread(threadGroup, runnable)
        thread.priority = Thread.MAX_PRIORITY
        return thread
    }

    /**
     * Every HTTP call AppAuth makes with this configuration, such as token exchange and refresh,
     * goes through openConnection with the given SSL context.
     */
    private fun createAppAuthConfig(context: SSLContext) : AppAuthConfiguration {
        val config = AppAuthConfiguration.Builder()
            .setConnectionBuilder { url ->
                return@setConnectionBuilder openConnection(context, url)
            }
            .build()
        return config
    }

    private fun restoreAuthState() {
            val preferences = preferences
            val encrypted = preferences.getString(preferenceKey, "")
            // When nothing has been stored, the default is passed to decrypt, and a null or empty
            // result means there is no saved login.
            val jsonString = encryptionManager.decrypt(encrypted)

            if (jsonString != null && jsonString.length > 0) {
                try {
                    authState = AuthState.jsonDeserialize(jsonString)
                    // A restored state is flagged so that the next refreshTokens gets new tokens
                    // instead of trusting stored ones that may be stale.
                    authState?.setNeedsTokenRefresh(true)
                } catch (e: JSONException) {
                    VwcLogForwarder.forwardFirst(tag, "could not restore auth state due to json exception")
                    authState = null
                }
            } else {
                VwcLogForwarder.forwardFirst(tag, "no saved auth state")
            }
    }

    fun persistAuthState() {
        // With no state, null is written. SharedPreferences treats a null string as removing the
        // key, so the next restore finds no saved login.
        val encrypted = if (authState != null) encryptionManager.encrypt(authState?.jsonSerializeString()) else null
        val preferences = preferences
        preferences.edit().putString(preferenceKey, encrypted).apply()
    }

    private fun openConnection(
        sslContext: SSLContext,
        uri: Uri
    ): HttpURLConnection {
        val conn = URL(uri.toString()).openConnection() as HttpURLConnection
        // Only HTTPS connections get the custom socket factory. Plain HTTP connections are
        // returned unchanged.
        if (conn is HttpsURLConnection) {
            conn.sslSocketFactory = sslContext.socketFactory
        }
        return conn
    }

    /**
     * Listeners hear AUTHENTICATION_STARTED before the browser opens. The result arrives later
     * through resumeAuthentication, using the given intent and request code.
     */
    override fun startAuthentication(invocationContext: Activity, completeIntent: Intent, requestCode: Int) {
        VwcLogForwarder.forwardFirst(tag, "startAuthentication")
        notifyOperation(OperationType.AUTHENTICATION_STARTED, true)

        val clientID = configuration.vin
        val redirectURI = Uri.parse(configuration.description)
        // A new PKCE verifier is made per request, and AppAuth carries it into the code exchange.
        val codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()

        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfig,
            clientID,
            "code",
            redirectURI)
            .setScope("openid profile address email phone")
            .setCodeVerifier(codeVerifier)

        // Becomes false after a successful login, so later logins may sign in silently until a
        // logout sets it again.
        if (needLoginPrompt) {
            //Show form without autologin
            authRequestBuilder.setPrompt("login")
        }

        val authRequest = authRequestBuilder.build()
        // FLAG_CANCEL_CURRENT replaces any pending intent left over for the same request code.
        // FLAG_MUTABLE is added on Android S and later so the response can be filled into the
        // intent.
        var flags:Int = PendingIntent.FLAG_CANCEL_CURRENT
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags or PendingIntent.FLAG_MUTABLE
            }
            // A login left in the browser before its result came gives way to this one.
            authService?.dispose()
            authService = AuthorizationService(invocationContext, appAuthConfig)
            authService!!.performAuthorizationRequest(
                authRequest,
                PendingIntent.getActivity(
                    invocationContext, requestCode, completeIntent, flags))
        } catch (e: ActivityNotFoundException) {
            // A missing browser activity is rethrown as the module's own exception type.
            throw CustomTabsUnavailableException()
        }
    }

    protected fun dispatchOperation(operationType: OperationType, hasChanged: Boolean, data: Any?) {
        // Listeners are copied under the lock, so a callback can add or remove listeners without
        // disturbing the loop. For AUTHENTICATION and CONSENT, hasChanged picks the event: true
        // gives onLoggedIn or onConsentGranted, and false gives onAuthenticated or
        // onConsentPending.
        val listeners = synchronized(authListeners) { HashSet(authListeners) }
        when(operationType) {
            OperationType.AUTHENTICATION -> {
                if(hasChanged){
                    for (authListener in listeners) {
                        authListener.onLoggedIn()
                    }
                }else{
                    for (authListener in listeners) {
                        authListener.onAuthenticated()
                    }
                }
            }
            OperationType.DEAUTHENTICATION -> {
                for (authListener in listeners) {
                    authListener.onDeauthenticated()
                }
            }
            OperationType.SOFT_DEAUTHENTICATION -> {
                for (authListener in listeners) {
                    // data must be the AuthorizationException given to notifyOperationWithData.
                    authListener.onSoftDeauthentication(data as AuthorizationException)
                }
            }
            OperationType.CONSENT -> {
                if(hasChanged){
                    for (authListener in listeners) {
                        authListener.onConsentGranted()
                    }
                }else{
                    for (authListener in listeners) {
                        authListener.onConsentPending()
                    }
                }
            }
            OperationType.AUTHENTICATION_STARTED -> {
                for (authListener in listeners) {
                    authListener.onAuthenticationStarted()
                }
            }
            OperationType.JUST_BEFORE_DEAUTHENTICATION -> {
                for (authListener in listeners) {
                    authListener.onJustBeforeDeauthentication()
                }
            }
            else ->{}
        }
    }

    /**
     * Handles both login and consent results. The intent extras set by startConsent tell the two
     * apart, and an intent without AUTHORIZATION_IS_LOGIN counts as a login.
     */
    override fun resumeAuthentication(intent: Intent) {
        VwcLogForwarder.forwardFirst(tag, "resumeAuthentication")
        // The login or consent in the browser has come back, so its service is done.
        authService?.dispose()
        authService = null

        //Result of user interactions
        val resp: AuthorizationResponse? = AuthorizationResponse.fromIntent(intent)
        val ex = AuthorizationException.fromIntent(intent)

        var consentCanceled = false
        // A consent counts as canceled when the cancel intent flagged it, or when the returned
        // error has code 1008.
        if (intent.getBooleanExtra("AUTHORIZATION_CONSENT_CANCEL",false)
                    || ex != null && ex.code == 1008) {
            consentCanceled = true
        }
        var isLogin: Boolean = intent.getBooleanExtra("AUTHORIZATION_IS_LOGIN", true)

        if (!consentCanceled){
            if (authState == null) {
                authState = AuthState(serviceConfig)
            }
            // The response is applied at once only for an error or a response with an empty code.
            // A response with a code is applied together with the token result in the callback
            // below.
            if(ex != null || resp != null && TextUtils.isEmpty(resp.authorizationCode)) {
                authState?.update(resp, ex)
            }
        }

        // For example, a login that returns a code exchanges it for tokens and, if authorized,
        // saves the state and sends AUTHENTICATION with true. A consent with a code sends CONSENT
        // with the result of hasConsent.
        if (resp != null && resp.authorizationCode != null) {
            val service = AuthorizationService(appContext, appAuthConfig)
            service.performTokenRequest(
                resp.createTokenExchangeRequest()
            ) { tokenResponse, tokenException ->
                service.dispose()
                authState?.update(resp, ex)
                authState?.update(tokenResponse, tokenException)
                if (authState?.isAuthorized == true) {
                    // The next login can skip the forced login form.
                    needLoginPrompt = false
                    persistAuthState()
                    if (isLogin) {
                        //Account authorization
                        notifyOperation(OperationType.AUTHENTICATION, true)
                        notifyStatusListeners()
                    } else {
                        //Consent authorization
                        val consent = intent.getStringExtra("CONSENT_TO_CHECK")
                        if(consent != null) {
                            notifyOperation(OperationType.CONSENT, hasConsent(consent))
                        } else {
                            notifyOperation(OperationType.CONSENT, false)
                        }

                    }
                } else {
                    VwcLogForwarder.forwardFirst(tag, "resumeAuthentication fail Not authorized")
                    // A failed consent leaves the existing login alone. A failed login clears it.
                    if(isLogin) {
                        resetAuthentication()
                    }
                }
                // The callback is reported true only for an authorized state and a consent that
                // was not canceled, and it is cleared so it fires once.
                sessionCallback?.onResult(authState?.isAuthorized == true && !consentCanceled)
                sessionCallback = null
            }
        } else if(consentCanceled && !isLogin){
            VwcLogForwarder.forwardFirst(tag, "Authentication canceled")
            notifyOperation(OperationType.CONSENT, false)
        } else {
            VwcLogForwarder.forwardFirst(tag, if(ex != null) "resumeAuthentication fail EX: $ex" else "resumeAuthentication fail RSP: $resp")
            resetAuthentication()
        }

        // The token request above completes asynchronously and reports through its own callback.
        // Otherwise the callback is invoked here, then cleared so it fires at most once.
        if (resp?.authorizationCode == null) {
            sessionCallback?.onResult(authState?.isAuthorized == true && !consentCanceled)
            sessionCallback = null
        }
    }

    /**
     * deauthenticate only schedules its work, so these notifications can reach listeners before
     * the state has actually been cleared.
     */
    private fun resetAuthentication() {
        deauthenticate()
        notifyOperation(OperationType.AUTHENTICATION, false)
        notifyStatusListeners()
    }

    override fun deauthenticate() {
        // Runs on the auth thread pool. JUST_BEFORE_DEAUTHENTICATION is sent while the state still
        // exists, then the state is cleared and saved, so the stored login is removed before
        // DEAUTHENTICATION is sent.
        object : BackgroundTask<Void, Void, Void>("AuthenticationManager - deauthenticate") {
            override fun doInBackground(vararg params: Void?): Void? {
                needLoginPrompt = true
                notifyOperation(OperationType.JUST_BEFORE_DEAUTHENTICATION, true)
                authState = null
                persistAuthState()
                notifyOperation(OperationType.DEAUTHENTICATION, true)
                notifyStatusListeners()
                return null
            }
            override fun onPreExecute() {}
            override fun onPostExecute(result: Void?) {}
        }.executeOnExecutor(executorService)
    }

    /**
     * Applies a token response to the state and then runs the caller's listener, whether or not
     * the request succeeded.
     */
    private fun completeTokenRequest(
        onFinishListener: Function0<Unit>,
        response: TokenResponse?, authException: AuthorizationException?
    ) {
        authState!!.update(response, authException)
        onFinishListener.invoke()
    }

    /**
     * Nothing happens when there is no scope, or when the requested consent already appears as a
     * substring of it. The request asks for the current scope plus the consent, separated by a
     * space.
     */
    override fun startConsent(invocationContext: Activity, completeIntent: Intent, cancelIntent: Intent, requestCode: Int, consent: String, callback: BooleanCallback?) {
        val currentScope = authState?.scope
        if(currentScope == null || currentScope.contains(consent)){
            return
        }

        val authState = authState ?: return
        authState.authorizationServiceConfiguration ?: return
        sessionCallback = callback

        //Setting to understand what we need to check in resumeAuthentication
        completeIntent.putExtra("AUTHORIZATION_IS_LOGIN", false)
        cancelIntent.putExtra("AUTHORIZATION_IS_LOGIN", false)
        completeIntent.putExtra("CONSENT_TO_CHECK", consent)
        cancelIntent.putExtra("CONSENT_TO_CHECK", consent)

        val serviceConfig = authState.authorizationServiceConfiguration ?: return
        val clientID = configuration.vin
        val redirectURI = Uri.parse(configuration.description)

        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfig,
            clientID,
            "code",
            redirectURI
        )
        authRequestBuilder.setScope(this.authState?.scope + " " + consent)
        authRequestBuilder.setCodeVerifier(CodeVerifierUtil.generateRandomCodeVerifier())
        // Unlike login, no login prompt is forced here.
        authRequestBuilder.setPrompt(null)

        // Each pending intent fires only once. Using the intent hash codes as request codes keeps
        // the complete and cancel intents apart.
        var flags = PendingIntent.FLAG_ONE_SHOT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags or PendingIntent.FLAG_MUTABLE
        }

        // A consent left in the browser before its result came gives way to this one.
        authService?.dispose()
        // This service is built without appAuthConfig. The later code exchange in
        // resumeAuthentication uses appAuthConfig.
        authService = AuthorizationService(invocationContext)
        authService!!.performAuthorizationRequest(
            authRequestBuilder.build(),
            PendingIntent.getActivity(invocationContext, completeIntent.hashCode(), completeIntent, flags),
            PendingIntent.getActivity(invocationContext, cancelIntent.hashCode(), cancelIntent, flags)
        )
    }

    /**
     * Waits for refreshTokens for at most 10 seconds. After that it returns the state's current
     * access token, which may be the old one if the refresh has not finished, or an empty string
     * when there is no state or token.
     */
    override fun getAccessToken(): String {
        if (authState == null) return ""
        val countDownLatch = CountDownLatch(1)
        this.refreshTokens(object: AuthManager.ResultCallback {
            override fun onResult(accessToken: String?, idToken: String?, ex: Exception?) {
                if (accessToken == null || ex != null) {
                    VwcLogForwarder.forwardFirst(tag, "Token null or exception - $ex")
                }
                countDownLatch.countDown()
            }
        })

        try {
            countDownLatch.await(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            VwcLogForwarder.forwardSecond(tag, Log.getStackTraceString(e))
            // Restore interrupted state
            Thread.currentThread().interrupt()
        }

        return authState?.accessToken ?: ""
    }

    /**
     * Unlike refreshTokens, this always sends a refresh request, whether or not the tokens have
     * expired.
     */
    override fun refreshSession(onFinishListener: Function0<Unit>) {
        if(authState != null){
            val service = AuthorizationService(appContext, appAuthConfig)
            service.performTokenRequest(
                authState!!.createTokenRefreshRequest(),
                authState!!.clientAuthentication) { response, authException ->
                service.dispose()
                completeTokenRequest(onFinishListener, response, authException)
            }
        }
    }

    /**
     * Each space-separated part of consent must occur in the current scope as a substring. For
     * example, with the scope "openid profile email", the consent "email phone" gives false
     * because "phone" is missing.
     */
    override fun hasConsent(consent: String): Boolean {
        val authState = authState ?: return false
        val currentScope = authState.scope

        if(currentScope.isNullOrEmpty()){
            return false
        }

        for (scope in consent.split(" ")) {
            if (!currentScope.contains(scope)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true and starts a soft logout in two cases: when hasValidRefreshToken reports that
     * the refresh token is missing, empty or expired, or when the error has type 2. Any other
     * error, or a non-AuthorizationException, returns false and changes nothing.
     */
    override fun handleAuthException(ex:Exception?) : Boolean {
        if(ex !is AuthorizationException){
            return false
        }
        if(hasValidRefreshToken()){
            VwcLogForwarder.forwardFirst(tag, "Performing Softlogout due to invalid refreshtoken")
        } else if (isInvalidTokenError(ex)) {
            VwcLogForwarder.forwardFirst(tag, "Performing Softlogout due to AuthorizationException - code: ${ex.code}, msg: ${ex.message}, type: ${ex.type}")
        } else {
            return false
        }
        softDeauthenticate(ex)
        return true
    }

    // True when there is no auth state or the refresh token is missing, empty or expired
    fun hasValidRefreshToken(): Boolean {
        // For example, if the refresh token is null, the first check is already true and the token
        // is never parsed.
        return authState?.refreshToken == null || authState?.refreshToken?.isEmpty() == true || JWTToken.parse(authState?.refreshToken!!).isExpired
    }

    /**
     * The logout runs in the background. SOFT_DEAUTHENTICATION and the status callbacks are sent
     * right after it is scheduled, carrying the error.
     */
    fun softDeauthenticate(ex: AuthorizationException?) {
        deauthenticate()
        notifyOperationWithData(OperationType.SOFT_DEAUTHENTICATION, ex)
        notifyStatusListeners()
    }

    fun isInvalidTokenError(ex: AuthorizationException?) : Boolean {
        // Only the error type is checked. The code and message are not used.
        return ex != null && ex.type == 2
    }
}

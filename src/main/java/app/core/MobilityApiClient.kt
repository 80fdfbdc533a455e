package app.core

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import app.core.ApiCall as Call
import app.core.ApiResponse as Response
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.concurrent.CountDownLatch

/**
 * Runs the call built from a fresh access token, passes the response to the
 * result callback and then to [onResponse].
 * When [requireToken] is set, a missing token or an auth error is reported
 * as an error response instead of running the call.
 */
internal class AsyncCallTokenAction<T>(
    private val requireToken: Boolean,
    private val client: MobilityApiClient,
    private val callback: MobilityApiClient.ResultCallback,
    private val callFactory: (String?) -> Call<T>,
    private val onResponse: (Response<T>) -> Unit
) : AuthManager.ResultCallback {

    /**
     * Needed for the cast to Response<T> below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onResult(accessToken: String?, idToken: String?, ex: Exception?) {
        // Any exception from the token fetch blocks the call, not only auth errors. Without
        // requireToken, the call runs even with a null token.
        if (requireToken && (client.authErrorChecker.isAuthError(ex) || accessToken == null || ex != null)) {
            VwcLogger.debug(MobilityApiClient.TAG, "Token null or exception" + ex)
            // Only the callback hears about this failure; onResponse is not called on this path.
            client.deliverResult(
                callback,
                MobilityApiClient.createErrorResponse(MobilityApiClient.EXCEPTION_ERROR_CODE, ex?.message),
                requireToken
            )
            return
        }
        // IOException from the call becomes an error response, so both the callback and onResponse
        // always get a response. Other exceptions propagate to the caller.
        val response: Response<*> = try {
            callFactory(accessToken).execute()
        } catch (e: IOException) {
            MobilityApiClient.createErrorResponse(MobilityApiClient.EXCEPTION_ERROR_CODE, e.message)
        }
        client.deliverResult(callback, response, requireToken)
        // The error response from the catch is passed through this cast as well. Type erasure
        // means T is never checked at runtime.
        onResponse(response as Response<T>)
    }
}

/**
 * Runs the call built from a fresh access token, stores the response in
 * [responseHolder] and releases [latch] for the waiting caller.
 */
internal class SyncCallTokenAction(
    private val requireToken: Boolean,
    private val client: MobilityApiClient,
    private val callback: MobilityApiClient.ResultCallback?,
    private val callFactory: (String?) -> Call<*>,
    private val responseHolder: Array<Response<*>?>,
    private val latch: CountDownLatch
) : AuthManager.ResultCallback {

    override fun onResult(accessToken: String?, idToken: String?, ex: Exception?) {
        // Same rule as the async action: a missing token or any exception stops the call before it
        // is built.
        if (requireToken && (client.authErrorChecker.isAuthError(ex) || accessToken == null || ex != null)) {
            VwcLogger.debug(MobilityApiClient.TAG, "Token null or exception" + ex)
            // The callback is optional here, unlike in the async action.
            if (callback != null) {
                client.deliverResult(
                    callback,
                    MobilityApiClient.createErrorResponse(MobilityApiClient.EXCEPTION_ERROR_CODE, ex?.message),
                    requireToken
                )
            }
            responseHolder[0] = MobilityApiClient.createErrorResponse(MobilityApiClient.EXCEPTION_ERROR_CODE, ex?.message)
            latch.countDown()
            return
        }
        // Catches every Exception, not just IOException. Any failure from building or running the
        // call becomes an error response, so the holder is filled before the latch opens.
        try {
            val call = callFactory(accessToken)
            responseHolder[0] = call.execute()
        } catch (e: Exception) {
            VwcLogger.error(MobilityApiClient.TAG, "", e)
            responseHolder[0] = MobilityApiClient.createErrorResponse(MobilityApiClient.EXCEPTION_ERROR_CODE, e.message)
        }
        // Counted down only after the holder is written. The latch makes that write visible to the
        // thread that awaits it.
        latch.countDown()
    }
}

/**
 * Builds the call that accepts the given document for the user the token belongs to.
 */
internal fun acceptDocumentCall(documentId: String, client: MobilityApiClient): (String?) -> Call<*> = { token ->
    val userId = JWTToken.parse(token).userId
    val consent = ConsentRequest()
    consent.accepted = true
    consent.userId = userId
    consent.documentId = documentId
    client.docsConsentService.createConsents(
        consent,
        HeaderBuilder.jsonHeaders(token, null, client.getLanguage(), client.getClientInfo())
    )
}

/**
 * Builds the multipart upload call for [file] as form field "file".
 */
internal fun uploadFileCall(file: File, client: MobilityApiClient, path: String): (String?) -> Call<*> = { token ->
    val contentType = URLConnection.guessContentTypeFromName(file.name)
    val attachement = MultipartBody.Part.createFormData(
        "file", file.name,
        RequestBody.create(contentType?.toMediaTypeOrNull(), file)
    )
    client.backupRestoreService.uploadFile(
        attachement,
        path,
        HeaderBuilder.bearerHeadersNoAccept(token, client.getLanguage(), client.getClientInfo())
    )
}

/**
 * Builds the multipart upload call for [file] as form field "attachment".
 */
internal fun uploadAttachmentCall(
    file: File,
    client: MobilityApiClient,
    path: String,
    referenceId: Long
): (String?) -> Call<*> = { token ->
    val contentType = URLConnection.guessContentTypeFromName(file.name)
    val attachment = MultipartBody.Part.createFormData(
        "attachment",
        file.name,
        RequestBody.create(contentType?.toMediaTypeOrNull(), file)
    )
    client.backupRestoreService.uploadAttachment(
        attachment,
        path,
        referenceId,
        HeaderBuilder.bearerHeadersNoAccept(token, client.getLanguage(), client.getClientInfo())
    )
}

/**
 * Builds the multipart upload call for [file] as form field "file", with two numeric arguments.
 */
internal fun uploadFileChunkCall(
    file: File,
    client: MobilityApiClient,
    path: String,
    offset: Long,
    length: Long
): (String?) -> Call<*> = { token ->
    val contentType = URLConnection.guessContentTypeFromName(file.name)
    val attachement = MultipartBody.Part.createFormData(
        "file", file.name,
        RequestBody.create(contentType?.toMediaTypeOrNull(), file)
    )
    client.backupRestoreService.uploadFileChunk(
        attachement,
        path,
        offset,
        length,
        HeaderBuilder.bearerHeadersNoAccept(token, client.getLanguage(), client.getClientInfo())
    )
}

/**
 * Builds the call that sends [json] to [path], with [usePut] choosing between the two service methods.
 */
internal fun sendJsonCall(
    usePut: Boolean,
    client: MobilityApiClient,
    path: String,
    json: String
): (String?) -> Call<*> = { token ->
    if (usePut) {
        // The body has no media type. The same JSON is also passed to the header builder, in both
        // branches.
        client.backupRestoreService.putJson(
            path,
            RequestBody.create(null, json),
            HeaderBuilder.jsonHeaders(token, json, client.getLanguage(), client.getClientInfo())
        )
    } else {
        client.backupRestoreService.postJson(
            path,
            RequestBody.create(null, json),
            HeaderBuilder.jsonHeaders(token, json, client.getLanguage(), client.getClientInfo())
        )
    }
}

/**
 * Response handler that ignores the response.
 */
internal val IGNORE_RESPONSE: (Response<*>) -> Unit = { }

/**
 * The activation session request for [vin] with the service's default steps and return URLs.
 */
internal fun sessionRequest(vin: String): SessionRequest = SessionRequest(vin)

/*
 * Retrofit endpoints that create consents and fetch the required consents for a document, locale
 * and user, each taking caller-supplied headers.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;

public interface ConsentApi {
    @POST("v2/consents")
    ApiCall<DocsConsent.Consent> createConsents(@Body ConsentRequest consentRequest, @HeaderMap Map<String, String> map);

    @GET("v2/consents/required")
    ApiCall<DocsConsent> getRequiredConsents(@Query("document-id") String str, @Query("locale") String str2, @Query("user-id") String str3, @HeaderMap Map<String, String> map);
}

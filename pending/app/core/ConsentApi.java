package app.core;

import java.util.Map;

public interface ConsentApi {
    @Post("v2/consents")
    ApiCall<DocsConsent.Consent> createConsents(@Body ConsentRequest consentRequest, @HeaderMap Map<String, String> map);

    @Get("v2/consents/required")
    ApiCall<DocsConsent> getRequiredConsents(@Query("document-id") String str, @Query("locale") String str2, @Query("user-id") String str3, @HeaderMap Map<String, String> map);
}

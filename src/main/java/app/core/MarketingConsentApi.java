/*
 * Declares the Retrofit calls of the marketing-consent service under userconsent/mev, for reading,
 * sending and updating a marketing agreement and for fetching its declaration text. Every call
 * takes the mdKey query parameter and a caller-built header map.
 */
package app.core;

import retrofit2.http.*;

import de.daldazo.dmplib.model.marketing.MarketingAgreement;

import java.util.Map;

public interface MarketingConsentApi {
    @GET("userconsent/mev")
    ApiCall<MarketingAgreement> getConsent(
            @Query("countryCode") String countryCode,
            @Query("mdKey") String dmpRepresentation,
            @HeaderMap Map<String,String> headers);

    /**
     * putConsent is sent as POST with the agreement as body and no country code.
     */
    @POST("userconsent/mev")
    ApiCall<okhttp3.ResponseBody> putConsent(
            @Body MarketingAgreement consent,
            @Query("mdKey") String dmpRepresentation,
            @HeaderMap Map<String,String> headers);

    /**
     * postConsent is sent as PUT and, unlike putConsent, also passes the country code.
     */
    @PUT("userconsent/mev")
    ApiCall<okhttp3.ResponseBody> postConsent(
            @Query("countryCode") String countryCode,
            @Query("mdKey") String dmpRepresentation,
            @Body MarketingAgreement marketingAgreement,
            @HeaderMap Map<String,String> headers);


    @GET("userconsent/mev/text/")
    ApiCall<MarketingDeclaration> getConsentText(
            @Query("languageCode") String languageCode,
            @Query("countryCode") String countryCode,
            @Query("mdKey") String dmpRepresentation,
            @HeaderMap Map<String,String> headers);
}

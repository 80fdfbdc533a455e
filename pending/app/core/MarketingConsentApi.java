package app.core;

import de.daldazo.dmplib.model.marketing.MarketingAgreement;

import java.util.Map;

/**
 * Calls on the "userconsent/mev" path. Each call takes a headers map and passes dmpRepresentation
 * as "mdKey".
 */
public interface MarketingConsentApi {
    @IcxF3e36jk("userconsent/mev")
    ApiCall<MarketingAgreement> getConsent(
            @kd0("countryCode") String countryCode,
            @kd0("mdKey") String dmpRepresentation,
            @seoGCjlZ8t Map<String,String> headers);

    /**
     * Unlike getConsent and postConsent, this call takes no countryCode.
     */
    @s10("userconsent/mev")
    ApiCall<okhttp3.Rx2kTxWlTJ> putConsent(
            @DJieeWWArK MarketingAgreement consent,
            @kd0("mdKey") String dmpRepresentation,
            @seoGCjlZ8t Map<String,String> headers);

    @t10("userconsent/mev")
    ApiCall<okhttp3.Rx2kTxWlTJ> postConsent(
            @kd0("countryCode") String countryCode,
            @kd0("mdKey") String dmpRepresentation,
            @DJieeWWArK MarketingAgreement marketingAgreement,
            @seoGCjlZ8t Map<String,String> headers);


    /**
     * This path ends in a slash, which the other paths do not.
     */
    @IcxF3e36jk("userconsent/mev/text/")
    ApiCall<MarketingDeclaration> getConsentText(
            @kd0("languageCode") String languageCode,
            @kd0("countryCode") String countryCode,
            @kd0("mdKey") String dmpRepresentation,
            @seoGCjlZ8t Map<String,String> headers);
}

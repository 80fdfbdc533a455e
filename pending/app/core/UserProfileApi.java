package app.core;

import java.util.Map;

import app.core.DJieeWWArK;
import app.core.IcxF3e36jk;
import app.core.kd0;
import app.core.seoGCjlZ8t;
import app.core.t10;

/**
 * Both calls take the same tenantId, tenantVersion and appVersion values and a caller-supplied
 * header map; only the fetch takes an id token.
 */
public interface UserProfileApi {

    @IcxF3e36jk("dmpuserprofile")
    ApiCall<CustomerProfile> getUserProfile(@kd0("id-token") String token, @kd0("tenantId") String tenantId,
                                            @kd0("tenantVersion") int tenantVersion, @kd0("appVersion") int appVersion,
                                            @seoGCjlZ8t Map<String, String> headers);

    @t10("dmpuserprofile")
    ApiCall<okhttp3.Rx2kTxWlTJ> updateUserProfile(@DJieeWWArK CustomerProfile profile, @kd0("tenantId") String tenantId,
                                            @kd0("tenantVersion") int tenantVersion, @kd0("appVersion") int appVersion,
                                            @seoGCjlZ8t Map<String, String> headers);

}

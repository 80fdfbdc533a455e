/*
 * Singleton callback for the vehicle-registration response that, only on success, records the
 * current app and OS versions as last sent and stamps the after-registration time; a failed
 * response changes nothing.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

final class RegistrationResponseCallback extends kotlin.jvm.internal.Lambda implements Function1 {

    public static final RegistrationResponseCallback instance =
            new RegistrationResponseCallback();

    RegistrationResponseCallback() {
        super(1);
    }

    public final void onResponse(ApiResponse<okhttp3.ResponseBody> response) {
        Intrinsics.checkNotNullParameter(response, "it");
        if (response.isSuccessful()) {
            // Flags 3 set both bits, so the 0 and null placeholders are replaced by
            // THIS_APP_VERSION and the device's OS release.
            RegistrationSync.saveLastSentVersionsDefault(0, null, 3, null);
            RegistrationSync.sendAfterRegistrationData(RegistrationSync.instance);
        }
    }

    @Override
    public Object invoke(Object response) {
        onResponse((ApiResponse<okhttp3.ResponseBody>) response);
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * OkHttp interceptor that sets the User-Agent header of each outgoing request to the fixed string
 * given at construction, then sends the rebuilt request down the chain and returns its response
 * unchanged.
 */
package app.core;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor extends ErrorHandlingInterceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        super();
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        this.userAgent = userAgent;
    }

    @Override
    public Response interceptChain(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // header() replaces any User-Agent value already on the request rather than adding a
        // second one.
        Request requestWithNewUserAgent = chain.request().newBuilder().header("User-Agent", this.userAgent).build();
        Response proceed = chain.proceed(requestWithNewUserAgent);
        Intrinsics.checkNotNullExpressionValue(proceed, "chain.proceed(requestWithNewUserAgent)");
        return proceed;
    }
}

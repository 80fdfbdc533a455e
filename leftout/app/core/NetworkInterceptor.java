/*
 * Runs as one step of an interceptor chain that must be a RealInterceptorChain, or the cast fails.
 * It asks that chain's ConnectionHelper for a new stream, then proceeds with the request, the
 * helper, that stream and the helper's connection.
 */
package app.core;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens a stream for the request and passes it on to the next interceptor in the chain.
 */
public final class NetworkInterceptor implements Interceptor {
    public final OkHttpClient client;

    public NetworkInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        ConnectionHelper streamAllocation = realChain.streamAllocation();
        // Any method but GET, such as POST or PUT, asks newStream for the extensive health checks.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        return realChain.proceed(
            request, streamAllocation, streamAllocation.newStream(client, chain, doExtensiveHealthChecks),
            streamAllocation.connection());
    }
}

/*
 * Subclasses put their request handling in interceptChain, and intercept wraps it for OkHttp. Any
 * Exception thrown there is caught and turned into a built response with code 418, protocol HTTP/2
 * and the exception message in both the status message and the body, so callers get a response
 * instead of an exception. Errors that are not Exceptions still propagate.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ErrorHandlingInterceptor implements Interceptor {
    /**
     * Implementations may throw. The final intercept catches the failure and builds the response
     * from the chain's original request.
     */
    public abstract Response interceptChain(Chain chain) throws IOException;

    @Override
    public final Response intercept(Chain chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        try {
            return interceptChain(chain);
        } catch (Exception e) {
            // Any failure is turned into a synthetic 418 response instead of being thrown
            Response createErrorResponse = new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_2).message(Intrinsics.stringPlus("Thrown internally - ", e.getMessage())).code(418).body(ResponseBody.create((MediaType) null, Intrinsics.stringPlus("This is thrown internally! ", e.getMessage()))).build();
            Intrinsics.checkNotNullExpressionValue(createErrorResponse, "{\n            Response.B…       .build()\n        }");
            return createErrorResponse;
        }
    }
}

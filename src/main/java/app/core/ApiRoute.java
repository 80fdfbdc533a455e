/*
 * Passes its five constructor values, in order, to Kotlin's FunctionReference as an unbound
 * callable reference with no receiver.
 */
package app.core;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReference;

public class ApiRoute extends FunctionReference {
    public ApiRoute(int method, Class<?> clazz, String route, String reqBody, int cacheTime) {
        super(method, CallableReference.NO_RECEIVER, clazz, route, reqBody, cacheTime);
    }
}

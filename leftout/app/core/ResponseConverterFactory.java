/*
 * Adapter factory that claims only methods whose raw return type is ApiCall, returning null for
 * any other type. For those it reports the ApiCall's parameter type as the response type, and
 * hands each call back unchanged without wrapping.
 */
package app.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class ResponseConverterFactory extends CallAdapter.Factory {

    static final CallAdapter.Factory INSTANCE = new ResponseConverterFactory();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiCall.class) {
            return null;
        }
        final Type responseType = TypeUtils.getParameterType(returnType);
        return new CallAdapter<Object, ApiCall<?>>() {


            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(ApiCall<Object> call) {
                return call;
            }


        };
    }
}

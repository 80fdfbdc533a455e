package app.core;

import retrofit2.Retrofit;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

/**
 * Adapts a RequestCall<R> into the type T handed to callers. responseType reports the body type
 * the adapter expects.
 */
public interface CallAdapter<R, T> {

    /**
     * Returns the value type that this adapter uses for the response body.
     */
    Type responseType();

    /**
     * Returns an instance of {@code T} which delegates to {@code call}.
     */
    T adapt(RequestCall<R> call);

    /**
     * Creates {@link CallAdapter} instances for a return type.
     */
    abstract class CallAdapterFactory {
        /**
         * Returns a call adapter for the given return type, or null if it
         * cannot be handled by this factory.
         */
        @Nullable
        public abstract CallAdapter<?, ?> create(Type returnType, Annotation[] annotations,
                                                 Retrofit retrofit);

        /**
         * Returns the raw class of {@code type}.
         */
        protected static Class<?> getRawType(Type type) {
            // Delegates to Gson's TypeToken, so every factory resolves raw types in the same way.
            return com.google.gson.reflect.TypeToken.get(type).getRawType();
        }
    }
}

package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets Retrofit service methods return the client's ApiCall&lt;T&gt;: each ApiCall runs the
 * underlying Retrofit call and hands out ApiResponse instead of Retrofit's Response.
 */
public final class ApiCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiCall.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                return new RetrofitApiCall<>(call, retrofit.callbackExecutor());
            }
        };
    }

    static final class RetrofitApiCall<T> implements ApiCall<T> {
        private final Call<T> call;
        // Retrofit's callback executor (the main thread on Android), as its default call adapter uses;
        // null where Retrofit finds no Android platform (a JVM run), and then the main thread too.
        private final Executor callbackExecutor;

        RetrofitApiCall(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        private void deliver(Runnable runnable) {
            if (callbackExecutor == null) {
                new Handler(Looper.getMainLooper()).post(runnable);
            } else {
                callbackExecutor.execute(runnable);
            }
        }

        @Override
        public void enqueue(final ResponseCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    deliver(() -> callback.onResponse(RetrofitApiCall.this, new ApiResponse<>(response)));
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    deliver(() -> callback.onFailure(RetrofitApiCall.this, t));
                }
            });
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public ApiResponse<T> execute() throws IOException {
            return new ApiResponse<>(call.execute());
        }

        @Override
        public ApiCall<T> clone() {
            return new RetrofitApiCall<>(call.clone(), callbackExecutor);
        }
    }
}

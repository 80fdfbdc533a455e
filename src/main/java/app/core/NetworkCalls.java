package app.core;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs the data service's calls: execute blocks and gives null when the call failed on the
 * network; enqueue hands the response or the failure to the callbacks.
 */
public final class NetworkCalls {

    private NetworkCalls() {
    }

    public static <T> ApiResponse<T> execute(ApiCall<T> call) {
        try {
            return call.execute();
        } catch (IOException e) {
            VwcLog.warn("pdulib", "Request failed: " + e);
            return null;
        }
    }

    public static <T> void enqueue(ApiCall<T> call, final Function1<? super ApiResponse<T>, Unit> onResponse,
                                   final Function1<? super Throwable, Unit> onFailure) {
        call.enqueue(new ResponseCallback<T>() {
            @Override
            public void onFailure(ApiCall<T> c, Throwable t) {
                if (onFailure != null) {
                    onFailure.invoke(t);
                }
            }

            @Override
            public void onResponse(ApiCall<T> c, ApiResponse<T> response) {
                if (onResponse != null) {
                    onResponse.invoke(response);
                }
            }
        });
    }
}

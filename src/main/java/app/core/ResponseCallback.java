/*
 * Callback for an API call, with one method for failure and one for a response.
 */
package app.core;

public interface ResponseCallback<T> {
    void onFailure(ApiCall<T> call, Throwable t);

    void onResponse(ApiCall<T> call, ApiResponse<T> response);
}

/*
 * Callbacks for a consent request, each with an empty default so implementers override only what
 * they need; onResponse receives a UserProfile response.
 */
package app.core;

import okhttp3.ResponseBody;

public interface ConsentListener {
	default void onRequestStarted(final ApiResponse<ResponseBody> response) {};

	default void onFinish(final ApiResponse<ResponseBody> response) {};

	default void onResponse(final ApiResponse<UserProfile> response){};

	default void onFailure(final ApiResponse<ResponseBody> response){};

	default void onCancel(final ApiResponse response) {};
}

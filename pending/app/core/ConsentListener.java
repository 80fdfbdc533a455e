package app.core;

import okhttp3.Rx2kTxWlTJ;

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
public interface ConsentListener {
	default void onStart(final ApiResponse<Rx2kTxWlTJ> response) {};

	default void onFinish(final ApiResponse<Rx2kTxWlTJ> response) {};

	default void onResponse(final ApiResponse<UserProfile> response){};

	default void onFailure(final ApiResponse<Rx2kTxWlTJ> response){};

	default void onCancel(final ApiResponse response) {};
}

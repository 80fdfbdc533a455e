/*
 * Requests the user profile once and reports the outcome: a listener forwards the data or a
 * failure to the result callbacks, then closes the progress callbacks.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;

public class DataLoader implements ConsentListener {
    public static void load(ResultCallbacks resultCallbacks, ProgressCallbacks progressCallbacks) {

        AvaCarApp.getInstance().getServiceManager().requestProfile(new ConsentListener() {
            @Override
            public void onResponse(ApiResponse<UserProfile> apiResponse) {
                if (apiResponse.isSuccess()) resultCallbacks.onSuccess(apiResponse.getData());
                else resultCallbacks.onFailure();

                progressCallbacks.onFinish();
            }
        });

        // onStart fires after the listener is registered and before the refresh is requested;
        // onFinish follows either result callback.
        progressCallbacks.onStart();
        AvaCarApp.getInstance().getServiceManager().refreshProfile();
    }

    public interface ResultCallbacks {
        default void onSuccess(UserProfile profile) {
        }

        default void onFailure() {
        }
    }

    public interface ProgressCallbacks {
        default void onStart() {
        }

        default void onFinish() {
        }
    }
}

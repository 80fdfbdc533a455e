/*
 * Receives the outcome of each HeaterManager call through its own callback, with a car id on every
 * car-specific one; onCallFailure names the failed call by HeaterCommand and carries the
 * throwable.
 */
package app.core;

import okhttp3.ResponseBody;

/**
 * Listener of HeaterManager: one callback per heater call, onCallFailure when a call gets no
 * response.
 */
public interface HeaterListener {
    void onCallFailure(String carId, HeaterCommand command, Throwable throwable);

    /**
     * Only this and onGetCarsReady take no car id.
     */
    void onLoginReady(ApiResponse<ResponseBody> response);

    void onGetCarsReady(ApiResponse<ItemListWrapper> response);

    void onGetStatusReady(String carId, ApiResponse<ResponseBody> response);

    void onProgramHeaterReady(String carId, ApiResponse<ResponseBody> response);

    void onCancelProgramReady(String carId, ApiResponse<ResponseBody> response);

    void onStartHeaterReady(String carId, ApiResponse<ResponseBody> response);

    void onGetLastScheduleReady(String carId, ApiResponse<ScheduleResponse> response);

    void onGetLastMessagesReady(String carId, ApiResponse<ItemList> response);
}

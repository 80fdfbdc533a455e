package app.core;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Endpoints of the heater cloud used by HeaterManager, the same as CarHeaterApi; the message list
 * comes as an ItemList here.
 */
public interface HeaterService {
    @FormUrlEncoded
    @POST("users/login")
    ApiCall<ResponseBody> login(@Field("email") String username, @Field("password") String password);

    @GET("cars")
    ApiCall<ItemListWrapper> getCars();

    @FormUrlEncoded
    @POST("messages/last")
    ApiCall<ItemList> getLastMessages(@Field("data") String request);

    @FormUrlEncoded
    @POST("schedules/last")
    ApiCall<ScheduleResponse> getLastSchedule(@Field("data") String request);

    @FormUrlEncoded
    @POST("messages")
    ApiCall<ResponseBody> sendCommand(@Field("data") String request);
}

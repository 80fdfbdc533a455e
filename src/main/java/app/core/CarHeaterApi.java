package app.core;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Endpoints of the heater cloud used by CarHeaterClient. Request bodies are the JSON texts of the
 * request classes, sent in the form field "data".
 */
public interface CarHeaterApi {
    @FormUrlEncoded
    @POST("users/login")
    ApiCall<ResponseBody> login(@Field("email") String username, @Field("password") String password);

    @GET("cars")
    ApiCall<ItemListWrapper> getCars();

    @FormUrlEncoded
    @POST("messages/last")
    ApiCall<StatusListHolder> getLastMessages(@Field("data") String request);

    @FormUrlEncoded
    @POST("schedules/last")
    ApiCall<ScheduleResponse> getLastSchedule(@Field("data") String request);

    @FormUrlEncoded
    @POST("messages")
    ApiCall<ResponseBody> postRequest(@Field("data") String request);
}

package app.core;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Uploads and JSON sends of the backup to a path that the caller builds (MobilityApiClient.kt).
 */
public interface BackupRestoreService {

    @POST
    @Multipart
    ApiCall<ResponseBody> uploadFile(@Part MultipartBody.Part file, @Url String path, @HeaderMap Map<String, String> headers);

    @POST
    @Multipart
    ApiCall<ResponseBody> uploadAttachment(@Part MultipartBody.Part attachment, @Url String path, @Query("referenceId") long referenceId, @HeaderMap Map<String, String> headers);

    @POST
    @Multipart
    ApiCall<ResponseBody> uploadFileChunk(@Part MultipartBody.Part file, @Url String path, @Query("offset") long offset, @Query("length") long length, @HeaderMap Map<String, String> headers);

    @PUT
    ApiCall<ResponseBody> putJson(@Url String path, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @POST
    ApiCall<ResponseBody> postJson(@Url String path, @Body RequestBody body, @HeaderMap Map<String, String> headers);
}

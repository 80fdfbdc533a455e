package app.core;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The answer to one backend call (ApiCall / RequestCall): status code, message, the decoded body
 * when successful and the raw error body otherwise. Built from Retrofit's Response by whoever
 * adapts the Retrofit calls. Callers read it under several names (body/getData/getBody,
 * isSuccessful/isSuccess, code/getCode/getStatusCode ...), all served here.
 */
public class ApiResponse<T> {
    private final int code;
    private final String message;
    private final T body;
    private final ResponseBody errorBody;

    public ApiResponse(int code, String message, T body, ResponseBody errorBody) {
        this.code = code;
        this.message = message;
        this.body = body;
        this.errorBody = errorBody;
    }

    public ApiResponse(Response<T> response) {
        this(response.code(), response.message(), response.body(), response.errorBody());
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public String message() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    public T body() {
        return body;
    }

    public T getData() {
        return body;
    }

    public T data() {
        return body;
    }

    public T getBody() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }

    public ResponseBody getErrorBody() {
        return errorBody;
    }
}

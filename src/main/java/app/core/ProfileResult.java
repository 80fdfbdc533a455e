/*
 * Holds the outcome of one request: the URL given at construction, the status code and message,
 * headers, content type, raw body, a ResultCode and a UserProfile. Each is filled through its own
 * setter after construction.
 */
package app.core;

import java.util.List;
import java.util.Map;

public class ProfileResult {
    private byte[] body;
    private int statusCode;
    private String statusMessage;
    private String requestUrl;
    private Map<String, List<String>> headers;
    /**
     * Written only by setError and read only by getError; getUrl returns requestUrl instead.
     */
    private UserProfile url;
    private String contentType;
    private ResultCode request;

    public ProfileResult(String url) { requestUrl = url; }

    public int getStatusCode() { return statusCode; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    public String getStatusMessage() { return statusMessage; }

    public String getUrl() { return requestUrl; }

    public byte[] getBody() { return body; }

    public ResultCode getRequest() { return request; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }

    public void setHeaders(Map<String, List<String>> headers) { this.headers = headers; }

    public void setError(UserProfile error) { this.url = error; }

    public void setRequest(ResultCode request) { this.request = request; }

    public void setBody(byte[] body) { this.body = body; }

    public UserProfile getError() {
        return this.url;
    }

}

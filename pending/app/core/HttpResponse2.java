package app.core;

import java.util.List;
import java.util.Map;

/**
 * Result of a profile request (ProfileManager): the URL it was built for, its outcome, the HTTP
 * status and headers, the message, a profile parsed from it, the body and a redirect location.
 */
public class HttpResponse2 {
    private final String url;
    private ProfileResult request;
    private int statusCode;
    private Map<String, List<String>> headers;
    private String statusMessage;
    private UserProfile error;
    private byte[] body;
    private String contentType;

    public HttpResponse2(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public ProfileResult getRequest() {
        return request;
    }

    public void setRequest(ProfileResult request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public UserProfile getError() {
        return error;
    }

    public void setError(UserProfile error) {
        this.error = error;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}

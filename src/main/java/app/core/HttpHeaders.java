/*
 * Builds the HTTP header maps sent with API requests. Each static builder returns a new mutable
 * HashMap; the variants differ in which of these they add: a Bearer Authorization header,
 * Accept-Language and dmp-client-info, an Accept type, the dmp-api-version v2.0 marker, gzip
 * encoding, an x-api-key, and JSON Content-Type with a Content-Length derived from a request body.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpHeaders {

    /**
     * Adds Authorization even when authToken is null, in which case the value reads "Bearer null".
     */
    public static Map<String, String> buildV2Headers(String authToken, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("dmp-api-version", "v2.0");
        return headers;
    }

    /**
     * Unlike buildV2Headers, skips Authorization when authToken is null, sends no dmp-api-version,
     * and asks for gzip-compressed responses.
     */
    public static Map<String, String> buildGzipHeaders(String authToken, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        if (authToken != null) {
            headers.put("Authorization", "Bearer " + authToken);
        }
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Accept", "application/json;charset=UTF-8");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    public static Map<String, String> buildRequestHeaders(String authToken, String body, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        if (authToken != null) {
            headers.put("Authorization", "Bearer " + authToken);
        }
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Accept", "application/json;charset=UTF-8");
        headers.put("dmp-api-version", "v2.0");
        // Content headers are added only for a non-null, non-empty body.
        if (body != null && body.length() > 0) {
            headers.put("Content-Type", "application/json;charset=UTF-8");
            // Content-Length counts UTF-8 bytes, not characters: the body {"a":"é"} is 9
            // characters but 10 bytes, so the header is "10".
            byte[] length = body.getBytes(StandardCharsets.UTF_8);
            headers.put("Content-Length", String.valueOf(length.length));
        }
        return headers;
    }

    /**
     * No Authorization header at all, for calls made without a token.
     */
    public static Map<String, String> buildUnauthHeaders(String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Accept", "application/json;charset=UTF-8");
        return headers;
    }

    public static Map<String, String> buildLowercaseAuthHeaders(String authToken, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        // Like buildAuthHeaders without Accept, but keyed as lowercase "authorization"; HTTP
        // treats header names case-insensitively.
        headers.put("authorization", "Bearer " + authToken);
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        return headers;
    }

    /**
     * Carries only the token and a plain application/json Accept, with no language or client info.
     */
    public static Map<String, String> buildAuthJsonHeaders(String authToken, String body) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Accept", "application/json");
        if (body != null && body.length() > 0) {
            headers.put("Content-Type", "application/json;charset=UTF-8");
            byte[] length = body.getBytes(StandardCharsets.UTF_8);
            headers.put("Content-Length", String.valueOf(length.length));
        }
        return headers;
    }

    public static Map<String, String> buildAuthHeaders(String authToken, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Accept", "application/json;charset=UTF-8");
        return headers;
    }

    /**
     * body must be non-null: Content headers are added unconditionally here, so an empty body
     * gives Content-Length 0 and a null body throws NullPointerException.
     */
    public static Map<String, String> buildBodyHeaders(String authToken, String body, String language, String clientInfo) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Content-Type", "application/json;charset=UTF-8");
        byte[] length = body.getBytes(StandardCharsets.UTF_8);
        headers.put("Content-Length", String.valueOf(length.length));
        return headers;
    }

    /**
     * Like buildRequestHeaders but without dmp-api-version, with an x-api-key header, and with
     * Authorization added even when authToken is null.
     */
    public static Map<String, String> buildApiKeyHeaders(String authToken, String body, String language, String clientInfo, String apiKey) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Accept-Language", language);
        headers.put("dmp-client-info", clientInfo);
        headers.put("Accept", "application/json;charset=UTF-8");
        headers.put("x-api-key", apiKey);
        if (body != null && body.length() > 0) {
            headers.put("Content-Type", "application/json;charset=UTF-8");
            byte[] length = body.getBytes(StandardCharsets.UTF_8);
            headers.put("Content-Length", String.valueOf(length.length));
        }
        return headers;
    }
}

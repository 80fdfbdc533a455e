/*
 * Builds a new, mutable HashMap of HTTP request headers on each call, so callers can add to it
 * without touching other requests. The variants combine a bearer Authorization, Accept-Language,
 * dmp-client-info, a JSON Accept, and for bodies a JSON Content-Type with a UTF-8 byte
 * Content-Length. extractLocation works in the other direction and reads the Location value from a
 * map of response headers.
 */
package app.core;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class which enables building of headers for various Request types.
 */
class HeaderBuilder {

    /**
     * Log tag for the debug messages written by jsonHeaders, postHeaders and extractLocation.
     */
    private static final String TAG = "LiibSsDgWj";

    static Map<String, String> headersWithLanguage(String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("Accept", "application/json;charset=UTF-8");

        return headers;
    }

    /**
     * Authorization is added only for a non-null token; otherwise the result equals
     * headersWithLanguage.
     */
    static Map<String, String> authHeaders(String token, String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("Accept", "application/json;charset=UTF-8");

        return headers;
    }

    /**
     * Authorization is always set here, unlike authHeaders.
     */
    static Map<String, String> jsonHeaders(String token, String input, String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("Accept", "application/json;charset=UTF-8");

        // Content headers are added only for a non-empty body. Content-Length counts UTF-8 bytes
        // rather than characters, so "ä" gives 2.
        if (input != null && input.length() > 0) {
            headers.put("Content-Type", "application/json;charset=UTF-8");
            try {
                headers.put("Content-Length", String.valueOf(input.getBytes("UTF-8").length));
            } catch (UnsupportedEncodingException e) {
                // If the encoding fails, the map goes back without Content-Length and the problem
                // is only logged.
                VwcLogger.debug(TAG, "Problem with input: " + e.toString());
            }
        }

        return headers;
    }

    /**
     * Sets no Accept header, and builds the same map as bearerHeadersNoAccept.
     */
    static Map<String, String> bearerHeaders(String accessToken, String locale, String dmpClientInfo) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", dmpClientInfo);
        return headers;
    }

    static Map<String, String> bearerHeadersNoAccept(String accessToken, String locale, String dmpClientInfo) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", dmpClientInfo);
        return headers;
    }

    /**
     * Matches the key without regard to case and returns the first value of the first matching
     * entry. A null map, an empty map or no match gives null. Null keys are skipped.
     */
    static String extractLocation(Map<String, List<String>> headers) {
        String location = null;
        String key;
        if (headers != null) {
            if (headers.size() == 0) {
                return null;
            }
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                key = entry.getKey();
                if (key != null && key.equalsIgnoreCase("Location")) {
                    List<String> values = entry.getValue();
                    location = values.get(0);
                    break;
                }
            }
            if (location != null) {
                VwcLogger.debug(TAG, "Could get the location: " + location);
            }
        }
        return location;
    }

    /**
     * Builds the headers for a request that carries the client secret:
     * content type, client info and the secret.
     *
     * @param secret The client secret.
     * @return The headers.
     */
    static final Map<String, String> secretHeaders(String secret, String tAndCAgreedDate) {
        // The initial capacity of 3 matches the three entries. No Authorization or Accept-Language
        // is set.
        Map<String, String> headers = new HashMap<>(3);
        headers.put("Content-Type", "application/json");
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("secret", secret);
        return headers;
    }

    /**
     * Same as authHeaders, except that Authorization is set even when the token is null.
     */
    static Map<String, String> authHeadersWithAccept(String token, String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("Accept", "application/json;charset=UTF-8");

        return headers;
    }

    /**
     * Always sets body headers and sets no Accept. save must not be null, because its bytes are
     * counted for Content-Length.
     */
    static Map<String, String> postHeaders(String token, String save, String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        headers.put("Content-Type", "application/json;charset=UTF-8");
        try {
            headers.put("Content-Length", String.valueOf(save.getBytes("UTF-8").length));
        } catch (UnsupportedEncodingException e) {
            VwcLogger.debug(TAG, "Problem with input: " + e.toString());
        }

        return headers;
    }

    static Map<String, String> lowercaseAuthHeaders(String token, String locale, String tAndCAgreedDate) {
        Map<String, String> headers = new HashMap<>();
        // Uses the lowercase key "authorization", and sets no Accept header.
        headers.put("authorization", "Bearer " + token);
        headers.put("Accept-Language", locale);
        headers.put("dmp-client-info", tAndCAgreedDate);
        return headers;
    }
}

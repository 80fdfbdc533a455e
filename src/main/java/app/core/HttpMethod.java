/*
 * Lists the request methods GET and POST.
 */
package app.core;

public enum HttpMethod {
    GET,
    POST
}

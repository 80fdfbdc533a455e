/*
 * Contract for writing HTTP requests, reading messages back as HttpResponse or DataRequest
 * objects, swapping one response for another, flushing and registering an ExchangeCallback.
 */
package app.core;

import java.io.IOException;

public interface MessageExchange {
    void flush();

    void replaceMessage(HttpResponse oldResponse, HttpResponse newResponse);

    DataRequest readResponse(HttpResponse httpResponse) throws IOException;

    HttpResponse readRequest(HttpRequest httpRequest) throws IOException;

    void setCallback(ExchangeCallback callback);

    void writeRequest(HttpRequest httpRequest) throws IOException;
}

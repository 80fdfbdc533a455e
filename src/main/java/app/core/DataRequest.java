package app.core;

import java.io.IOException;

/**
 * A request that can be executed and cancelled.
 */
public interface DataRequest {
    /**
     * Runs the request and returns its Sink. Input or output failures are thrown as IOException.
     */
    Sink execute() throws IOException;

    void cancel();
}

/*
 * A typed request that runs asynchronously through a callback or synchronously, reports whether it
 * ran, and copies itself.
 */
package app.core;

import java.io.IOException;

public interface RequestCall<T> extends Cloneable {
    void enqueue( final ResponseCallback<T> responseCallback );

    ApiResponse<T> execute() throws IOException;

    boolean isExecuted();

    RequestCall<T> copy();
}

/*
 * Contract for a cloneable call that runs either synchronously through execute or asynchronously
 * through enqueue with a callback.
 */
package app.core;

import java.io.IOException;

public interface ApiCall<T> extends Cloneable {

    void enqueue(ResponseCallback<T> resquestCallback);

    boolean isCanceled();

    ApiResponse<T> execute() throws IOException;

    ApiCall<T> clone();
}

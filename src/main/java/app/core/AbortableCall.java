/*
 * A synchronous okhttp3 call that can also be aborted.
 */
package app.core;

import java.io.IOException;

public interface AbortableCall {

    void abort();

    okhttp3.Response execute() throws IOException;

}

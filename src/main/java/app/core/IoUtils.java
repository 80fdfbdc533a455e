package app.core;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams without throwing: a null stream is skipped and an IOException on close is dropped. */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Utility class
 */
public final class FileUtil extends app.core.FileExtensionsKt {

    /**
     * Both methods only delegate, so behavior and IOException come from kotlin.io.FilesKt and
     * FileExtensionsKt.
     */
    public static byte[] readBytes(File file) throws IOException {
        return kotlin.io.FilesKt.readBytes(file);
    }

    public static String nameWithoutExtension(File file) {
        return app.core.FileExtensionsKt.nameWithoutExtension(file);
    }

}

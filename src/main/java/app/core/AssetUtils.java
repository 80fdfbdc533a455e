package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import de.daldazo.avacar.AvaCarApp;

/** Reads text files shipped in the app's assets. */
public final class AssetUtils {

    private AssetUtils() {
    }

    /** The asset's text (UTF-8), or "" when it can't be read. */
    public static String getTextFileFromAssets(String path) {
        try (InputStream in = AvaCarApp.getInstance().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
            return "";
        }
    }
}

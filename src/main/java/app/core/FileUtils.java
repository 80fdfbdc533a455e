/*
 * Copies Android assets, files and streams into local storage, and reads a file back as UTF-8
 * text. copyAssetFolder walks an asset directory recursively and hands each file entry to
 * copyAssetFile, which streams it out through pipe; copyFile opens both files and delegates to
 * copyStream. Failures are logged and turned into a false return, or into empty or partial text
 * for readText, rather than thrown.
 */
package app.core;


import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import kotlin.text.Charsets;
import kotlin.io.CloseableKt;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Shared instance through which the static copyAssetFolder reaches the private copyAssetFile.
     */
    public static final FileUtils instance = new FileUtils();

    private FileUtils() {
    }

    public static final boolean copyAssetFolder(AssetManager assetManager, String assetPath, String toPath, boolean emptyTarget) {
        try {
            String[] files = assetManager.list(assetPath);
            new File(toPath).mkdirs();
            // wasDeleted collects every delete result and res every copy result; copying continues
            // past a failure, but either flag turning false makes the whole call return false.
            boolean wasDeleted = true;
            boolean res = true;
            boolean isDeleted = false;
            // Entries whose names contain a dot are copied as files; every other entry is treated
            // as a subfolder and copied by a recursive call with the same emptyTarget, so each
            // subfolder's call clears its own target before its first file.
            for (String file : files) {
                if (file.contains(".")) {
                    // Clear the target folder once, before the first file is copied
                    if (emptyTarget && !isDeleted) {
                        // Only the direct children are deleted; File.delete returns false for a
                        // non-empty subdirectory, which sets wasDeleted to false.
                        File[] filesBack = new File(toPath).listFiles();
                        if (filesBack != null) {
                            for (File f : filesBack) {
                                wasDeleted &= f.delete();
                            }
                        }
                        isDeleted = true;
                    }
                    res &= instance.copyAssetFile(assetManager, assetPath + "/" + file, toPath + "/" + file);
                } else {
                    res = (res) & copyAssetFolder(assetManager, assetPath + "/" + file, toPath + "/" + file, emptyTarget);
                }
            }
            if (!res || !wasDeleted) {
                return false;
            }
            return true;
        } catch (Exception e) {
            VwcLogger.error(TAG, "Error in copying Asset Folder", e);
            return false;
        }
    }

    /**
     * Returns true only once the asset was opened, fully written and flushed; any exception is
     * logged and yields false. The input is closed through closeFinally and the output in the
     * finally block, on both success and failure.
     */
    private final boolean copyAssetFile(AssetManager assetManager, String name, String outPath) {
        boolean ret = false;
        FileOutputStream out = null;
        try {
            InputStream in = assetManager.open(name);
            try {
                // createNewFile returns false when the file already exists; the result is ignored
                // because FileOutputStream then overwrites the existing content.
                new File(outPath).createNewFile();
                out = new FileOutputStream(outPath);
                pipe(in, out);
                out.flush();
                ret = true;
            } catch (Throwable th) {
                CloseableKt.closeFinally(in, th);
                throw th;
            }
            CloseableKt.closeFinally(in, null);
        } catch (Exception e) {
            VwcLogger.error(TAG, "Error in copying Asset File", e);
        } finally {
            IoUtils.closeQuietly(out);
        }
        return ret;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, that is left to
     * the caller.
     */
    private final void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            int read2 = read;
            if (read != -1) {
                out.write(buffer, 0, read2);
            } else {
                return;
            }
        }
    }

    /**
     * closeFinally keeps the original exception when closing also fails; a source or target that
     * cannot be opened ends in the IOException branch and returns false.
     */
    public final boolean copyFile(File sourceFile, File outFile) {
        try {
            FileInputStream input = new FileInputStream(sourceFile);
            boolean copied;
            try {
                FileOutputStream output = new FileOutputStream(outFile);
                try {
                    copied = copyStream(input, output);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(output, th);
                    throw th;
                }
                CloseableKt.closeFinally(output, null);
            } catch (Throwable th) {
                CloseableKt.closeFinally(input, th);
                throw th;
            }
            CloseableKt.closeFinally(input, null);
            return copied;
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
            return false;
        }
    }

    /**
     * Reads 1 KB at a time until read returns 0 or -1, then closes both streams itself, so callers
     * must not reuse them. On any exception it returns false and does not close them.
     */
    public static final boolean copyStream(InputStream in, OutputStream out) {
        boolean z = false;
        try {
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                if (len <= 0) {
                    break;
                }
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            z = true;
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }
        return z;
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string when the file does not exist; on
     * a read error the text read up to that point is returned.
     */
    public final String readText(String filePath) {
        StringBuilder result = new StringBuilder();
        File it = new File(filePath);
        if (it.exists()) {
            FileInputStream stream = null;
            try {
                // len starts at 1 so the loop body runs at least once.
                int len = 1;
                stream = new FileInputStream(it);
                Reader reader = new InputStreamReader(stream, Charsets.UTF_8);
                char[] data = new char[2048];
                while (len > 0) {
                    len = reader.read(data);
                    if (len > 0) {
                        result.append(data, 0, len);
                    }
                }
            } catch (Exception e2) {
                VwcLogger.debug(TAG, e2.toString());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e3) {
                    }
                }
            }
        }
        return result.toString();
    }
}

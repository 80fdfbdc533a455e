package app.core;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to copy files and folders from assets-level
 * to storage (internal or external)
 */
public class AssetCopier {

    private static final String TAG = "CncMO7JWf1";

    private AssetCopier() {
    }

    /**
     * Copy from stream to stream.
     *
     * @param input  inputstream to copy from
     * @param output outputstream to copy to
     * @throws IOException in case reading or writing fails
     */
    private static void transfer(InputStream input, OutputStream output) throws IOException {
        // The buffer size only sets the chunk length; any stream length is copied in 1024-byte
        // pieces, e.g. 2500 bytes as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int read;

        // Only -1 ends the loop. Neither stream is closed here, so callers keep ownership of both.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Provide asset manager and system paths to copy asset into
     *
     * @param asset      asset manager
     * @param from       from file
     * @param systemPath system-level path
     * @return true if succeeded
     */
    private static boolean copyAsset(final AssetManager asset, final String from, final String systemPath) {
        OutputStream output = null;
        boolean copied = false;

        // The asset stream is closed by try-with-resources. The output is opened later inside the
        // block, so the finally below closes it.
        try (InputStream input = asset.open(from)) {

            final File toFile = new File(systemPath);
            // Create target file for writing
            toFile.createNewFile();

            // Creates file output stream
            output = new FileOutputStream(systemPath);
            transfer(input, output);
            output.flush();

            // This is set only after the whole copy and flush succeed. Any exception, including a
            // missing asset, is logged and gives false.
            copied = true;
        } catch (Exception e) {
            AppLog.warnWithException(TAG, "Error in copying Asset File", e);
        } finally {
            IoUtils.closeQuietly(output);
        }
        return copied;
    }

    /**
     * Provide assets folder path and target path to move to
     *
     * @param asset             asset manager
     * @param from              asset string
     * @param to                final folder in system path
     * @param eraseExistingData boolean to define if we should erase any old file in this folder
     * @return true if succeeded
     */
    public static boolean copyAssetFolder(final AssetManager asset, final String from, final String to, boolean eraseExistingData) {
        boolean res = true;

        try {
            String[] content = asset.list(from);
            // The result of mkdirs is not checked. A missing parent or an existing folder is only
            // noticed when the copies run.
            new File(to).mkdirs();
            boolean isCleaned = false;
            for (String fileName : content) {
                // Whether an entry has a dot is the only test. A dotless asset file is treated as
                // a folder and recursed into.
                if (fileName.contains(".")) { // If the file has extension we copy the asset
                    //'Clean' the destination folder before copying into it
                    if (eraseExistingData && !isCleaned) {
                        for (File existFile : new File(to).listFiles()) {
                            // &= keeps going after a failed delete. Any failure makes the final
                            // result false, e.g. a non-empty subdirectory, which File.delete does
                            // not remove.
                            res &= existFile.delete();
                        }
                        isCleaned = true;
                    }
                    res &= copyAsset(asset, from + "/" + fileName, to + "/" + fileName);
                } else {// if it does not has extension, it is a folder, we copy it
                    res &= copyAssetFolder(asset, from + "/" + fileName, to + "/" + fileName, eraseExistingData);
                }
            }
            return res;
        } catch (Exception e) {
            AppLog.warnWithException(TAG, "Error in copying Asset Folder", e);
            return false;
        }
    }

    /**
     * Helper method to copy a file from one location to another
     * @param sourceFile - In this file the data will be read before writing it to targetFile
     * @param targetFile - data will be written here after reading it from sourceFile
     * @return - true if copying data was successful, false otherwise
     */
    public static boolean copyFile(File sourceFile, File targetFile){
        try (FileInputStream inputStream = new FileInputStream(sourceFile);
             FileOutputStream  outputStream = new FileOutputStream(targetFile)
        ) {
            return copyStream(inputStream,outputStream);
        } catch (IOException e) {
            AppLog.logException(e);
            return false;
        }
    }
    /**
     * Helper method to copy data from one stream to another, closing both streams afterwards
     * @param inputStream - data will be read from this stream before writing to outputStream
     * @param outputStream - data will be written here after reading from inputStream
     * @return - true if copying was successful, false otherwise
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buf = new byte[1024];
            int len;
            // This loop also stops on a read of 0, unlike transfer, which waits for -1.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            // Both streams are closed here only when the loop finishes without an exception.
            inputStream.close();
            outputStream.close();
        } catch (Exception exception) {
            AppLog.logException(exception);
            return false;
        }
        return true;
    }

}

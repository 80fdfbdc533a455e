/*
 * Builds and manages image files under an images folder in the app's private files directory, with
 * optional album subfolders. getImageFile is the central path builder. It picks the album or root
 * folder, creates the folder if it is missing, and supplies a timestamped name when none is given.
 * The create and intent helpers all go through it. getImageFromIntent turns a picked content Uri
 * into a local copy, taking the media store's file path when there is one and otherwise streaming
 * the content.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import de.daldazo.avacar.AvaCarApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ImageFileUtils {
    public static File createDefaultImageFile() {
        return getImageFile(null, null);
    }

    /**
     * A null album gives the root images folder, which is what getAppImageDir returns. For
     * example, the album "trips" yields <filesDir>/images/trips.
     */
    public static File getAlbumDir(String str) {
        File directoryName =
                new File(AvaCarApp.getInstance().getFilesDir().getPath() +
                        "/images/" + (str == null ? "" : str));
        if (!directoryName.exists()) {
            directoryName.mkdirs();
        }
        return directoryName;
    }

    /**
     * Only builds a path inside the shared Pictures directory; unlike getAlbumDir it does not
     * create the folder.
     */
    public static File getPublicAlbumDir(String strName) {
        File picDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(picDir.getAbsolutePath(), strName);
    }

    public static File getImageFile(String albumName, String fileName) {

        File albumDir;
        if (AccessibilityHelper.hasText(albumName)) {
            albumDir = ImageFileUtils.getAlbumDir(albumName);
        } else {
            albumDir = ImageFileUtils.getAppImageDir();
        }

        // Returns null when the folder cannot be created, so every caller can receive a null File.
        if (!albumDir.exists()) {
            if (!albumDir.mkdirs()) {
                VwcLogger.debug("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // A null or empty name is replaced by an IMG_ timestamp name. A given name is used as is,
        // so it can point at a file that already exists.
        if (AccessibilityHelper.isEmptyText(fileName)) {
            fileName = generateImageFileName();
        }

        return new File(albumDir, fileName);
    }

    public static File getPathFromUri(Context context, Uri contentUri) {
        // Asks the content resolver for the DATA column, which holds a file path for media store
        // items. A null cursor, no row or a missing column each make the method return null.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        try {
            int column = cursor.getColumnIndex(proj[0]);
            // getColumnIndex returns -1 when the provider has no such column, and this check turns
            // that case into a null path.
            if (cursor.moveToFirst() && column >= 0) {
                path = cursor.getString(column);
            }
        } finally {
            cursor.close();
        }
        if (path != null) {
            return new File(path);
        } else {
            return null;
        }

    }

    /**
     * @param data      the intent, should contain a uri
     * @param albumName use this for placing the image into the correct folder
     * @return the image
     */
    public static File getImageFromIntent(Context context, Intent data, String albumName) {
        File outFile = null;
        if (data == null) {
            return null;
        }

        final Uri uri = data.getData();
        if (uri == null) {
            return null;
        }

        File path = getPathFromUri(context, uri);
        // A readable local file is copied under a fresh IMG_ name. Otherwise the Uri's content is
        // streamed into a new UUID-named file.
        if (path != null && path.exists()) {
            outFile = ImageFileUtils.getImageFile(albumName, ImageFileUtils.generateImageFileName());
            FileUtils.instance.copyFile(path, outFile);

        } else {
            // try-with-resources closes the input stream even when opening or copying throws.
            try (InputStream imageStream = context.getContentResolver().openInputStream(uri)) {
                path = ImageFileUtils.createImageFile(albumName, true);
                FileOutputStream os = new FileOutputStream(path);
                FileUtils.copyStream(imageStream, os);

            } catch (IOException e) {
                VwcLogger.logThrowable(e);
                path = null;
            }
            // null is returned after an IOException.
            outFile = path;
        }

        return outFile;
    }

    public static String generateImageFileName() {
        String imageFileName =
                        "IMG_"+
                                DateUtils.formatImageTime(System.currentTimeMillis()) +
                                ".jpg";
        return imageFileName;
    }

    public static File getAppImageDir() {
        return ImageFileUtils.getAlbumDir(null);
    }

    public static boolean deleteImageFile(File file) {
        // Deletion is limited to files whose parent path starts with the app image folder. A file
        // under <filesDir>/images/trips passes, while one in the shared Pictures directory returns
        // false without being touched.
        if (file.exists() && file.isFile() &&
                file.getParentFile().getPath().startsWith(getAppImageDir().getPath())) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static File createImageFile(String albumName, boolean publicAlbum) {
        // A random UUID name keeps each new file from matching an existing file in the album.
        String imageFileName = UUID.randomUUID().toString() + ".jpg";
        return getImageFile(albumName, imageFileName);
    }

    public static File createTempJpegFile() throws IOException {
        // createTempFile inserts random characters between the prefix and the suffix and creates
        // the empty file on disk. Two calls within the same second therefore still get distinct
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = ImageFileUtils.getAppImageDir();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


}

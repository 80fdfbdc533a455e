/*
 * Manages image files kept in an "images" folder under the app's internal files directory, with
 * optional subfolders. The directory helpers create folders on demand. File names come from a
 * timestamp, a random UUID or a given name. saveIntentImage copies an image that arrives in an
 * Intent into this store: it first tries the file path resolved from the content provider and
 * otherwise streams the content URI. Separate helpers decode image files and centre-crop bitmaps
 * to a square.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import de.daldazo.avacar.AvaCarApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class CameraFileStore
{
    /**
     * Same as getImageDir with no subfolder: the images root, created if missing.
     */
    public static File getPicturesDirectory()
    {
        return getImageDir(null);
    }

    /**
     * Points into the shared external Pictures directory, unlike the other helpers, and creates
     * nothing.
     */
    public static File getPublicPicturesFile(String fileName)
    {
        final File picDirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File dir = new File(picDirs.getAbsolutePath(), fileName);
        return dir;
    }

    public static boolean deleteImage(File image)
    {
        // Only regular files whose parent path starts with the images root path are deleted, so
        // for example files/images/cars/x.jpg passes and a file elsewhere returns false.
        if (image.exists() && image.isFile() &&
                image.getParentFile().getPath().startsWith(getPicturesDirectory().getPath()))
        {
            return image.delete();
        }
        return false;
    }

    public static File createNewImageFile()
    {
        return getImageFile(null, null);
    }

    public static File createTempJpegFile() throws IOException
    {
        // The timestamp is only a prefix, because createTempFile adds its own unique part, so two
        // calls in the same second still get distinct files.
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final String prefix = "JPEG_" + timeStamp;
        return File.createTempFile(prefix, ".jpg", getPicturesDirectory());
    }

    public static Bitmap cropToSquare(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        final int edgeLength;
        int x = 0, y = 0;
        // Crops the centre along the longer side, so 400x300 gives edge 300 and x = (400-300)/2 =
        // 50.
        if (width > height)
        {
            edgeLength = height;
            x = (width - height) / 2;
        }
        else if (width < height)
        {
            edgeLength = width;
            y = (height - width) / 2;
        }
        else
        {
            // A square input is returned as the same object, not a copy.
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, edgeLength, edgeLength, null, true);
    }

    public static Bitmap decodeBitmap(File file)
    {
        // Reads the whole file into memory, and decodeByteArray returns null when the bytes are
        // not a decodable image.
        byte[] imagedata = BadgeRenderer.readBytes(file);
        return BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
    }

    /**
     * <ul>
     *      <li>Get path of image (can be null)</li>
     *      <li>Get name of image (can be null)</li>
     *      <li>Get uri of image</li>
     *      <li>Get inputstream from uri</li>
     *      <li>Create a file in app-folder</li>
     *      <li>Copy inputstream to new file</li>
     * </ul>
     *
     * @param context         current {@link Context}.
     * @param data            incoming {@link Intent}.
     * @param consumerGroupId name of a subfolder.
     * @return new {@link File}.
     */
    public static File saveIntentImage(Context context, Intent data, String consumerGroupId)
    {
        if (data == null)
        {
            return null;
        }

        Uri imageUri = data.getData();
        if (imageUri != null)
        {
            File oldFile = CameraFileStore.resolveFilePath(context, imageUri);
            if (oldFile != null && oldFile.exists())
            {
                // Keeps the source file name, so picking two files with the same name targets the
                // same destination path.
                File newFile = CameraFileStore.getImageFile(consumerGroupId, oldFile.getName());
                AssetCopier.copyFile(oldFile, newFile);
                return newFile;
            }
            else
            {
                File takenFile = oldFile;
                // When no readable path exists, the content is streamed into a new UUID-named
                // file, and on IOException the file held in takenFile is deleted and null
                // returned.
                try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri))
                {
                    takenFile = CameraFileStore.newImageFile(consumerGroupId, true);
                    AssetCopier.copyStream(inputStream, new FileOutputStream(takenFile));
                    return takenFile;
                }
                catch (IOException e)
                {
                    AppLog.logException(e);
                    if (takenFile != null)
                    {
                        takenFile.delete();
                    }
                }
                return null;
            }
        }
        return null;
    }

    public static File resolveFilePath(Context context, Uri uri)
    {
        String[] filePathColumn = {"_data"}; // The id of the column with the file path.
        Cursor cursor = context.getContentResolver()
                .query(uri, filePathColumn, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            // An empty result or a missing column yields null, and the finally block closes the
            // cursor on every path.
            if (!cursor.moveToFirst())
            {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0)
            {
                return null;
            }
            String filepath = cursor.getString(columnIndex);
            return filepath != null ? new File(filepath) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public static File getImageDir(String subDir)
    {
        // With a null subDir the path ends in "/images/", giving the images root.
        String storeDir = AvaCarApp.getInstance().getFilesDir().getPath() + "/images/" + ((subDir != null) ? subDir : "");
        File file = new File(storeDir);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file;
    }

    public static File getImageFile(String subDir, String filename)
    {
        File parent = TextHelper.hasText(subDir) ? getImageDir(subDir) : getPicturesDirectory();
        // Returns null when the folder is missing and cannot be created.
        if (!parent.exists() && !parent.mkdirs())
        {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        // A blank filename falls back to a timestamped name.
        String newFileName = TextHelper.isBlank(filename) ? generateImageName() : filename;
        return new File(parent, newFileName);
    }

    public static File newImageFile(String subDir, boolean appFileStore)
    {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        return getImageFile(subDir, fileName);
    }

    public static String generateImageName()
    {
        String formattedDate = DateUtils.formatFileTimestamp(System.currentTimeMillis());
        // Two calls that format to the same timestamp produce the same name.
        return "IMG_" + formattedDate + ".jpg";
    }
}

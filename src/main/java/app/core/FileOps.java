/*
 * Shrinks an image file in place and re-encodes it as JPEG. compressImageWithQuality reads only
 * the image bounds and caps the longer side at 1280 pixels unless the original size is kept. It
 * asks calculateInSampleSize how coarsely to decode, then draws the decoded bitmap scaled onto an
 * RGB_565 bitmap. It turns that by the EXIF orientation and writes it through a temporary file.
 * Failures are only logged, and the same File is returned either way.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileOps {
    private static final String TAG = "fThFq0zZAY";


    /**
     * Returns the decode subsampling factor, at least 1, from the bounds already in options.
     * Example: a 4000x3000 source with a 1280x960 request gives ratios of 3.125 each, rounded to
     * 3; 12,000,000 pixels divided by 9 is about 1,333,333, under the 2,457,600 limit, so the
     * result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        float height = (float) options.outHeight;
        float width = (float) options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // take the smaller of both ratios
            sampleSize = Math.round(height / reqHeight);
            int round = Math.round(width / reqWidth);
            if (sampleSize >= round) {
                sampleSize = round;
            }
        }
        // grow until the sampled pixel count fits into twice the requested area
        float maxPixels = reqWidth * reqHeight * 2.0f;
        float pixels = height * width;
        while ((pixels / ((float) (sampleSize * sampleSize))) > maxPixels) {
            sampleSize++;
        }
        return sampleSize;
    }

    public static File compressImage(File file, boolean keepOriginalSize) {
        // Uses a fixed JPEG quality of 80.
        return compressImageWithQuality(file, keepOriginalSize, 80);
    }

    public static File compressImageWithQuality(File file, boolean keepOriginalSize, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
        // null. That null stays in place if the real decode below fails.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int targetHeight = options.outHeight;
        int targetWidth = options.outWidth;
        float sourceWidth = targetWidth;
        float sourceHeight = targetHeight;
        float ratio = sourceWidth / sourceHeight;
        // limit the longer side to 1280 px unless the original size is kept
        if (!keepOriginalSize && (sourceHeight > 1280.0f || sourceWidth > 1280.0f)) {
            if (ratio < 1.0f) {
                // Example: a 3000 wide, 4000 high portrait has ratio 0.75, so the height becomes
                // 1280 and the width 1280 / 4000 * 3000 = 960.
                targetWidth = (int) (1280.0f / sourceHeight * sourceWidth);
                targetHeight = 1280;
            } else if (ratio > 1.0f) {
                targetHeight = (int) (1280.0f / sourceWidth * sourceHeight);
                targetWidth = 1280;
            } else {
                targetHeight = 1280;
                targetWidth = 1280;
            }
        }
        float width = targetWidth;
        float height = targetHeight;

        // options still holds the source bounds here, so the sample size compares the full image
        // with the target size.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            // An OutOfMemoryError here leaves decodedBitmap null, which skips drawing and writing
            // and leaves the file as it was.
            decodedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            VwcLogger.debug(TAG, "error decoding existing image : " + e.getMessage());
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            VwcLogger.debug(TAG, "error creating new blank image : " + e.getMessage());
            bitmap = null;
        }
        if (bitmap != null && decodedBitmap != null) {
            // After decoding, outWidth and outHeight give the subsampled size, so these factors
            // stretch the decoded bitmap to the target size around the centre.
            float scaleX = width / ((float) options.outWidth);
            float scaleY = height / ((float) options.outHeight);
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY, centerX, centerY);
            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(decodedBitmap, centerX - decodedBitmap.getWidth() / 2, centerY - decodedBitmap.getHeight() / 2, new Paint(2));
            decodedBitmap.recycle();
            try {
                // EXIF orientation values 6, 3 and 8 mean rotated by 90, 180 and 270 degrees. Any
                // other value, including the 0 default, keeps the identity matrix. If reading EXIF
                // fails, the unrotated bitmap is written.
                int attributeInt = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                if (attributeInt == 6) {
                    matrix.postRotate(90.0f);
                } else if (attributeInt == 3) {
                    matrix.postRotate(180.0f);
                } else if (attributeInt == 8) {
                    matrix.postRotate(270.0f);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                VwcLogger.debug(TAG, "error by handle in convert Exif-Data during imageCompression: " + e.getMessage());
            }
            try {
                // Writing to a sibling .tmp file and renaming it over the original keeps the
                // source image intact when encoding or renaming fails. In that case the temp file
                // is deleted.
                File tempFile = new File(file.getAbsolutePath() + ".tmp");
                OutputStream fileOutputStream = new FileOutputStream(tempFile);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.close();
                if (!compressed || !tempFile.renameTo(file)) {
                    tempFile.delete();
                    VwcLogger.debug(TAG, "error in imageCompression: compressed image could not be written");
                }
            } catch (FileNotFoundException e) {
                VwcLogger.debug(TAG, "error in imageCompression: OutFile not found -> " + e.getMessage());
            } catch (IOException e) {
                VwcLogger.debug(TAG, "error in imageCompression: " + e.getMessage());
            }
        }
        return file;
    }

}

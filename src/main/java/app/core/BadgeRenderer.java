package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * BitmapUtils under the name its badge and profile-image callers use, with the forms they call.
 */
public class BadgeRenderer extends BitmapUtils {

    public static String encodeBase64(byte[] data) {
        return encodeBytes(data);
    }

    /** Decodes an image kept as Base64 text; null when there is none. */
    public static Bitmap loadBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap render(Context context, String text, int drawableRes) {
        return createBadgeBitmap(context, text, drawableRes);
    }
}

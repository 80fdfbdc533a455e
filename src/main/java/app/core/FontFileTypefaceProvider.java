/*
 * Builds a Typeface from the best-matching font in a provider result. It opens the font's content
 * URI as a read-only descriptor and loads the font by file path when the descriptor resolves to a
 * readable regular file. Otherwise it streams the bytes through the descriptor using the base
 * class.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class FontFileTypefaceProvider extends TypefaceProviderBase {
    /**
     * Finds the descriptor's path by reading its /proc/self/fd link. Returns null when the target
     * is not a regular file (for example a pipe or socket) or when readlink or stat fails with an
     * errno.
     */
    private File getFileFromDescriptor(ParcelFileDescriptor pfd) {
        try {
            String path = Os.readlink("/proc/self/fd/" + pfd.getFd());
            if (OsConstants.S_ISREG(Os.stat(path).st_mode)) {
                return new File(path);
            }
        } catch (ErrnoException e) {
        }
        return null;
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        FontsContractCompat.FontInfo fontInfo = selectFontInfo(fonts, style);
        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources closes the descriptor on every path, and only after the typeface has
        // been created from it.
        try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            File file = getFileFromDescriptor(pfd);
            if (file == null || !file.canRead()) {
                // No readable file path: read the font through the descriptor instead
                try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                    return super.createFromInputStream(context, fis);
                }
            }
            return Typeface.createFromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}

package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.InputStream;

/**
 * Makes typefaces from downloaded fonts: picks the font that fits a style best and reads a font
 * from a stream through a temporary file.
 */
abstract class TypefaceProviderBase {
    public abstract Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style);

    /**
     * The font whose weight is nearest the style's (700 when bold, else 400); at equal distance
     * the one whose italic matches the style's.
     */
    protected FontsContractCompat.FontInfo selectFontInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;
        FontsContractCompat.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            int score = Math.abs(font.getWeight() - targetWeight) * 2 + (font.isItalic() == targetItalic ? 0 : 1);
            if (best == null || score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    protected Typeface createFromInputStream(Context context, InputStream inputStream) {
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }
}

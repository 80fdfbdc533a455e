/*
 * Builds platform Typeface objects from XML font entries, content URIs or a single resource. The
 * entry and URI paths share one pattern: each entry becomes a Font, the first starts a
 * FontFamily.Builder and later ones are added, and entries that throw IOException are skipped. The
 * family is then wrapped in a CustomFallbackBuilder with a style taken from the style bits. If no
 * entry loads, or any other exception occurs, the caller gets null.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class FontFamilyTypefaceLoader extends BaseTypefaceLoader {

    @Override
    protected Typeface loadFromStream(Context context, InputStream inputStream) {
        // The stream-based path is not supported by this loader; calling it always throws.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromProvider(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int style) {
        try {
            // Stays null until the first font loads, because FontFamily.Builder needs an initial
            // font; later fonts go through addFont.
            FontFamily.Builder builder = null;
            for (FontResourcesParserCompat.FontFileResourceEntry fileEntry : familyEntry.getEntries()) {
                try {
                    // Weight, slant (1 for italic, 0 upright), collection index and variation
                    // settings all come from the parsed entry.
                    Font font = new Font.Builder(resources, fileEntry.getResourceId()).setWeight(fileEntry.getWeight()).setSlant(fileEntry.isItalic() ? 1 : 0).setTtcIndex(fileEntry.getTtcIndex()).setFontVariationSettings(fileEntry.getVariationSettings()).build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            // There were no entries, or every one failed with IOException, so there is no family
            // to build.
            if (builder == null) {
                return null;
            }
            // Bit 1 of style selects bold and bit 2 italic; style 3 gives weight 700 with slant 1,
            // and style 0 gives weight 400 upright.
            int weight = (style & 1) != 0 ? 700 : 400;
            boolean italic = true;
            if ((style & 2) == 0) {
                italic = false;
            }
            return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(new FontStyle(weight, italic ? 1 : 0)).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    protected FontsContractCompat.FontInfo createFromFontInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        // Selecting from FontInfo arrays is not supported by this loader; it always throws.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromUris(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontsContractCompat.FontInfo fontInfo : fonts) {
                try {
                    // Opened read-only; the cancellation signal lets the caller abort the open.
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal);
                    if (descriptor == null) {
                        if (descriptor != null) {
                            descriptor.close();
                        }
                    } else {
                        try {
                            Font font = new Font.Builder(descriptor).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? 1 : 0).setTtcIndex(fontInfo.getTtcIndex()).build();
                            if (builder == null) {
                                builder = new FontFamily.Builder(font);
                            } else {
                                builder.addFont(font);
                            }
                        } catch (Throwable error) {
                            try {
                                descriptor.close();
                            } catch (Throwable suppressed) {
                                error.addSuppressed(suppressed);
                            }
                            throw error;
                        }
                        descriptor.close();
                    }
                } catch (IOException ignored) {
                }
            }
            if (builder == null) {
                return null;
            }
            int weight = (style & 1) != 0 ? 700 : 400;
            boolean italic = false;
            if ((style & 2) != 0) {
                italic = true;
            }
            return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(new FontStyle(weight, italic ? 1 : 0)).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int resId, String path, int style) {
        try {
            // Only the resource id is used; path and the style argument are ignored, and the style
            // is read from the font itself.
            Font font = new Font.Builder(resources, resId).build();
            return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(font).build()).setStyle(font.getStyle()).build();
        } catch (Exception ignored) {
            return null;
        }
    }
}

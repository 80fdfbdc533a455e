package app.core;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * TEST ONLY. Stands in for the platform's native PDF writer (Skia's PDF backend behind
 * android.graphics.pdf.PdfDocument), which Robolectric lacks: it has neither a shadow nor native code for
 * PdfDocument, so its natives return 0 and startPage throws "document is closed!".
 * <p>
 * The platform class runs as written; only its natives are implemented here. As the native page is a
 * recording canvas, a started page draws on a {@link PageCanvas} that records the text drawn on it (at the
 * position the translations and saves put it); finishing the page turns that text into a PDF content stream
 * of literal strings, and writeTo writes a minimal PDF 1.4 file (catalog, pages, one page object per finished
 * page, one font, xref, trailer). Graphics other than text are not written.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Long, Document> documents = new ConcurrentHashMap<>();

    @RealObject
    private PdfDocument realDocument;

    /** One native document: the content streams of its finished pages, and the page being drawn. */
    private static final class Document {
        final List<PageRecord> finished = new ArrayList<>();
        PageRecord current;
    }

    private static final class PageRecord {
        final int width;
        final int height;
        final StringBuilder content = new StringBuilder();
        PageCanvas canvas;

        PageRecord(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** A text at canvas point (x, y) as the PDF writes it: origin bottom left, y upwards. */
        void text(String text, float x, float y, Paint paint) {
            content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf 1 0 0 1 %.2f %.2f Tm (%s) Tj ET\n",
                    paint.getTextSize(), x, height - y, escape(text)));
        }
    }

    @Implementation
    protected long nativeCreateDocument() {
        long id = ids.incrementAndGet();
        documents.put(id, new Document());
        return id;
    }

    @Implementation
    protected static long nativeStartPage(long nativeDocument, int pageWidth, int pageHeight,
                                          int contentLeft, int contentTop, int contentRight, int contentBottom) {
        Document document = documents.get(nativeDocument);
        document.current = new PageRecord(pageWidth, pageHeight);
        document.current.canvas = new PageCanvas(document.current, contentLeft, contentTop, contentRight, contentBottom);
        return ids.incrementAndGet();
    }

    /** The platform's startPage (its checks and nativeStartPage); the page then draws on the native page's canvas. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, realDocument).startPage(pageInfo);
        Document document = documents.get(ReflectionHelpers.<Long>getField(realDocument, "mNativeDocument"));
        ReflectionHelpers.setField(page, "mCanvas", document.current.canvas);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long nativeDocument) {
        Document document = documents.get(nativeDocument);
        document.finished.add(document.current);
        document.current = null;
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        byte[] pdf = write(documents.get(nativeDocument).finished);
        for (int offset = 0; offset < pdf.length; offset += chunk.length) {
            int length = Math.min(chunk.length, pdf.length - offset);
            System.arraycopy(pdf, offset, chunk, 0, length);
            out.write(chunk, 0, length);
        }
    }

    @Implementation
    protected void nativeClose(long nativeDocument) {
        documents.remove(nativeDocument);
    }

    /** Objects: 1 catalog, 2 page tree, 3 font, then per page its page object and its content stream. */
    private static byte[] write(List<PageRecord> pages) {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        put(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            PageRecord page = pages.get(i);
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] stream = page.content.toString().getBytes(WIN_ANSI);
            offsets.add(pdf.size());
            put(pdf, offsets.size() + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
            pdf.write(stream, 0, stream.length);
            put(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        put(pdf, table.toString());
        return pdf.toByteArray();
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        put(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void put(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdf.write(bytes, 0, bytes.length);
    }

    /** A PDF literal string: backslash and parentheses escaped, line breaks as \n. */
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                .replace("\r", "\\r").replace("\n", "\\n");
    }

    /** The native page's canvas: it keeps the translation of its save stack and records the text drawn. */
    private static final class PageCanvas extends Canvas {
        private final PageRecord page;
        private final Rect content;
        private final List<float[]> saved = new ArrayList<>();
        private float dx;
        private float dy;

        PageCanvas(PageRecord page, int left, int top, int right, int bottom) {
            this.page = page;
            this.content = new Rect(left, top, right, bottom);
        }

        @Override
        public int save() {
            saved.add(new float[] {dx, dy});
            return saved.size();
        }

        @Override
        public int save(int saveFlags) {
            return save();
        }

        @Override
        public void restore() {
            if (saved.isEmpty()) {
                throw new IllegalStateException("Underflow in restore - more restores than saves");
            }
            float[] last = saved.remove(saved.size() - 1);
            dx = last[0];
            dy = last[1];
        }

        @Override
        public int getSaveCount() {
            return saved.size() + 1;
        }

        @Override
        public void restoreToCount(int saveCount) {
            while (saved.size() + 1 > saveCount) {
                restore();
            }
        }

        @Override
        public void translate(float x, float y) {
            dx += x;
            dy += y;
        }

        @Override
        public boolean getClipBounds(Rect bounds) {
            bounds.set(content);
            bounds.offset(Math.round(-dx), Math.round(-dy));
            return !bounds.isEmpty();
        }

        @Override
        public int getWidth() {
            return page.width;
        }

        @Override
        public int getHeight() {
            return page.height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            page.text(text, dx + x, dy + y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            page.text(text.substring(start, end), dx + x, dy + y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            page.text(text.subSequence(start, end).toString(), dx + x, dy + y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            page.text(new String(text, index, count), dx + x, dy + y, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            page.text(text.subSequence(start, end).toString(), dx + x, dy + y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            page.text(new String(text, index, count), dx + x, dy + y, paint);
        }
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo);
    }
}

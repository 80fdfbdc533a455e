/*
 * Renders a list of trips as a landscape PDF table and returns a share intent for the saved file.
 * createIntent copies the trips, gets column titles, widths, alignments and grouped row blocks
 * from a TripTableBuilder, and then draws the title area, column headers, a date header row for
 * each new day, and the row blocks, breaking pages where needed. The nested TableLayout and
 * TextCell classes measure a multi-line row block before it is drawn. They read the outer columns,
 * columnAlignments, paints and bitmaps, so initPaints and drawColumnHeaders must run before any
 * block is laid out.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import androidx.core.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.trips.ManageTripsActivity;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TripPdfExporter implements TripIntentFactory{

    private static final String logTag = "EMLoo3xPSp";
    /**
     * Rebuilt by every drawColumnHeaders call and read by TableLayout and TextCell for column
     * widths, so it only holds valid x positions after headers have been drawn on the current
     * page.
     */
    private LinkedList<Column> columns = new LinkedList<>();
    private Paint headerBackgroundPaint;
    private Paint rowBackgroundPaint;
    private Paint borderPaint;

    private TextPaint bodyPaint;
    private TextPaint remarkPaint;
    private Paint tableTextPaint;
    private Paint headerPaint;

    private Paint titlePaint;
    private Paint subtitlePaint;

    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Bitmap streetBitmap;

    /**
     * One entry per column, taken from the table builder; used both for cell text layout and for
     * placing header titles.
     */
    private Layout.Alignment[] columnAlignments;
    private ManageTripsActivity.TripExportType activity;

    // A4 format in landscape orientation in points
    private static final int[] PAGE_SIZE = {842, 595};
    /**
     * Copy of the list passed to createIntent, kept so getTrips can return it after export.
     */
    private List<Trip> trips;

    public TripPdfExporter(ManageTripsActivity.TripExportType exportType) {
        this.activity = exportType;
    }

    /**
     * Width comes from the builder's width map; x is the absolute left edge on the page, set in
     * drawColumnHeaders and starting at the 26pt margin.
     */
    private class Column {
        float width;
        float x;
        String title;
    }

    private class TableException extends Exception {
        private final String message;

        public TableException(String message) {
           this.message = message;
        }

        @Override
        public String getMessage() {
            return this.message;
        }

    }

    /**
     * One cell of a row block; maxWidth is the full column width, and height includes 3pt of
     * padding above and below the text.
     */
    private class TextCell {
        float maxWidth;
        float height;
        StaticLayout layout;
        float x;
        String text = "";
        int columnIndex;

        /**
         * Text wider than the column has its ", " separators replaced by line breaks, so comma
         * lists stack vertically. The layout width takes off 5pt padding on each side, so a 100pt
         * column lays text out in 90pt, and the stored height is the layout height plus 6.
         */
        void setText(String text, TextPaint paint) {
            this.text = text;
            String content = paint.measureText(this.text) > maxWidth ? text.replace(", ", System.getProperty("line.separator")) : text;
            this.layout = new StaticLayout(content, paint, Math.round(maxWidth - 2 * 5), columnAlignments[columnIndex], 1f, 1f, false);
            this.height = layout.getHeight() + 2 * 3;
        }
    }

    /**
     * Holds one logical table row that may span several physical lines: cells[line][col], with a
     * height per line and their sum in height.
     */
    private class TableLayout {
        float[] rowHeights;
        TextCell[][] cells;
        float height;
        int rowCount;

        /**
         * Draws each line at the left margin, moving right by each column's width after its cell.
         * Even logicalLine values get the shaded background, so shading alternates within a day
         * group. The top and bottom borders run from x=26 to x=816 (842-26). Returns the y just
         * below the block.
         */
        float drawRows(Canvas canvas, float y, int logicalLine) {
            float currentY = y;
            for (int tableLine = 0; tableLine < cells.length; ++tableLine) {
                canvas.save();
                canvas.translate(addMargin(0), currentY);
                for (int col = 0; col < cells[tableLine].length; ++col) {
                    drawCell(canvas, cells[tableLine][col], tableLine, col, logicalLine % 2 == 0);
                    canvas.translate(columns.get(col).width, 0);
                }
                canvas.restore();
                currentY += rowHeights[tableLine];
            }
            canvas.drawLine(addMargin(0), y, PAGE_SIZE[0] - 26f, y, borderPaint);
            canvas.drawLine(addMargin(0), currentY, PAGE_SIZE[0] - 26f, currentY, borderPaint);
            return currentY;
        }

        private void drawCell(Canvas canvas, TextCell cell, int line, int column, boolean isInBackground) {
            if (isInBackground && line == 0) {
                canvas.drawRect(0, 0, columns.get(column).width, height, rowBackgroundPaint);
            }
            canvas.drawLine(0, 0, 0, rowHeights[line], borderPaint);
            canvas.drawLine(columns.get(column).width, 0, columns.get(column).width, rowHeights[line], borderPaint);
            // Inner padding of 5pt horizontally and 3pt vertically; undone by the matching
            // translate at the end so the caller's column stepping stays correct.
            canvas.translate(5f, 3f);
            float verticalAlignmentOffset = (rowHeights[line] - cell.height) / 2;
            if (column != 1) {
                boolean hasNoOtherContent = false;
                float headerShiftY = 0;
                if (line == 0) {
                    hasNoOtherContent = true;
                }
                // A first-line cell whose column is blank on every lower line is centred over the
                // whole block height instead of its own line.
                if (line == 0) {
                    for (int i = 1; i < cells.length && hasNoOtherContent; ++i) {
                        hasNoOtherContent = TextHelper.isBlank(cells[i][column].text);
                    }
                    if (hasNoOtherContent) {
                        // Half the block height without padding. For example, a 40pt block gives
                        // 17. With an ascent of -9, one-line text shifts down by 17 - 4.5 = 12.5.
                        float headerHeight = (height - 2 * 3f) / 2;
                        // Wrapped text is shifted up by a full line height (|ascent| + descent),
                        // so its two lines straddle the middle.
                        if (bodyPaint.measureText(cell.text) > cell.maxWidth) { // text wraps onto two lines
                            Paint.FontMetrics distance = bodyPaint.getFontMetrics();
                            headerShiftY = headerHeight - (Math.abs(distance.ascent) + distance.descent);
                        } else { // text fits on one line
                            headerShiftY = headerHeight + bodyPaint.getFontMetrics().ascent / 2;
                        }
                        canvas.translate(0, headerShiftY);
                    }
                }
                // Other cells are centred inside their own line by half the gap between the line
                // height and the cell height.
                if (!hasNoOtherContent) {
                    canvas.translate(0, verticalAlignmentOffset);
                    cell.layout.draw(canvas);
                    canvas.translate(0, -1 * verticalAlignmentOffset);
                } else {
                    cell.layout.draw(canvas);
                }
                if(hasNoOtherContent) {
                    canvas.translate(0, -1 * headerShiftY);
                }
            }
            else {
                Bitmap icon;

                RectF rect;
                if (line == 0) {
                    // The target box fills the column minus the 10pt horizontal padding, with the
                    // cell's own height minus 6pt of padding. centerBitmapRect then narrows it to
                    // the bitmap's aspect ratio.
                    RectF normalSize = new RectF(0, verticalAlignmentOffset, columns.get(column).width - 10f, verticalAlignmentOffset + cell.height - 6f);
                    rect = centerBitmapRect(startBitmap, normalSize);
                    icon = startBitmap;

                } else {
                    RectF normalSize = new RectF(0, verticalAlignmentOffset, columns.get(column).width - 10f, verticalAlignmentOffset + cell.height - 6f);
                    rect = centerBitmapRect(endBitmap, normalSize);
                    icon = endBitmap;
                }
                canvas.drawBitmap(icon, null , rect, null);
            }

            canvas.translate(-5f, -3f);
        }

        /**
         * Sets up one empty cell per line and column, copying each column's width and x. It must
         * run after drawColumnHeaders has filled columns.
         */
        void initCells(List<Column> columns, int entries) {
            rowCount = entries;
            rowHeights = new float[entries];
            cells = new TextCell[entries][columns.size()];
            for (int i = 0; i < entries; i++) {
                for (int j = 0; j < columns.size(); j++) {
                    TextCell cell = new TextCell();
                    cell.maxWidth = columns.get(j).width;
                    cell.x = columns.get(j).x;
                    cells[i][j] = cell;
                }
            }
        }

        /**
         * Checks that the content matrix has the same shape as the cells, lays out every cell, and
         * sets each line height to its tallest cell. Cells in a column that is blank on every line
         * after the first do not count toward any line height. Such columns are centred over the
         * whole block by drawCell.
         */
        void fillRow(String[][] c) throws TableException {

            if (c == null) {
                throw new IllegalArgumentException("Content cannot be null");
            }

            // Logs the shape comparison for every block at error level before it is checked.
            AppLog.error(logTag, "fillRow: " + c.length + " vs " + cells.length);
            if (c.length != cells.length) {
                throw new TableException("content lines are not equal to cell lines");
            }

            for (int i = 0; i < c.length; i++) {
                if (c[i].length != cells[i].length) {
                    throw new TableException("number of rowCellMatrix is not equal to number of content entries");
                }
            }

            for (int line = 0; line < c.length; line++) {

                float maxHeightBottomIsEmpty = 0f;
                for (int col = 0; col < c[line].length; col++) {

                    String value = c[line][col];
                    // Null content is treated as an empty cell.
                    value = value == null ? "" : value;

                    // cells with nothing below them in their column don't define the line height
                    boolean hasNoOtherContent = true;
                    for (int k = 1; k < c.length && hasNoOtherContent; ++k) {
                        hasNoOtherContent = TextHelper.isBlank(c[k][col]);
                    }

                    cells[line][col].columnIndex = col;
                    TextCell cell;
                    TextPaint paint;
                    // A value wrapped in the remark marker on both ends has every marker
                    // occurrence removed and is drawn with the smaller 8pt remark paint instead of
                    // the 10pt body paint.
                    if(value.startsWith("<!-remark_is_manually-!>")
                            && value.endsWith("<!-remark_is_manually-!>")) {
                        cell = cells[line][col];
                        value = value.replace("<!-remark_is_manually-!>", "");
                        paint = remarkPaint;
                    }
                    else {
                        cell = cells[line][col];
                        paint = bodyPaint;
                    }
                    cell.setText(value, paint);

                    if (cells[line][col].height > (maxHeightBottomIsEmpty) && !hasNoOtherContent) {
                        maxHeightBottomIsEmpty = cells[line][col].height;
                    }
                }
                rowHeights[line] = maxHeightBottomIsEmpty;
            }
            // Adds to height, which is only correct once per TableLayout; createIntent builds a
            // new layout for every block.
            for(float i : rowHeights) {
                height += i;
            }
        }
    }

    /**
     * Bottom limit for table content: 595 - 52 = 543pt, which leaves room for the footer line.
     */
    private final static float CONTENT_BOTTOM = PAGE_SIZE[1] - 52f;

    private static final String FILE_AUDI_PREFIX = "AudiConnectTrips_";
    private static final String FILE_VW_PREFIX = "VWConnectTrips_";

    /**
     * Changes rect in place to match the bitmap's aspect ratio at the rect's height, trimming both
     * sides equally. For example, a 100x20 box with a 40x20 bitmap gives a scale of 1, a needed
     * width of 40, and 30pt removed on each side.
     */
    private RectF centerBitmapRect(Bitmap bitmap, RectF rect) {

        float scaleFactor = rect.height() / bitmap.getHeight();
        float requiredWidth = scaleFactor * bitmap.getWidth();

        float diff = (rect.width() - requiredWidth);
        float halfDiff = diff / 2f;
        rect.set(rect.left + halfDiff, rect.top, rect.right - halfDiff, rect.bottom);
        return rect;
    }

    /**
     * Same scaling as centerBitmapRect, but the whole width difference comes off the right edge,
     * so the image stays anchored to the left.
     */
    private RectF addMargin(Bitmap bitmap, RectF rect) {
        float scaleFactor = rect.height() / bitmap.getHeight();
        float requiredWidth = scaleFactor * bitmap.getWidth();

        float diff = (rect.width() - requiredWidth);
        float halfDiff = diff;
        rect.set(rect.left, rect.top, rect.right - halfDiff, rect.bottom);
        return rect;
    }

    private void drawBeetle(Canvas canvas, Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdfexport_beetle);
        // The box runs from (26, 29) to (80, 68): the left margin up to where the title text
        // starts, and down to the subtitle baseline at 26 + 24 + 18.
        RectF dest = new RectF(addMargin(0), addMargin(3f), addMargin(54), addMargin(titlePaint.getTextSize() + subtitlePaint.getTextSize()));
        RectF addMargin = addMargin(bmp, dest);
        canvas.drawBitmap(bmp, null, addMargin, null);
    }

    private void drawTitle(Canvas canvas, Context context) {
        // Text is drawn at its baseline, so adding the negated ascent puts the top of the capitals
        // at the 26pt margin.
        float baselineShift = -titlePaint.ascent(); // distance from top to baseline
        canvas.drawText(context.getString(R.string.title_section_Fahrten).toUpperCase(), addMargin(54), addMargin(baselineShift), titlePaint);
    }

    private void drawLogo(Canvas canvas, Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdfexport_logo);
        RectF dest = new RectF(addMargin(750), addMargin(0), addMargin(0), addMargin(titlePaint.getTextSize() + subtitlePaint.getTextSize()));
        RectF addMargin = addMargin(bmp, dest);
        canvas.drawBitmap(bmp, null, addMargin, null);
    }

    /**
     * Builds a "name / plate / first date – last date" line; the plate part is left out when
     * blank. It reads the first and last trips, so the list must not be empty.
     */
    private void drawSubtitle(Canvas canvas, Vehicle profile, List<Trip> trips) {
        String carName = profile.getDisplayName();
        if(!TextHelper.isBlank(profile.getLicencePlate())) {
            carName += " / " + profile.getLicencePlate();
        }
        carName += " / " + DateUtils.formatDateCompactMillis(trips.get(0).getEndTime());
        canvas.drawText( carName + " – " + DateUtils.formatDateCompactMillis(trips.get(trips.size() - 1).getEndTime()), addMargin(54), addMargin(titlePaint.getTextSize() + subtitlePaint.getTextSize()), subtitlePaint);
    }

    /**
     * Picks one of two file name prefixes from an app-wide brand flag.
     */
    private String getFileNamePrefix() {
        return AvaCarApp.isAudi() ? FILE_AUDI_PREFIX : FILE_VW_PREFIX;
    }

    /**
     * Replaces columns with one entry per map key, in the map's key iteration order, and gives
     * each its x position from left to right starting at the 26pt margin. The band height comes
     * from the header paint's font metrics plus 3pt padding above and below; the return value is
     * the band's bottom, where table rows start.
     */
    private float drawColumnHeaders(Canvas canvas, Map<String, Integer> columnWidths, float y) {
        Set<String> columnTitles = columnWidths.keySet();
        columns = new LinkedList<>();
        for (String title : columnTitles) {
            Column col = new Column();
            col.title = title;
            col.width = columnWidths.get(title);
            columns.add(col);
        }
        float currentWidth = addMargin(0);
        float textTop = y - tableTextPaint.getFontMetrics().top + 3f;
        float bottom = textTop + tableTextPaint.getFontMetrics().bottom + 3f;
        canvas.drawRect(addMargin(0), y, PAGE_SIZE[0] - 26f, bottom ,headerBackgroundPaint);
        int colIndex = 0;
        for (Column column : columns) {
            column.x = currentWidth;
            float textOffset = column.x + 5f;
            // Titles of centred columns, and of columns 0 and 2 whatever their alignment, are
            // centred; right-aligned columns end 5pt before the right edge; all others start 5pt
            // in.
            if(columnAlignments[colIndex] == Layout.Alignment.ALIGN_CENTER || colIndex == 0 || colIndex == 2) {
                textOffset = column.x + column.width / 2f - tableTextPaint.measureText(column.title) / 2f;
            }
            else if(columnAlignments[colIndex] == Layout.Alignment.ALIGN_OPPOSITE) {
                textOffset = column.x + column.width - 5f - tableTextPaint.measureText(column.title);
            }
            canvas.drawText(column.title, textOffset, textTop, tableTextPaint);
            currentWidth += column.width;
            colIndex++;
        }
        return bottom;
    }

    /**
     * Draws a day separator band using the border paint. The street image goes in the first column
     * and the date text starts 5pt past that column's width. Returns the band bottom.
     */
    private float drawHeaderRow(Canvas canvas, float y, String value) {
        float textTop = y - headerPaint.getFontMetrics().top + 3f;
        float bottom = textTop + headerPaint.getFontMetrics().bottom + 3f;
        float textOffset = columns.get(0).width;
        canvas.drawRect(addMargin(0), y, PAGE_SIZE[0] - 26f, bottom, borderPaint);
        drawStreetImage(canvas, y, bottom);
        canvas.drawText(value, addMargin(textOffset + 5f), textTop, headerPaint);
        return bottom;
    }

    private void drawStreetImage(Canvas canvas, float top, float bottom) {
        // Fits the image between the first column's edges minus 5pt and 2pt inside the band
        // vertically, then centres it horizontally.
        RectF rect = new RectF( addMargin(5f), top + 2, addMargin(columns.get(0).width - 5f), bottom- 2);
        rect = centerBitmapRect(streetBitmap, rect);
        canvas.drawBitmap(streetBitmap, null, rect, null);
    }

    /**
     * Writes the page number, right-aligned to x=816, and today's date at the left margin, both
     * 3pt below the bottom margin line. It then finishes the page, so the page must not be drawn
     * on again, and returns the next page number.
     */
    private int drawFooter(PdfDocument document, PdfDocument.Page page, int pageNum) {
        String pageNumber = String.valueOf(pageNum);
        float width = bodyPaint.measureText(pageNumber);

        float textTop = PAGE_SIZE[1] - 26f + 3f - bodyPaint.getFontMetrics().top;
        page.getCanvas().drawText(pageNumber, PAGE_SIZE[0] - 26f - width, textTop, bodyPaint);

        String date = DateUtils.formatDateCompactMillis(System.currentTimeMillis());
        page.getCanvas().drawText(date, 26f, textTop , bodyPaint);

        document.finishPage(page);
        return ++pageNum;
    }

    private PdfDocument.PageInfo createPageInfo(int pageNum) {
        return new PdfDocument.PageInfo.Builder(PAGE_SIZE[0], PAGE_SIZE[1], pageNum).create();
    }

    /**
     * Writes into an export_pdf folder under the external cache. When mkdirs reports no new folder
     * but the folder exists, earlier exports in it are deleted first, so only the newest export
     * stays.
     */
    private File saveDocument(PdfDocument document, Context context) {
        File outDir = new File(context.getExternalCacheDir(), "export_pdf");
        boolean ignored = outDir.mkdirs();
        if (!ignored && outDir.exists()) {
            File[] files = outDir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        // The name is the brand prefix plus a timestamp, for example prefix + timestamp + ".pdf".
        File outFile = new File(outDir, getFileNamePrefix() + DateUtils.formatFileTimestamp(System.currentTimeMillis()) + ".pdf");

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(outFile);
            document.writeTo(stream);
            document.close();
            stream.close();
        } catch (IOException e) {
            AppLog.warnWithException(logTag, e.getMessage(), e);
            document.close();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    AppLog.warnWithException(logTag, closeError.getMessage(), closeError);
                }
            }
            return null;
        }
        return outFile;
    }


    /**
     * Creates every paint and the three table bitmaps. All draw methods and TableLayout depend on
     * these, so this must run before anything is drawn or laid out.
     */
    private void initPaints(Context context) {
        titlePaint = new Paint();
        titlePaint.setTextSize(24f);
        titlePaint.setTypeface(AvaCarApp.textBold);
        titlePaint.setColor(context.getResources().getColor(R.color.vwTextDarkGrey));

        subtitlePaint = new Paint();
        subtitlePaint.setTypeface(AvaCarApp.textBoldAlt);
        subtitlePaint.setTextSize(18f);
        subtitlePaint.setColor(context.getResources().getColor(R.color.vwMediumGrey));

        tableTextPaint = new Paint();
        tableTextPaint.setTypeface(AvaCarApp.textBoldAlt);
        tableTextPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwWhite));
        tableTextPaint.setTextSize(10f);

        headerBackgroundPaint = new Paint();
        headerBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        headerBackgroundPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));

        headerPaint = new Paint();
        headerPaint.setTypeface(AvaCarApp.textBoldAlt);
        headerPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));
        headerPaint.setTextSize(10f);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0.5f);
        borderPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwTableBorders));

        rowBackgroundPaint = new Paint();
        rowBackgroundPaint.setStyle(Paint.Style.FILL);
        rowBackgroundPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwTableBackground));

        bodyPaint = new TextPaint();
        bodyPaint.setTypeface(AvaCarApp.textRegular);
        bodyPaint.setTextSize(10f);
        bodyPaint.setColor(context.getResources().getColor(R.color.vwTextDarkGrey));

        remarkPaint = new TextPaint();
        remarkPaint.setTypeface(AvaCarApp.textRegular);
        remarkPaint.setTextSize(8f);
        remarkPaint.setColor(context.getResources().getColor(R.color.vwMenuText));

        startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdfexport_start);
        endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdfexport_end);
        streetBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdfexport_street);
    }

    /**
     * Returns null when the builder is disabled, when a row block has the wrong shape, or when
     * saving fails; otherwise returns a send intent for the PDF.
     */
    @Override
    public Intent createIntent(List<? extends Trip> tripList, Context context) {
        List<Trip> trips = new ArrayList<>(tripList);
        this.trips = trips;
        TripTableBuilder tripTableBuilder = new TripTableBuilder(trips, context);
        if (!tripTableBuilder.isEnabled()) {
            return null;
        }
        this.columnAlignments = tripTableBuilder.getAlignments();
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();


        // Each key is one row block of lines by columns, mapped to a timestamp used for day
        // grouping. Rows are drawn in the key set's iteration order.
        Map<String[][], Long> rowTimestamps = tripTableBuilder.getDurations();
        // Maps column titles to widths in points; column order follows its key iteration order.
        Map<String, Integer> columnDefinitions = tripTableBuilder.getResourceIds();
        List<String[][]> tableRows = new LinkedList<>(rowTimestamps.keySet());


        PdfDocument document = new PdfDocument();
        int pageNum = 1;
        PdfDocument.Page page = document.startPage(createPageInfo(pageNum));

        this.initPaints(context);
        this.drawBeetle(page.getCanvas(), context);
        this.drawLogo(page.getCanvas(), context);
        this.drawTitle(page.getCanvas(), context);
        this.drawSubtitle(page.getCanvas(), profile, trips);

        // Table starts 20pt below the subtitle baseline: 26 + 24 + 18 + 20 = 88.
        float startY = addMargin(0 + titlePaint.getTextSize() + subtitlePaint.getTextSize() + 20);
        float currentY = this.drawColumnHeaders(page.getCanvas(), columnDefinitions, startY);

        int logicalRowNumber = 0;
        for (int i = 0; i < tableRows.size(); i++) {
            String[][] strings = tableRows.get(i);
            boolean isVisualizeHeader = true;
            // A date header goes before the first block and before any block whose timestamp falls
            // on a different day from the previous block's.
            if(i > 0) {
                boolean isSameDay = DateUtils.isSameDayCompare(new Date(rowTimestamps.get(tableRows.get(i - 1)).longValue()), new Date(rowTimestamps.get(strings).longValue()));
                isVisualizeHeader = !isSameDay;
            }
            if (isVisualizeHeader) {
                // A new page is started before a date header when less than about 62pt remains
                // above the content bottom, that is when currentY is over 481, so a header is
                // never left alone at the foot of a page.
                if (currentY + 26f + headerPaint.getTextSize() + 26f > CONTENT_BOTTOM) {
                    pageNum = this.drawFooter(document, page, pageNum);
                    page = document.startPage(createPageInfo(pageNum));
                    currentY = this.drawColumnHeaders(page.getCanvas(), columnDefinitions, this.addMargin(0));
                }
                currentY = this.drawHeaderRow(page.getCanvas(), currentY, DateUtils.formatDateCompactMillis(rowTimestamps.get(strings).longValue()));
                // Resets shading so the first block under each date header is always shaded.
                logicalRowNumber = 0;
            }

            TableLayout tableLayout = new TableLayout();
            tableLayout.initCells(columns, strings.length);
            try {
                tableLayout.fillRow(strings);
            } catch (TableException e) {
                AppLog.warnWithException(logTag, e.getMessage(), e);
                return null;
            }
            // Blocks are never split; one that does not fit moves whole to a new page under fresh
            // column headers at y=26.
            if (tableLayout.height + currentY > CONTENT_BOTTOM) {
                pageNum = drawFooter(document, page, pageNum);
                page = document.startPage(createPageInfo(pageNum));
                currentY = this.drawColumnHeaders(page.getCanvas(), columnDefinitions, this.addMargin(0));
            }
            currentY = tableLayout.drawRows(page.getCanvas(), currentY, logicalRowNumber);
            logicalRowNumber++;
        }
        // Finishes the last page, which always holds at least the title area.
        drawFooter(document, page, pageNum);

        File file = saveDocument(document, context);
        if (file == null) {
            return null;
        }

        return createShareIntent(file, context);
    }

    /**
     * Shifts a coordinate by the 26pt page margin used on all four sides, so addMargin(0) is 26.
     */
    private float addMargin(float offsetFromOrigin) {
        return offsetFromOrigin + 26f;
    }

    /**
     * Builds an ACTION_SEND intent carrying a content URI from FileProvider under the app's
     * provider authority, with a fixed subject and the PDF MIME type.
     */
    public static Intent createShareIntent(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(context, "de.daldazo.vwconnect.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_trip_mail_subject));
        intent.setType("application/pdf");
        return intent;
    }

    public List<Trip> getTrips() {
        return this.trips;
    }


}

package de.daldazo.avacar.ui.challenges;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private int rowCount;
    private int totalHeight;
    private int maxRowsOnScreen;
    private int rowHeight;
    private int maxRows = -1;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Real size includes the system bars.
        windowManager.getDefaultDisplay().getRealSize(size);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity includes the user's font scale, so header and row heights grow with larger
        // text.
        float density = metrics.scaledDensity;

        // Screen space taken by everything above the challenges
        int totalHeaderHeights = (int)(200 * density);
        // Height of one row of challenges
        rowHeight = (int)(160 * density);
        // Integer division: height 2000 at density 3 gives (2000 - 600) / 480 = 2 rows. At least
        // one row is kept when the screen is shorter than header plus one row.
        maxRowsOnScreen = Math.max(1, (size.y - totalHeaderHeights)/rowHeight);

        rowCount = maxRowsOnScreen;
        updateTotalHeight();
    }

    private void updateTotalHeight() {
        totalHeight = rowCount * rowHeight;
    }

    public int getNumRows() {
        return rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // totalHeight is passed as a raw MeasureSpec, i.e. UNSPECIFIED with that size.
        super.onMeasure(widthMeasureSpec, totalHeight);
        setMeasuredDimension(widthMeasureSpec, totalHeight);
    }

    public void setHeightViaAdapter(ListAdapter adapter) {
        int count = adapter.getCount();
        // 3 = number of challenges in each row
        if (count < rowCount * 3) {
            // Use only as many rows as needed, at most the rows that fit on screen
            // Math.ceil as a challenge alone should take one space
            int maxRequiredRows = (int)Math.ceil(count / 3f);
            // E.g. 4 challenges with rowCount 3 give ceil(4/3) = 2 rows.
            rowCount = maxRequiredRows > maxRowsOnScreen ? maxRowsOnScreen : maxRequiredRows;
        }

        // Never shrink below the largest row count seen so far
        if (rowCount > maxRows) {
            // maxRows starts at -1, so the first call always records rowCount. The height then
            // never decreases.
            maxRows = rowCount;
        } else {
            rowCount = maxRows;
        }

        updateTotalHeight();
    }
}

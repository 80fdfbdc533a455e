/*
 * Draws grid lines over a RecyclerView after its children, using one drawable for both row and
 * column separators. Row height and column width come from the first child, so the lines line up
 * only when every cell matches that child's size.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.vwconnect.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int spanCount;

    public GridDividerDecoration(Context context, int spanCount) {
        // The constructor loads the divider drawable from app resources. spanCount must be above
        // zero, or the division in onDrawOver fails.
        this.divider = context.getResources().getDrawable(R.drawable.selector_dividor);
        this.spanCount = spanCount;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int dividerHeight = this.divider.getIntrinsicHeight();
        // Counts the separators between rows. For 7 children and span 3: 7/3 = 2 and 7%3 = 1, so 2
        // lines for 3 rows. For 6 children: 2 minus 1 gives 1 line for 2 rows.
        int lines = parent.getChildCount() / this.spanCount;
        if (parent.getChildCount() % this.spanCount == 0) {
            lines--;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int rowHeight = parent.getChildAt(0).getHeight();
        // Horizontal dividers between rows
        int line = 1;
        while (line <= lines) {
            // Each line ends at the row's bottom edge and is as thick as the drawable's intrinsic
            // height, measured from y = 0 rather than the top padding.
            this.divider.setBounds(left, (rowHeight * line) - dividerHeight, right, rowHeight * line);
            this.divider.draw(c);
            line++;
        }
        int heightBelowTop = parent.getHeight() - parent.getPaddingTop();
        // The vertical lines run from 0 down to the view height minus the top and bottom padding.
        int dividerBottom = heightBelowTop - parent.getPaddingBottom();
        int columnWidth = parent.getChildAt(0).getWidth();
        // Vertical dividers between columns
        int column = 1;
        while (column < this.spanCount) {
            // The drawable's intrinsic height is also used as the line width, so both directions
            // have the same thickness.
            this.divider.setBounds((columnWidth * column) - dividerHeight, 0, columnWidth * column, dividerBottom);
            this.divider.draw(c);
            column++;
        }
    }
}

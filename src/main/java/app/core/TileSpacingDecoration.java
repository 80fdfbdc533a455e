/*
 * Computes each tile's offsets on demand from its adapter position and the grid's span count,
 * storing nothing but the two margins given at construction.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the trip detail tile grid: innerMargin between neighbouring tiles (half on each
 * side), outerMargin along the grid's left, right and top edges.
 */
public class TileSpacingDecoration extends RecyclerView.ItemDecoration {

    private final float innerMargin;
    private final float outerMargin;

    public TileSpacingDecoration(float innerMargin, float outerMargin) {
        this.innerMargin = innerMargin;
        this.outerMargin = outerMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Non-grid layouts count as one column, so their items get outer margins on both sides.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // Assumes one span per item: with 3 spans, position 5 is column 2 and gets the outer right
        // margin.
        int column = position % spanCount;
        // Rounded per side: an innerMargin of 15 gives 8 on each side, a 16 pixel gap.
        int half = Math.round(innerMargin / 2);
        int outer = Math.round(outerMargin);
        outRect.left = column == 0 ? outer : half;
        outRect.right = column == spanCount - 1 ? outer : half;
        outRect.top = position < spanCount ? outer : half;
        outRect.bottom = half;
    }
}

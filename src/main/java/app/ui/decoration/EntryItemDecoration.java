/*
 * Gives each grid cell left, right, top and bottom offsets so the gaps between columns and between
 * rows are equal. The column is the adapter position modulo spanCount, which holds only while
 * every item takes one span.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Even spacing between the cells of a grid; includeEdge also pads the outer edges. */
public class EntryItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, sidePadding, topBottomPadding;
    private final boolean includeEdge;

    public EntryItemDecoration(int spanCount, int sidePadding, int topBottomPadding, boolean includeEdge) {
        this.spanCount = spanCount;
        this.sidePadding = sidePadding;
        this.topBottomPadding = topBottomPadding;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and sidePadding 12, columns 0, 1, 2 get left 12, 8, 4 and right 4,
            // 8, 12. Each inner gap is 4+8 = 12, and both edges are 12. Integer division rounds
            // down when sidePadding isn't a multiple of spanCount.
            outRect.left = sidePadding - column * sidePadding / spanCount;
            outRect.right = (column + 1) * sidePadding / spanCount;
            if (position < spanCount) {
                outRect.top = topBottomPadding;
            }
            outRect.bottom = topBottomPadding;
        } else {
            // The same numbers without edges: left 0, 4, 8 and right 8, 4, 0, so inner gaps are 12
            // and the edges are 0.
            outRect.left = column * sidePadding / spanCount;
            outRect.right = sidePadding - (column + 1) * sidePadding / spanCount;
            if (position >= spanCount) {
                outRect.top = topBottomPadding;
            }
        }
    }
}

/*
 * Gives each item in a fixed-column grid pixel offsets computed from its adapter position and
 * column, so that every gap between items equals spacing. With includeEdge the outer left, right
 * and top edges also get full spacing and every item gets a bottom margin; without it only the
 * gaps between items get spacing, split across the two neighbours.
 */
package app.cards;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Worked example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
            // column 1 gets 20 and 20, column 2 gets 10 and 30, so each inner gap is 10+20=30 and
            // each outer edge is 30. Integer division rounds down when spacing does not divide
            // evenly.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom

            // The last item gets a fixed 2-pixel bottom instead of spacing, but only when the
            // layout manager is not a GridLayoutManager.
            if (position == state.getItemCount() - 1) {
                if (!(parent.getLayoutManager() instanceof GridLayoutManager))
                    outRect.bottom = 2;
            }

        } else {
            // Without edges, spanCount 3 and spacing 30 give column 0 left 0 and right 20, column
            // 1 10 and 10, column 2 20 and 0. Inner gaps are still 30, and only rows after the
            // first get a top offset.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}

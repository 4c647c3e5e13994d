package com.ht.mangalmay.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between RecyclerView items. flag 1: horizontal list of count items, space left of the
 * first item and right of every item but the last. flag 0: vertical list or grid of count columns,
 * the same space around every cell.
 */
public class Item_Space_Decoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int count;
    private final int flag;

    public Item_Space_Decoration(int space, int count, int flag) {
        this.space = space;
        this.count = count;
        this.flag = flag;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (flag == 1) {
            if (position == 0)
                outRect.left = space;
            // count must equal the item count for the last item to lose its right space.
            if (position != count - 1)
                outRect.right = space;
        } else {
            // columns share the space so every gap, edges included, is the same width
            int column = position % count;
            // E.g. space 12, count 3: columns get left/right 12/4, 8/8 and 4/12, so every gap and
            // both edges are 12.
            outRect.left = space - column * space / count;
            outRect.right = (column + 1) * space / count;
            // Only the first row gets top space; later rows get theirs from the bottom space of
            // the row above.
            if (position < count)
                outRect.top = space;
            outRect.bottom = space;
        }
    }
}

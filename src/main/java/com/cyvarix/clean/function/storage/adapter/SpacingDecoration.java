/*
 * Adds the same gap on all four sides of every RecyclerView item.
 */
package com.cyvarix.clean.function.storage.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Neighbouring items each add their own gap. With spacing 8, two items sit 16 apart, while
        // items on the edge sit 8 from the list border.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        outRect.top = spacing;
    }
}

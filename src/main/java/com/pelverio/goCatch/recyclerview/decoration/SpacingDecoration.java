/*
 * Gives each RecyclerView item the same spacing, fixed at construction, on every side.
 */
package com.pelverio.goCatch.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacingDecoration(int space) {
        this.space = space;
    }

    // Insets every item by the same spacing on all four sides.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Replaces whatever offsets the superclass set. With space 8, two neighbouring items each
        // add 8, so they end up 16 apart.
        outRect.set(space,space,space,space);
    }
}

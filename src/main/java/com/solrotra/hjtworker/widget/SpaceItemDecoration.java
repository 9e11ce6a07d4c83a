package com.solrotra.hjtworker.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    private int space;
    public SpaceItemDecoration(int space) {
        this.space = space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Laid out for two columns. With space=10: even positions get left 0, right 10; odd positions
        // get left 10, right 0.
        outRect.left = space/2;
        outRect.bottom = space;
        if(parent.getChildLayoutPosition(view) % 2 == 0){
            outRect.left = 0;
            outRect.right = space;
        }else  if (parent.getChildLayoutPosition(view) % 2 == 1) {
            outRect.left = space;
            outRect.right = 0;
        }
    }
}

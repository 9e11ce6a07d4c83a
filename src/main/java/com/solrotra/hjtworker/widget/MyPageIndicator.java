/*
 * Draws one dot per page in a horizontal row and highlights the dot of the selected page. It
 * remembers the last selection, so only that one dot needs resetting on the next change.
 */
package com.solrotra.hjtworker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrotra.hjtworker.R;

public class MyPageIndicator extends LinearLayout implements PageGridView.PageIndicator {


    private int lastSelectPosition = 0; // 上次选中的position

    public MyPageIndicator(Context context) {
        this(context, null);
    }

    public MyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastSelectPosition(int lastSelectPosition) {
        this.lastSelectPosition = lastSelectPosition;
    }

    public int getLastSelectPosition() {
        return lastSelectPosition;
    }

    @Override
    public void InitIndicatorItems(int pageCount) {

        // Removes the old dots, so calling this again rebuilds the row with every dot unselected;
        // lastSelectPosition is not reset here.
        removeAllViews();

        for (int i = 0; i < pageCount; i++)// 创建小圆点
        {
            ImageView imageView = new ImageView(this.getContext());
            imageView.setImageResource(R.drawable.dot_unselected);
            // Padding is in pixels, 10 on each side, which leaves 20 pixels between neighbouring
            // dots.
            imageView.setPadding(10, 0, 10, 0);
            addView(imageView);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A position with no dot yields null and changes nothing. For example, with last 0 and
        // position 2, dot 0 is reset, 2 is recorded and dot 2 is shown as selected.
        ImageView itemView = (ImageView) getChildAt(position);
        if (itemView != null) {
            if (position != lastSelectPosition) {
                onPageUnSelected(lastSelectPosition);
                setLastSelectPosition(position);
            }

            itemView.setImageResource(R.drawable.dot_selected);
        }
    }

    @Override
    public void onPageUnSelected(int position) {

        ImageView itemView = (ImageView) getChildAt(position);
        if (itemView != null) {
            itemView.setImageResource(R.drawable.dot_unselected);
        }
    }


}

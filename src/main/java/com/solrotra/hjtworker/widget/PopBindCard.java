package com.solrotra.hjtworker.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.solrotra.hjtworker.R;

/**
 * "More" drop-down of the bound-card screen with its one entry, re-bind card. The caller listens
 * on the whole content view.
 */
public class PopBindCard extends SuperPopupWindow {

    public PopBindCard(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.pop_bind_card, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

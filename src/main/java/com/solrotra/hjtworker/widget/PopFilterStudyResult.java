package com.solrotra.hjtworker.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.solrotra.hjtworker.R;

/**
 * Filter drop-down of the learning results: all, currently valid, expired (tvFilterAll,
 * tvFilterValid, tvFilterInvalid). The caller wires the options through the content view.
 */
public class PopFilterStudyResult extends SuperPopupWindow {

    public PopFilterStudyResult(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.pop_filter_study_result, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

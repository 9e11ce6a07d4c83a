// Stand-in for Android-PickerView OptionsPickerView: an AlertDialog with one wheel (NumberPicker) of options.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final AlertDialog mDialog;
    private final NumberPicker mWheel;
    private List<T> mItems = new ArrayList<T>();

    public OptionsPickerView(final OptionsPickerBuilder builder) {
        mBuilder = builder;
        mWheel = new NumberPicker(builder.context);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (builder.changeListener != null) builder.changeListener.onOptionsSelectChanged(newVal, 0, 0);
        });
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context).setView(mWheel);
        if (builder.layoutRes != 0) {
            // the custom layout is the title bar and brings its own buttons
            View bar = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
            b.setCustomTitle(bar);
            if (builder.customListener != null) builder.customListener.customLayout(bar);
        } else {
            b.setTitle(builder.titleText).setNegativeButton(builder.cancelText, null)
                    .setPositiveButton(builder.submitText, (dialog, which) -> returnData());
        }
        mDialog = b.create();
        mDialog.setCanceledOnTouchOutside(builder.outSideCancelable);
    }

    /** Replaces the options; each is shown by its toString(). */
    public void setPicker(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        String[] names = new String[Math.max(1, mItems.size())];
        names[0] = "";
        // Labels always come from String.valueOf here; the library shows getPickerViewText() for
        // items that implement IPickerViewData.
        for (int i = 0; i < mItems.size(); i++) names[i] = String.valueOf(mItems.get(i));
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(names.length - 1);
        mWheel.setDisplayedValues(names);
        mWheel.setValue(0);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Hands the current choice to the OnOptionsSelectListener (nothing when there are no options). */
    public void returnData() {
        if (mBuilder.selectListener != null && !mItems.isEmpty()) {
            // With one wheel the second and third indexes are always 0 and the view passed is the
            // wheel, while the library supports up to three linked wheels and passes the clicked
            // view.
            mBuilder.selectListener.onOptionsSelect(mWheel.getValue(), 0, 0, mWheel);
        }
    }
}

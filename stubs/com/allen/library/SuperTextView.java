// Stand-in for SuperTextView (com.allen.library): a row with a left label, a right text and an optional switch.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/** android:text in a layout is the left label. The switch appears once a switch member is used. */
public class SuperTextView extends LinearLayout {

    public interface OnSwitchCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private final TextView mLeft;
    private final TextView mRight;
    private Switch mSwitch;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        mLeft = new TextView(context);
        mLeft.setTextColor(0xFF333333);
        mLeft.setTextSize(15);
        mRight = new TextView(context);
        mRight.setTextColor(0xFF999999);
        mRight.setTextSize(14);
        mRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mRight.setPadding(pad, 0, 0, 0);
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) mLeft.setText(text);
        }
    }

    public SuperTextView setLeftString(String text) {
        mLeft.setText(text);
        return this;
    }

    /** void, so that Kotlin can use {@code rightString} as a property. */
    public void setRightString(String text) {
        mRight.setText(text);
    }

    public String getRightString() {
        return mRight.getText().toString();
    }

    public TextView getLeftTextView() {
        return mLeft;
    }

    public TextView getRightTextView() {
        return mRight;
    }

    /**
     * The switch is added at the row's end on first use here, whereas the library shows a switch
     * only when the layout's right view type attribute asks for one.
     */
    private Switch switchView() {
        if (mSwitch == null) {
            mSwitch = new Switch(getContext());
            addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return mSwitch;
    }

    public SuperTextView setSwitchIsChecked(boolean checked) {
        switchView().setChecked(checked);
        return this;
    }

    public SuperTextView setSwitchCheckedChangeListener(final OnSwitchCheckedChangeListener listener) {
        switchView().setOnCheckedChangeListener(listener == null ? null : listener::onCheckedChanged);
        return this;
    }
}

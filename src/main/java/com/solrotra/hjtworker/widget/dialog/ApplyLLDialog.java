/*
 * Builds a form dialog whose four labelled rows are filled through chained setters and whose
 * mobile field is read when confirm is tapped. Each setter puts a fixed label in front of its
 * value and turns a null value into an empty string, so a missing value still shows its label.
 * Confirm passes the trimmed mobile text to the listener and leaves the dialog open, so closing it
 * after a valid number is up to the listener, while cancel dismisses directly.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

/**
 * Form to apply for free study data: shows the course, its length, the data quota and the user,
 * and takes a mobile number. Confirm hands the number to the listener, which closes the dialog
 * once the number is valid; cancel closes it.
 */
public class ApplyLLDialog extends Dialog {
    private final TextView mTextClassName;
    private final TextView mTextClassTime;
    private final TextView mTextLl;
    private final TextView mTextName;
    private final EditText mEditMobile;
    private OnClickListener mListener;

    public ApplyLLDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_apply_ll);
        mTextClassName = findViewById(R.id.textClassName);
        mTextClassTime = findViewById(R.id.textClassTime);
        mTextLl = findViewById(R.id.textll);
        mTextName = findViewById(R.id.textName);
        mEditMobile = findViewById(R.id.editTextMobile);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm never dismisses. With no listener set the tap does nothing, and an empty or
        // blank field arrives as an empty string after trim.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfrimClick(mEditMobile.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Setters return this so calls can be chained. Each one overwrites its row, so calling it
     * twice keeps the last value.
     */
    public ApplyLLDialog setClassName(String className) {
        mTextClassName.setText(label("课程名称：", className));
        return this;
    }

    public ApplyLLDialog setClassTime(String classTime) {
        mTextClassTime.setText(label("课程时长：", classTime));
        return this;
    }

    public ApplyLLDialog setll(String ll) {
        mTextLl.setText(label("专属流量：", ll));
        return this;
    }

    public ApplyLLDialog setName(String name) {
        mTextName.setText(label("申请人：", name));
        return this;
    }

    /**
     * The value is appended with no separator, so each label string carries its own colon. For
     * example, label("申请人：", null) gives the label alone.
     */
    private static String label(String label, String value) {
        return label + (value == null ? "" : value);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onConfrimClick(String mobile);
    }
}

/*
 * Calls an optional OnEditTextChangeListener after every edit of an ID card field and leaves the
 * text itself unchanged; the before and during callbacks do nothing.
 */
package com.solrotra.hjtworker.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class IDCardTextWatcher implements TextWatcher {

    private int mBeforeLength = 0;
    private EditText editTextIdCard;
    private OnEditTextChangeListener mOnEditTextChangeListener;

    public IDCardTextWatcher(EditText editText) {
        editTextIdCard = editText;
    }

    public void setmOnEditTextChangeListener(OnEditTextChangeListener mOnEditTextChangeListener) {
        this.mOnEditTextChangeListener = mOnEditTextChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


    }

    /**
     * Runs after each change, including changes made by setText, and does nothing when no listener
     * has been set.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mOnEditTextChangeListener != null) {
            mOnEditTextChangeListener.onChange();
        }

    }

    public interface OnEditTextChangeListener {
        void onChange();
    }
}

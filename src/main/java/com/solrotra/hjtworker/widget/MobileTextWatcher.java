/*
 * Inserts spaces into a mobile number field as the user types, and calls an optional listener
 * after each change.
 */
package com.solrotra.hjtworker.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MobileTextWatcher implements TextWatcher
{

    private int mBeforeLength = 0;
    private EditText editTextMobile;
    private OnEditTextChangeListener mOnEditTextChangeListener;

    public MobileTextWatcher(EditText editText)
    {
        editTextMobile = editText;
    }

    public void setmOnEditTextChangeListener(OnEditTextChangeListener mOnEditTextChangeListener)
    {
        this.mOnEditTextChangeListener = mOnEditTextChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {

        mBeforeLength = before;

        // Only single-character insertions are formatted. Deletions, pastes and the nested
        // callback from the setText below, whose count is the whole new length, return here.
        if (count != 1)
        {
            return;
        }

        int length = charSequence.toString().length();
        // Typing the third digit gives "138" plus a space, and the eighth character (seven digits
        // plus that space) adds a second space, giving a 3-4-4 grouping; the cursor is then moved
        // to the end of the new text.
        if (length == 3 || length == 8)
        {
            editTextMobile.setText(charSequence + " ");
            editTextMobile.setSelection(editTextMobile.getText().toString().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (mOnEditTextChangeListener != null)
        {
            mOnEditTextChangeListener.onChange();
        }

    }

    public interface OnEditTextChangeListener
    {
        void onChange();
    }
}

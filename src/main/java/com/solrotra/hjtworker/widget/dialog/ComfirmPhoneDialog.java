package com.solrotra.hjtworker.widget.dialog;

import android.content.Context;

/**
 * Asks the user to confirm the phone number given as the message. The dialog is
 * TipsTowLongButtonDialog with this title.
 */
public final class ComfirmPhoneDialog {
    private ComfirmPhoneDialog() {
    }

    public static class Builder extends TipsTowLongButtonDialog.Builder {
        public Builder(Context context) {
            super(context);
            setTitle("请确认手机号码");
        }
    }
}

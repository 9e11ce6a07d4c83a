package com.solrotra.hjtworker.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * Untitled yes/no prompt (the SSL-error question). The dialog is TipsTowLongButtonDialog without
 * its title row.
 */
public final class TipslDialog {
    private TipslDialog() {
    }

    public static class Builder extends TipsTowLongButtonDialog.Builder {
        public Builder(Context context) {
            super(context);
            setTitleVisbility(View.GONE);
        }
    }
}

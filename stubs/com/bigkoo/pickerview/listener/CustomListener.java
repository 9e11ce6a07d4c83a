// Stand-in for Android-PickerView CustomListener.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Receives the view inflated from the custom layout, to wire its buttons. */
    void customLayout(View v);
}

/*
 * Callbacks giving each item's title and receiving clicked and default items.
 */
package com.solrotra.hjtworker.widget;

public interface SpinnerViewListenerInterface<T> {
    void spinnerItemOnClick(T bean);
    String getSpinnerTitle(T bean);
    void defaultSpinnerItem(T bean);
}

/*
 * Shows a list of items as a full-screen popup dropped under an anchor view, and hands the chosen
 * item back through abstract callbacks. A subclass supplies each row's text through getTitle,
 * receives the tapped item in itemOnClick, and is told in onPopupWindowDismiss whenever the window
 * closes. A row tap, a tap on the alpha_layout area, or a first press of the menu key each end in
 * dismiss, which fires the dismiss listener, so onPopupWindowDismiss follows itemOnClick after a
 * selection.
 */
package com.solrotra.hjtworker.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

import java.util.List;

public abstract class SpinnerPopupWindow<T> {
    /**
     * Holds the window from the latest showPopupWindow call; each call replaces it, and the
     * dismiss paths act only on this one.
     */
    private SuperPopupWindow mPopupWindow;

    public SpinnerPopupWindow() {
    }

    public void showPopupWindow(Activity activity, View v, final List<T> list) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_spinner_popup_window, null);
        ListView actionLv = contentView.findViewById(R.id.list_action);
        contentView.findViewById(R.id.alpha_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        PopupWindowAdapter adapter = new PopupWindowAdapter(list);
        actionLv.setAdapter(adapter);
        // MATCH_PARENT in both directions with focusable true lets the window cover the screen and
        // take key focus.
        mPopupWindow = new SuperPopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A BitmapDrawable with no bitmap draws nothing, so the window has a background set that
        // stays transparent.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupWindowDismiss();
            }
        });
        // Without focus in touch mode the content view would not receive the menu key handled
        // below.
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first ACTION_DOWN of the menu key closes the window; held repeats and
                // other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_MENU
                        && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissPopupWindow();
                    return true;
                }
                return false;
            }
        });
        mPopupWindow.showAsDropDown(v);
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public abstract void itemOnClick(T bean);

    public abstract String getTitle(T bean);
    public abstract void onPopupWindowDismiss();


    /**
     * Holds the caller's list itself rather than a copy, so count and rows follow that list.
     */
    private class PopupWindowAdapter extends BaseAdapter {
        private List<T> list;

        PopupWindowAdapter(List<T> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T bean = list.get(position);
            // A new row view is inflated for every position, and its click listener captures that
            // position's item.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner_popup_window, null);
            TextView title = convertView.findViewById(R.id.text_item_actionsheet);
            title.setText(getTitle(bean));
            convertView.findViewById(R.id.item).setOnClickListener(new OnClickListenerImp(bean));
            return convertView;
        }

        private class OnClickListenerImp implements View.OnClickListener {
            private T bean;

            public OnClickListenerImp(T bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                // The item callback runs before the dismiss, so itemOnClick runs while the window
                // is still showing.
                itemOnClick(bean);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }
    }
}

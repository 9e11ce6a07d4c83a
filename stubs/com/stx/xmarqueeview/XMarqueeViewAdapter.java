// Stand-in for XMarqueeView's XMarqueeViewAdapter: makes and binds the items the marquee cycles through.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.List;

public abstract class XMarqueeViewAdapter<T> {

    protected List<T> mDatas;
    private XMarqueeView mMarqueeView;

    public XMarqueeViewAdapter(List<T> datas) {
        mDatas = datas;
    }

    public abstract int getItemCount();

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View parent, View view, int position);

    public void setData(List<T> datas) {
        mDatas = datas;
    }

    /** Rebuilds the marquee's items from the current data. */
    public void notifyDataChanged() {
        if (mMarqueeView != null) mMarqueeView.rebuild();
    }

    void attach(XMarqueeView view) {
        mMarqueeView = view;
    }
}

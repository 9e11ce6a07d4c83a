/*
 * Shows a tappable title with an arrow that opens a popup list of items. A caller-supplied
 * listener turns items into titles and receives both the default item and each clicked item.
 * initData must run before a tap does anything, because the activity, the list and the anchor view
 * are all required. setDefaultData must come before initData to choose which item is shown first.
 * Picking an item in the popup updates the title and calls the listener.
 */
package com.solrotra.hjtworker.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

import java.util.List;

public class MySpinnerView<T> extends LinearLayout implements View.OnClickListener
{
    private TextView mTextViewSpinner;
    private ImageView mImageViewArrow;
    private List<T> mList = null;
    private View mParent;
    private SpinnerViewListenerInterface mSpinnerViewListenerInterface = null;
    private Activity mActivity;
    /**
     * Index of the item shown by initData; popup clicks do not change it.
     */
    private int mPosition = 0;

    public MySpinnerView(Context context)
    {
        this(context, null);
    }

    public MySpinnerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void initData(Activity activity, List<T> list, SpinnerViewListenerInterface lSpinnerViewListenerInterface, View parent)
    {
        mActivity = activity;
        mList = list;
        mParent = parent;
        // An out-of-range index falls back to the first item; for example, setDefaultData(5) with
        // three items shows item 0.
        if (mPosition >= mList.size())
        {
            mPosition = 0;
        }
        this.mSpinnerViewListenerInterface = lSpinnerViewListenerInterface;
        // An empty list leaves the title as it was and reports no default item.
        if (this.mList != null && this.mList.size() > 0)
        {
            T title = this.mList.get(mPosition);
            mTextViewSpinner.setText(mSpinnerViewListenerInterface.getSpinnerTitle(title));
            mSpinnerViewListenerInterface.defaultSpinnerItem(title);
        }
    }

    /**
     * 设置默认试图，默认为位置为 0
     *
     * @param position
     */
    public void setDefaultData(int position)
    {
        mPosition = position;
    }

    private void initView(Context context)
    {
        inflate(context, R.layout.layout_spinner, this);
        mTextViewSpinner = (TextView) findViewById(R.id.textview_spinner);
        mImageViewArrow = (ImageView) findViewById(R.id.imageview_spinner_arrow);

        this.findViewById(R.id.layout_spinner).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.layout_spinner)
        {
            // The soft keyboard is hidden through this view's window token before the popup opens.
            closeKeyBoard();
            if (mActivity != null && mList != null && mParent != null)
            {
                showSortBySpinner(mParent, mList, mActivity);
            }
        }
    }


    private void showSortBySpinner(View mSort, List<T> mList, Activity mActivity)
    {

        // Each tap builds a new popup anchored on the parent view given to initData.
        new SpinnerPopupWindow<T>()
        {
            @Override
            public void itemOnClick(T value)
            {
                mTextViewSpinner.setText(mSpinnerViewListenerInterface.getSpinnerTitle(value));
                mSpinnerViewListenerInterface.spinnerItemOnClick(value);
            }

            @Override
            public void onPopupWindowDismiss()
            {

            }

            @Override
            public String getTitle(T value)
            {
                return mSpinnerViewListenerInterface.getSpinnerTitle(value);
            }
        }.showPopupWindow(mActivity, mSort, mList);
    }

    public TextView getTitleTextView()
    {
        return mTextViewSpinner;
    }


    private void closeKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}

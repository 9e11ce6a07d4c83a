/*
 * Shows an empty-state panel inflated from a layout into this RelativeLayout, with a prompt text,
 * an image and a button. The three child views are looked up once in init and then reused by the
 * setters. The button and the prompt text are shown one at a time through setIsShowBtn. Button
 * clicks are passed on to an optional OnInnerClickListener.
 */
package com.solrotra.hjtworker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

public class EmptyPromptView extends RelativeLayout {
    private TextView emptyPromptTextView;
    private ImageView mImageEmpty;
    private TextView mEmptyBtn;
    private int mType = 200;
    public EmptyPromptView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the child views exist before any setter can be called.
     */
    public EmptyPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_empty_prompt, this);
        emptyPromptTextView = (TextView)findViewById(R.id.empty_prompt_text_view);
        mImageEmpty = (ImageView) findViewById(R.id.imageEmpty);
        mEmptyBtn = (TextView) findViewById(R.id.emptyBtn);

        // With no listener set, a click on the button does nothing.
        mEmptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBtnClick();
                }
            }
        });
    }

    private OnInnerClickListener listener;
    public void setOnInnerClickListener(OnInnerClickListener listener) {
        this.listener = listener;
    }
    public interface OnInnerClickListener{
        void onBtnClick();
    }

    /**
     * Set the TextView is empty tips
     */
    public void setPromptText(String promptText) {
        // A null prompt keeps the current text rather than clearing it.
        if (promptText != null) {
            emptyPromptTextView.setText(promptText);
        }
    }

    /**
     * Set the TextView is empty tips
     */
    public void setPromptText(CharSequence promptText) {
        if (promptText != null) {
            emptyPromptTextView.setText(promptText);
        }
    }

    public void setEmptyImage(int resourceID){
        if(mImageEmpty!=null){
            mImageEmpty.setImageResource(resourceID);
        }
    }



    public View getTextView() {
        return emptyPromptTextView;
    }

    public View getImageView() {
        return mImageEmpty;
    }

    /**
     * Set the TextView the node is empty tips
     */
    public void setPromptText(int id) {
        // The int is passed on as a string resource id, so it must name a string resource.
        emptyPromptTextView.setText(id);
    }

    public void setEmptyType(int type) {
        mType = type;
    }

    /**
     * True shows the button and hides the prompt text as GONE, so the text takes no space; false
     * does the reverse, so the two are never shown together.
     */
    public void setIsShowBtn(boolean isShowBtn) {
        if (isShowBtn) {
            mEmptyBtn.setVisibility(VISIBLE);
            emptyPromptTextView.setVisibility(GONE);
        } else {
            mEmptyBtn.setVisibility(GONE);
            emptyPromptTextView.setVisibility(VISIBLE);
        }
    }
}

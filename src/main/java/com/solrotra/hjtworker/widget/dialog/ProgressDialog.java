/*
 * Shows a full-width dialog with a message, a numeric progress bar and one button, which the
 * caller updates from outside while some work runs. Every constructor ends in setContent, which
 * inflates the layout, looks up the three views and wires the button, so all setters work right
 * after construction. A button press closes the dialog first and then calls the optional
 * OnClickListener. Progress is driven through setNumberProgressBarMax and
 * setNumberProgressBarProgress, or directly on the bar that getNumberProgressBar returns.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtworker.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class ProgressDialog extends Dialog implements View.OnClickListener {
	private Context mContent;
	/**
	 * 文字提示
	 */
	private TextView mTextMessage;
	/**
	 * 确认按钮
	 */
	private Button mButton = null;
	/**
	 * 点击事件接口监听
	 */
	private OnClickListener mListener;

	private NumberProgressBar mNumberProgressBar;

	/**
	 * The fields are set to null before setContent fills them, and setContent runs last, so that
	 * the views exist before any setter is called.
	 */
	public ProgressDialog(Context context) {
		super(context, R.style.Dialog);
		mTextMessage = null;
		mButton = null;
		mContent = context;
		setContent();
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		mTextMessage = null;
		mButton = null;
		this.mContent =context;
		setContent();
	}
	

	protected ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mTextMessage = null;
		mButton = null;
		mContent = context;
		setContent();
	}
	/**
	 * 设置Dialog内容
	 */
	private void setContent() {
		// setContentView must come before the findViewById calls below, or they find no views.
		this.setContentView(R.layout.dialog_progress);
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		// The changed attributes only apply once they are passed back through setAttributes on the
		// next line.
		layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(layoutparams);
		mTextMessage = (TextView) this.findViewById(R.id.tv_message);
		mButton = (Button) this.findViewById(R.id.btnCancle);
		mNumberProgressBar= (NumberProgressBar) findViewById(R.id.progressBar);
		mButton.setOnClickListener(this);
		// Only outside touches are blocked here; setCancelable is not touched.
		this.setCanceledOnTouchOutside(false);

	}
	public NumberProgressBar getNumberProgressBar(){
		return mNumberProgressBar;
	}
	public void setNumberProgressBarMax(int max){
		mNumberProgressBar.setMax(max);
	}
	public  void setNumberProgressBarProgress(int  pos){
		mNumberProgressBar.setProgress(pos);
	}

	/**
	 * 设置按钮值
	 */
	public void setButtonText(CharSequence text) {
		if (mButton != null) {
			mButton.setText(text);
		}
	}
	/**
	 * 设置按钮背景
	 * @param color
	 */
	public void setButtonBackgroundColor(int color) {
		if (mButton != null) {
			mButton.setBackgroundColor(color);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs. Each press gives one dismiss and at
		// most one callback.
		this.dismiss();
		if (mListener != null) {
			mListener.onClick();
		}
	}


	/**
	 * mTextMessage is set in setContent, so this works right after construction. It returns this
	 * so calls can be chained.
	 */
	public ProgressDialog setMessage(String message) {
		mTextMessage.setText(message);
		return this;
	}
	public ProgressDialog setMessage(Spanned message) {
		mTextMessage.setText(message);
		return this;
	}

	/**
	 * 自定义接口监听事件
	 * 
	 */
	public interface OnClickListener {
		/**
		 * Runs after the button has already dismissed the dialog. There is one button, so no view
		 * or index is passed.
		 */
		public void onClick();
	}

	/**
	 * Replaces any earlier listener. Passing null stops the callback, but the button still
	 * dismisses.
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}
	
}

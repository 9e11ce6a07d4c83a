/*
 * Shows an app-update prompt built from the apk info that UpdateUtil holds, read once during
 * construction. The title gets the new version name and the body the update detail. When the
 * update is forced, the cancel button is hidden and outside touches cannot close the dialog. The
 * confirm button first calls the optional listener, then closes the dialog only when the network
 * flag in Constants is set and the update is not forced. setForceUpdate applies the forced or
 * optional state again from the apk info held at that moment.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtworker.R;
import com.solrotra.hjtworker.domain.ApkInfo;
import com.solrotra.hjtworker.update.UpdateUtil;
import com.solrotra.hjtworker.util.Constants;

public class UpdateDialog extends Dialog {
	private Context mContent;
	private TextView mTextTitle;
	private TextView mTextMsg;
	private Button mBtnCancle;
	private Button mBtnCommit;
	private OnClickListener mListener;
	/**
	 * Every constructor calls setContent last, so the views and their click handlers exist once
	 * construction returns.
	 */
	public UpdateDialog(Context context) {
		super(context, R.style.Dialog);
		mContent=context;
		setContent();
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		mContent=context;
		setContent();
	}

	protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContent=context;
		setContent();
	}
	
	private void setContent() {
		this.setContentView(R.layout.dialog_app_update);
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutparams);
		// initView runs after setContentView, because its findViewById calls need the inflated
		// layout.
		initView();
	}
	
	private void initView(){
		mTextTitle=(TextView)this.findViewById(com.solrotra.gxbworker.R.id.textTitle);
		mTextMsg=(TextView) this.findViewById(R.id.textMsg);
		mBtnCancle=(Button)this.findViewById(R.id.btnCancle);
		mBtnCommit=(Button)this.findViewById(com.solrotra.gxbworker.R.id.btnCommit);
		
		// Cancel only dismisses. The listener is not called.
		mBtnCancle.setOnClickListener(view -> {
            dismiss();
        });

		mBtnCommit.setOnClickListener(view -> {
            //更新
            if(mListener!=null){
                // The listener is called before the dismiss decision, so it runs even when the
                // dialog stays open.
                mListener.onConfrimClick();
            }
            // A missing apk info counts as not forced.
            boolean isForceUpdate= UpdateUtil.Companion.getMApkInfo()!=null&&UpdateUtil.Companion.getMApkInfo().getForceUpdate();//是否强制更新
            // The dialog stays open when the network flag is off or the update is forced.
            // Otherwise one tap starts the update and closes it.
            if(Constants.NET_WORK_STATUS_ABLE&&!isForceUpdate){//网络是否可用以及是否强制更新
                dismiss();
            }
        });
        ApkInfo apkInfo = UpdateUtil.Companion.getMApkInfo();
		// Without apk info, the layout's own title and message text stay, the cancel button keeps
		// its layout visibility, and outside touches keep the dialog's default.
		if(apkInfo == null)
			return ;
		mTextTitle.setText("发现新版本 v"+apkInfo.getVersionName());
		mTextMsg.setText(apkInfo.getUpdateDetail());
		if(apkInfo.getForceUpdate()){//是否强制更新
			mBtnCancle.setVisibility(View.GONE);
			this.setCanceledOnTouchOutside(false);
		}else{
			mBtnCancle.setVisibility(View.VISIBLE);
			this.setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * 自定义接口监听事件
	 *
	 */
	public interface OnClickListener {
		/**
		 * Called on every confirm tap, before the dialog decides whether to close.
		 */
		public void onConfrimClick();
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}
	/**
	 * Reads UpdateUtil's apk info again without a null check, so it expects that info to be set.
	 */
	public void setForceUpdate(){
		if(UpdateUtil.Companion.getMApkInfo().getForceUpdate()){//是否强制更新
			mBtnCancle.setVisibility(View.GONE);
			this.setCanceledOnTouchOutside(false);
		}else{
			mBtnCancle.setVisibility(View.VISIBLE);
			this.setCanceledOnTouchOutside(true);
		}
	}
}

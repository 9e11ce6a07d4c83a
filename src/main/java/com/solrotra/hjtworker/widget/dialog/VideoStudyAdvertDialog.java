/*
 * Shows an advert image dialog in one of three placements, chosen by the type passed in. Building
 * the dialog records the current time in SharedPreXML under a key for its type. The two home keys
 * end with the logged-in user's id number. The static checks read those times to allow each advert
 * at most once per calendar day. Tapping the image closes the dialog and posts an EventBus
 * MessageEvent whose code depends on the type; the home types carry the jump URL. setAdvertUrl
 * loads the picture with Glide.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrotra.hjtworker.App;
import com.solrotra.hjtworker.R;
import com.solrotra.hjtworker.domain.MessageEvent;
import com.solrotra.hjtworker.util.Checker;
import com.solrotra.hjtworker.util.DateUtil;
import com.solrotra.hjtworker.util.EventCode;
import com.solrotra.hjtworker.util.GlideImageLoadUtil;
import com.solrotra.hjtworker.util.ImageHandle;
import com.solrotra.hjtworker.util.LogUtils;
import com.solrotra.hjtworker.util.LoginUtil;
import com.solrotra.hjtworker.util.SharedPreXML;
import com.solrotra.hjtworker.util.UIUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频学习模块广告弹框
 */
public class VideoStudyAdvertDialog extends Dialog {
    /**
     * These values choose the click event and the time key. Any other type posts nothing on a tap
     * and records no show time.
     */
    public static int TYPE_TRAIN = 1;
    public static int TYPE_HOME = 0;
    public static int TYPE_HOME2 = 2;
    private Context mContent;
    private ImageView mIvAdvert;
    /**
     * Every constructor overwrites this value before setContent runs.
     */
    private int mType = -1;
    /**
     * Starts empty and is read when the image is tapped, so setJumpToUrl may be called any time
     * before the tap.
     */
    private String mJumpToUrl;

    public VideoStudyAdvertDialog(Context context,int type) {
        super(context, R.style.Dialog);
        mJumpToUrl = "";
        mContent = context;
        // mType must be set before setContent, because initView reads it to choose the time key.
        mType = type;
        setContent();
    }

    public VideoStudyAdvertDialog(Context context,int type, int theme) {
        super(context, theme);
        mJumpToUrl = "";
        this.mContent = context;
        mType = type;
        setContent();
    }

    protected VideoStudyAdvertDialog(Context context,int type, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mJumpToUrl = "";
        mContent = context;
        mType = type;
        setContent();
    }

    /**
     * 设置Dialog内容
     */
    private void setContent() {
        this.setContentView(R.layout.dialog_video_study_advert);
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutparams);
        initView();
        // This runs after initView, which is where mIvAdvert is found. The radius is 5dp converted
        // to pixels.
        UIUtil.setClipViewCornerRadius(mIvAdvert, ImageHandle.dp2px(App.app,5.0F));//设置圆角
    }

    private void initView() {
        mIvAdvert = (ImageView) this.findViewById(com.solrotra.gxbworker.R.id.ivAdvert);
        final ImageView ivClose = (ImageView) this.findViewById(R.id.ivClose);
        mIvAdvert.setOnClickListener(v -> {
            // The dialog closes before the event is posted. The train event carries a null
            // payload.
            dismiss();
            if (mType == TYPE_TRAIN) {
                EventBus.getDefault().post(new MessageEvent(EventCode.TO_EXAM_ACTIVITY,
                        "去答题页面", null));
            } else if (mType == TYPE_HOME) {
                EventBus.getDefault().post(new MessageEvent(EventCode.HOME_ADVERT_CLICK,
                        "去答题页面", mJumpToUrl));
            }else if (mType == TYPE_HOME2) {
                EventBus.getDefault().post(new MessageEvent(EventCode.HOME_ADVERT2_CLICK,
                        "去答题页面", mJumpToUrl));
            }
        });

        ivClose.setOnClickListener(v -> dismiss());
        // Show times are written when the dialog is built, not when it is shown. A dialog that is
        // constructed but never shown still uses up today's turn. Each type has its own key.
        if (mType == TYPE_TRAIN) {
            // The train key has no user suffix, so one show a day covers every account on the
            // device.
            new SharedPreXML(getContext()).setLong("VIDEO_STUDY_ADVERT_SHOW_TIME",System.currentTimeMillis());
        }
        // A null user info leaves this empty, and the home key is then written with no suffix.
        String user = "";
        if(LoginUtil.Companion.getUserInfo(getContext()) != null){
            user = LoginUtil.Companion.getUserInfo(getContext()).getIdNum();
        }
        if(mType==TYPE_HOME){
            new SharedPreXML(getContext()).setLong("HOME_ADVERT_SHOW_TIME"+user,System.currentTimeMillis());
        }else if(mType==TYPE_HOME2){
            new SharedPreXML(getContext()).setLong("HOME_ADVERT2_SHOW_TIME"+user,System.currentTimeMillis());
        }

    }

    public void setAdvertUrl(String url) {
        // The raw url first goes through GlideImageLoadUtil's getUrl. The same placeholder image
        // shows while loading and on failure.
        String imageUrl = GlideImageLoadUtil.Companion.getInstance().getUrl(url);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.glide_study_dialog_default_placeholder)
                .error(R.drawable.glide_study_dialog_default_placeholder);
        Glide.with(mIvAdvert)
                .load(imageUrl)
                .apply(requestOptions).into(mIvAdvert);
    }

    public void setJumpToUrl(String url) {
        mJumpToUrl = url;
    }

    /**
     * Changes only which event a tap posts. The show time was already recorded under the type
     * given to the constructor.
     */
    public void setTpe(int type) {
        mType = type;
    }

    /**
     * Returns true when no time is stored (default 0) or the stored time falls on an earlier day
     * than today.
     */
    public static boolean canShowOnPxFragment(Context context) {
        long lastShowTime = new SharedPreXML(context).getLong("VIDEO_STUDY_ADVERT_SHOW_TIME", 0L);
        if (lastShowTime > 0) {
            return !DateUtil.isSameDay(new Date(lastShowTime), new Date());
        } else {
            return true;
        }
    }
    public static boolean canShowOnHomeFragment(Context context) {
        String userIdNum = "";
        if(LoginUtil.Companion.getUserInfo(context) != null){
            userIdNum = LoginUtil.Companion.getUserInfo(context).getIdNum();
        }
        // A missing or empty user id always allows the advert. Times written under the key with no
        // suffix are not read here.
        if(Checker.isEmpty(userIdNum)){
            return true;
        }
        long lastShowTime = new SharedPreXML(context).getLong("HOME_ADVERT_SHOW_TIME"+userIdNum);
        if (lastShowTime > 0) {
            return !DateUtil.isSameDay(new Date(lastShowTime), new Date());
        } else {
            return true;
        }
    }

    /**
     * The same check as canShowOnHomeFragment, with logging, for the first home advert's key.
     */
    public static boolean advert1CanShowOnHome(Context context) {
        return advertCanShowOnHome(context,"HOME_ADVERT_SHOW_TIME");
    }

    /**
     * The same check for the second home advert, which has its own key, so each home advert keeps
     * its own daily limit.
     */
    public static boolean advert2CanShowOnHome(Context context) {
        return advertCanShowOnHome(context,"HOME_ADVERT2_SHOW_TIME");
    }

    private static boolean advertCanShowOnHome(Context context,String key) {
        String userIdNum = "";
        if(LoginUtil.Companion.getUserInfo(context) != null){
            userIdNum = LoginUtil.Companion.getUserInfo(context).getIdNum();
        }
        if(Checker.isEmpty(userIdNum)){
            return true;
        }
        long lastShowTime = new SharedPreXML(context).getLong(key+userIdNum);
        LogUtils.d(key+" lastShowTime -> " + lastShowTime);
        // For example, a stored time of today at 09:00 gives isSameDay true and a result of false.
        // A stored time from yesterday gives true.
        if (lastShowTime > 0) {
            return !DateUtil.isSameDay(new Date(lastShowTime), new Date());
        } else {
            return true;
        }
    }
}

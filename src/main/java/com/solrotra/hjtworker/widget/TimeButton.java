/*
 * A button that counts down once per second after startRun, stays disabled and greyed meanwhile,
 * and re-enables itself when the count reaches zero or stopThread is called. Clicks reach
 * OnTimeClickListener only while no countdown runs, and setAble can block startRun. A Handler
 * reposts tickRunnable every second, and onDraw rewrites the label from second and isRun.
 */
package com.solrotra.hjtworker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solrotra.hjtworker.R;

/**
 * 自定义button 读秒
 */

@SuppressLint("AppCompatCustomView")
public class TimeButton extends Button {
    public OnTimeClickListener mOnTimeClickListener;
    Boolean isAble;
    /**
     * Countdown length used until setSecond is called; init copies it into both second and
     * initSecond.
     */
    int mDefaultTime = 60;
    int second = 0;
    /**
     * Value that second is reset to after each countdown or stop.
     */
    int initSecond = 0;
    Boolean isRun = false;
    Handler tickHandler;

    public TimeButton(Context context) {
        super(context);
        init();
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Sets both the current and the reset value, so a call during a countdown changes the count
     * remaining now as well.
     */
    public void setSecond(final int second) {
        this.second = second;
        this.initSecond = second;
    }
    public Boolean getRun(){
        return isRun;
    }

    public void run(){
        isRun = true;
        // The Handler binds to the calling thread's Looper, so run must be called from a thread
        // that has one, normally the UI thread.
        tickHandler = new Handler();
        tickHandler.post(tickRunnable);
    }
    /**
     * 主动停止
     */
    public void stopThread() {
       try {
           // If no countdown was ever started there is nothing to remove, so only the count is
           // reset and the button state is left alone.
           if(tickHandler != null && tickRunnable != null){
               tickHandler.removeCallbacks(tickRunnable);
               isRun = false;
               second = initSecond;
               setEnabledBtn(true);
           }else {
               second = initSecond;
           }
       }catch (Exception e){
           Log.e("zc","--------------"+e.toString());
       }

    }
    private void setEnabledBtn(boolean isEnabled) {
        setEnabled(isEnabled);
        if (isEnabled) {
            setTextColor(getResources().getColor(R.color.color_0079FE));
        } else {
            setTextColor(getResources().getColor(R.color.color_B9B9B9));
        }
    }

    private void init() {
        isAble = true;
        if (initSecond == 0) {
            initSecond = second = mDefaultTime;
        }
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isRun && mOnTimeClickListener != null) {
                    mOnTimeClickListener.onClick();
                }
            }
        });
    }

    public void startRun() {
        if (isAble && !isRun) {
            setEnabledBtn(false);
            run();
        }
    }

    public void setAble(Boolean isAble) {
        this.isAble = isAble;
    }

    private Runnable tickRunnable = new Runnable() {
        public void run() {
            // The first tick runs at once, so with second=3 the label shows 2, then 1, and the
            // button re-enables about two seconds after starting.
            second--;
            if (second <= 0) {
                tickHandler.removeCallbacks(tickRunnable);
                isRun = false;
                second = initSecond;
                setEnabledBtn(true);
            } else {
                // Requests a redraw so onDraw writes the new number into the label.
                postInvalidate();
                tickHandler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRun) {
            setText(second+"秒后重新获取");
        } else {
            setText("获取短信验证码");
        }
    }

    public void setOnItemClickListener(OnTimeClickListener listener) {
        this.mOnTimeClickListener = listener;
    }

    public interface OnTimeClickListener{
        void onClick();
    }
}

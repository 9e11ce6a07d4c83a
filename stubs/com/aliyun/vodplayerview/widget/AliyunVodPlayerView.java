// Stand-in for the Aliyun VOD player view (demo widget): plays through android.media.MediaPlayer.
// Tests can end playback with completePlayback(), or through ShadowMediaPlayer media info and time.
package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.bumptech.glide.Glide;

public class AliyunVodPlayerView extends FrameLayout implements ControlView.Host, SurfaceHolder.Callback {
    private static final String TAG = "AliyunVodPlayerView";

    public enum Theme { Blue }

    public interface OnScreenModeClickListener2 { void changeScreen(AliyunScreenMode mode); }

    public interface OnTipsDialogVisableListener { void isShow(boolean show); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView cover;
    private final TextView titleBar, tips;
    private final ControlView controlView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;
    private AliyunLocalSource source;
    private PlayerState state = PlayerState.Idle;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private boolean autoPlay, startWhenPrepared, resumeOnResume, circlePlay, tipsShow;
    private boolean seekEnabled = true;

    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;
    private IAliyunVodPlayer.OnStoppedListener stoppedListener;
    private IAliyunVodPlayer.OnErrorListener errorListener;
    private IAliyunVodPlayer.OnAutoPlayListener autoPlayListener;
    private IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener;
    private OnScreenModeClickListener2 screenModeListener;
    private OnTipsDialogVisableListener tipsListener;
    private ControlView.OnPlayStatusListener playStatusListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || state != PlayerState.Started) return;
            controlView.setProgress(player.getCurrentPosition(), player.getDuration());
            handler.postDelayed(this, 500);
        }
    };

    public AliyunVodPlayerView(Context context) { this(context, null); }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleBar = new TextView(context);
        titleBar.setTextColor(Color.WHITE);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        tips = new TextView(context);
        tips.setTextColor(Color.WHITE);
        tips.setVisibility(GONE);
        tips.setOnClickListener(v -> start());
        addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controlView = new ControlView(context, this);
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * This stub ignores every cache setting: enabling the cache only logs a line, and playback
     * reads the source directly, whereas the Aliyun player caches played media in the given
     * directory.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationSeconds, long maxSizeMb) {
        if (enable) VcPlayerLog.e(TAG, "playing cache is not supported here; playing without cache");
    }

    /**
     * This stub ignores the theme argument and always gives the play and full-screen labels one
     * fixed blue, whereas the Aliyun view recolours its controls for the chosen theme.
     */
    public void setTheme(Theme theme) { controlView.setAccentColor(0xFF1E88E5); }

    public void disableNativeLog() { VcPlayerLog.disable(); }

    public void setTitleBarCanShow(boolean show) { titleBar.setVisibility(show ? VISIBLE : GONE); }

    public void setControlBarCanShow(boolean show) { controlView.setVisibility(show ? VISIBLE : GONE); }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setAbleSeetTo(boolean able) {
        seekEnabled = able;
        controlView.setSeekEnabled(able);
    }

    public void setCirclePlay(boolean circlePlay) { this.circlePlay = circlePlay; }

    public void setCoverUri(String uri) {
        cover.setVisibility(VISIBLE);
        try {
            Glide.with(getContext()).load(uri).into(cover);
        } catch (RuntimeException e) {
            VcPlayerLog.e(TAG, "cover: " + e);
        }
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener l) { preparedListener = l; }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener l) { completionListener = l; }

    public void setOnStoppedListener(IAliyunVodPlayer.OnStoppedListener l) { stoppedListener = l; }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener l) { errorListener = l; }

    public void setOnAutoPlayListener(IAliyunVodPlayer.OnAutoPlayListener l) { autoPlayListener = l; }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener l) { seekCompleteListener = l; }

    public void setOnScreenModeClickListener2(OnScreenModeClickListener2 l) { screenModeListener = l; }

    public void setOnTipsDialogVisableListener(OnTipsDialogVisableListener l) { tipsListener = l; }

    public void setOnPlayStatusListener(ControlView.OnPlayStatusListener l) { playStatusListener = l; }

    /** Prepares the URL or file path; playback starts when prepared with auto play, else on start(). */
    public void setLocalSource(AliyunLocalSource localSource) {
        source = localSource;
        titleBar.setText(localSource == null || localSource.getTitle() == null ? "" : localSource.getTitle());
        prepare();
    }

    /** STS sources need the Aliyun VOD service, which is not available: reported as an error. */
    public void setVidSts(AliyunVidSts vidSts) {
        releasePlayer();
        source = null;
        fail(4001, 0, "VOD service unavailable for vid " + (vidSts == null ? null : vidSts.getVid()));
    }

    public PlayerState getPlayerState() { return state; }

    public AliyunScreenMode getScreenMode() { return screenMode; }

    public boolean getTipsDialogShow() { return tipsShow; }

    public void changeScreenMode(AliyunScreenMode mode) {
        screenMode = mode;
        for (Context c = getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                ((Activity) c).setRequestedOrientation(mode == AliyunScreenMode.Full
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }
        if (screenModeListener != null) screenModeListener.changeScreen(mode);
    }

    public void start() {
        if (player == null || state == PlayerState.Error || state == PlayerState.Stopped) {
            if (source != null) {
                startWhenPrepared = true;
                prepare();
            }
            return;
        }
        if (state == PlayerState.Idle) startWhenPrepared = true;
        if (state == PlayerState.Idle || state == PlayerState.Started) return;
        player.start();
        state = PlayerState.Started;
        cover.setVisibility(GONE);
        setTips(null);
        setPlayState(ControlView.PlayState.Playing);
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void pause() {
        startWhenPrepared = false;
        if (state != PlayerState.Started) return;
        player.pause();
        state = PlayerState.Paused;
        setPlayState(ControlView.PlayState.NotPlaying);
    }

    /** Pauses; onResume() continues if it was playing. */
    public void onStop() {
        resumeOnResume = state == PlayerState.Started || startWhenPrepared;
        pause();
    }

    public void onResume() {
        if (!resumeOnResume) return;
        resumeOnResume = false;
        start();
    }

    public void onDestroy() {
        releasePlayer();
        resumeOnResume = false;
    }

    /** End of the media (MediaPlayer completion); also a test hook to finish playback now. */
    public void completePlayback() {
        if (player == null || state == PlayerState.Idle || state == PlayerState.Completed) return;
        if (player.isPlaying()) player.pause();
        state = PlayerState.Completed;
        handler.removeCallbacks(progressTick);
        controlView.setProgress(player.getDuration(), player.getDuration());
        setPlayState(ControlView.PlayState.NotPlaying);
        if (completionListener != null) completionListener.onCompletion();
        if (circlePlay && state == PlayerState.Completed) start();
    }

    @Override
    public void onPlayClick() {
        if (state == PlayerState.Started) pause();
        else start();
    }

    @Override
    public void onSeekTo(int positionMs) {
        if (seekEnabled && (state == PlayerState.Prepared || state == PlayerState.Started
                || state == PlayerState.Paused || state == PlayerState.Completed)) player.seekTo(positionMs);
    }

    @Override
    public void onScreenClick() {
        changeScreenMode(screenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) player.setDisplay(null);
    }

    private void prepare() {
        releasePlayer();
        if (source == null || source.getSource() == null || source.getSource().isEmpty()) {
            fail(-1, 0, "empty play source");
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        state = PlayerState.Idle;
        mp.setOnPreparedListener(p -> { if (p == player) onPrepared(); });
        mp.setOnCompletionListener(p -> { if (p == player) completePlayback(); });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == player) fail(what, extra, "MediaPlayer error " + what + "/" + extra);
            return true;
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p == player && seekCompleteListener != null) seekCompleteListener.onSeekComplete();
        });
        try {
            mp.setDataSource(source.getSource());
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(-1, 0, String.valueOf(e.getMessage()));
        }
    }

    private void onPrepared() {
        state = PlayerState.Prepared;
        controlView.setProgress(0, player.getDuration());
        if (preparedListener != null) preparedListener.onPrepared();
        boolean auto = autoPlay;
        if (!auto && !startWhenPrepared) return;
        startWhenPrepared = false;
        start();
        if (auto && autoPlayListener != null) autoPlayListener.onAutoPlayStarted();
    }

    private void fail(int code, int extra, String message) {
        VcPlayerLog.e(TAG, message);
        state = PlayerState.Error;
        startWhenPrepared = false;
        handler.removeCallbacks(progressTick);
        controlView.setPlayState(ControlView.PlayState.NotPlaying);
        setTips("播放出错，点击重试");
        if (errorListener != null) errorListener.onError(code, extra, message);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        MediaPlayer mp = player;
        if (mp == null) return;
        player = null;
        boolean wasActive = state != PlayerState.Idle && state != PlayerState.Error;
        try {
            if (wasActive) mp.stop();
        } catch (IllegalStateException ignored) {
            // not in a stoppable state
        }
        mp.release();
        state = PlayerState.Stopped;
        if (wasActive && stoppedListener != null) stoppedListener.onStopped();
    }

    private void setPlayState(ControlView.PlayState playState) {
        controlView.setPlayState(playState);
        if (playStatusListener != null) playStatusListener.onPlayStatusChange(playState);
    }

    private void setTips(String text) {
        boolean show = text != null;
        tips.setText(text);
        tips.setVisibility(show ? VISIBLE : GONE);
        if (show == tipsShow) return;
        tipsShow = show;
        if (tipsListener != null) tipsListener.isShow(show);
    }
}

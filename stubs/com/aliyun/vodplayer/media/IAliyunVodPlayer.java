// Stand-in for the Aliyun VOD player 3.x interface: listener types and player states.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Completed, Error }

    interface OnPreparedListener { void onPrepared(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnStoppedListener { void onStopped(); }

    interface OnErrorListener { void onError(int code, int extra, String message); }

    interface OnAutoPlayListener { void onAutoPlayStarted(); }

    interface OnSeekCompleteListener { void onSeekComplete(); }
}

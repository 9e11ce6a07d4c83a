// Stand-in for the Aliyun player demo module's control bar: play/pause, seek bar, full screen.
package com.aliyun.vodplayerview.view.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ControlView extends LinearLayout {
    public enum PlayState { NotPlaying, Playing }

    public interface OnPlayStatusListener {
        void onPlayStatusChange(PlayState state);
    }

    /** What the bar asks of the player view that owns it. */
    public interface Host {
        void onPlayClick();

        void onSeekTo(int positionMs);

        void onScreenClick();
    }

    private final TextView play, screen;
    private final SeekBar seekBar;

    public ControlView(Context context, Host host) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x66000000);
        play = label(context, "▶");
        play.setOnClickListener(v -> host.onPlayClick());
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

            @Override public void onStartTrackingTouch(SeekBar bar) {}

            @Override public void onStopTrackingTouch(SeekBar bar) { host.onSeekTo(bar.getProgress()); }
        });
        screen = label(context, "⛶");
        screen.setOnClickListener(v -> host.onScreenClick());
        addView(play);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(screen);
    }

    private static TextView label(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setPadding(16, 8, 16, 8);
        return v;
    }

    public void setPlayState(PlayState state) {
        play.setText(state == PlayState.Playing ? "❚❚" : "▶");
    }

    public void setProgress(int positionMs, int durationMs) {
        seekBar.setMax(Math.max(durationMs, 0));
        seekBar.setProgress(positionMs);
    }

    public void setSeekEnabled(boolean enabled) { seekBar.setEnabled(enabled); }

    public void setAccentColor(int color) {
        play.setTextColor(color);
        screen.setTextColor(color);
    }
}

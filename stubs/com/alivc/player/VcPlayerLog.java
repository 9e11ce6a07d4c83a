// Stand-in for the Aliyun player log; AliyunVodPlayerView.disableNativeLog() turns it off.
package com.alivc.player;

import android.util.Log;

public final class VcPlayerLog {
    static volatile boolean enabled = true;

    private VcPlayerLog() {}

    public static void disable() { enabled = false; }

    public static void e(String tag, String message) {
        if (enabled) Log.e(tag, String.valueOf(message));
    }
}

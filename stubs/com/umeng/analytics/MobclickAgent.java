// Stand-in for Umeng analytics, without its server: page and custom events go to the log only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.utils.DeviceConfigInternal;

import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {}

    /** Also makes the resumed screen the SDK's current context (DeviceConfigInternal.context). */
    public static void onResume(Context context) {
        DeviceConfigInternal.context = context;
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        if (DeviceConfigInternal.context == context) DeviceConfigInternal.context = context.getApplicationContext();
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }
}

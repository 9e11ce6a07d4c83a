// Stand-in for Umeng's shared device config: the context of the screen last resumed (see MobclickAgent).
package com.umeng.socialize.utils;

import android.content.Context;

public final class DeviceConfigInternal {
    public static Context context;

    private DeviceConfigInternal() {}
}

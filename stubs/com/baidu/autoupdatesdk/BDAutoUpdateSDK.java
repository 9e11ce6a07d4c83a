// Stand-in for the Baidu auto-update SDK, without its server: the system property
// bdupdate.update = "versionCode,versionName,url[,changeLog]" names the available update, read at
// each check; without it (or unparsable) the check reports no update (null info).
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {}

    /** Answers asynchronously on the main thread. */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        AppUpdateInfo info = null;
        String setting = System.getProperty("bdupdate.update");
        if (setting != null) {
            String[] f = setting.split(",", 4);
            try {
                if (f.length >= 3) {
                    info = new AppUpdateInfo(Integer.parseInt(f[0].trim()), f[1].trim(), f[2].trim(),
                            f.length > 3 ? f[3] : "");
                }
            } catch (NumberFormatException ignored) {
                // no update
            }
        }
        AppUpdateInfo result = info;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCheckUpdateCallback(result, null));
    }
}

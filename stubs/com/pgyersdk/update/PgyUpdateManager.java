// Stand-in for the Pgyer update SDK, without its server: the system property pgyer.update =
// "versionCode,versionName,url[,force[,releaseNote]]" names the available update, read at each
// register(); without it the listener hears onNoUpdateAvailable, and checkUpdateFailed when unparsable.
package com.pgyersdk.update;

import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.update.javabean.AppBean;

public final class PgyUpdateManager {
    private PgyUpdateManager() {}

    /** forced/userCanRetry/deleteHistoryApk/download listener drive the SDK's own UI, absent here. */
    public static final class Builder {
        private UpdateManagerListener updateListener;

        public Builder setForced(boolean forced) { return this; }

        public Builder setUserCanRetry(boolean userCanRetry) { return this; }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) { return this; }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            updateListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) { return this; }

        /** Checks for an update; the listener is called asynchronously on the main thread. */
        public void register() {
            UpdateManagerListener listener = updateListener;
            if (listener == null) return;
            Handler main = new Handler(Looper.getMainLooper());
            String setting = System.getProperty("pgyer.update");
            if (setting == null || setting.trim().isEmpty()) {
                main.post(listener::onNoUpdateAvailable);
                return;
            }
            String[] f = setting.split(",", 5);
            if (f.length < 3 || f[0].trim().isEmpty() || f[2].trim().isEmpty()) {
                main.post(() -> listener.checkUpdateFailed(new IllegalArgumentException("pgyer.update: " + setting)));
                return;
            }
            AppBean bean = new AppBean(f[0].trim(), f[1].trim(), f[2].trim(),
                    f.length > 3 && Boolean.parseBoolean(f[3].trim()),
                    f.length > 4 ? f[4] : "");
            main.post(() -> listener.onUpdateAvailable(bean));
        }
    }
}

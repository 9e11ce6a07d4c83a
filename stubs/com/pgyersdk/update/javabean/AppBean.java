// Stand-in for the Pgyer SDK's update description.
package com.pgyersdk.update.javabean;

public class AppBean {
    private final String versionCode, versionName, downloadURL, releaseNote;
    private final boolean shouldForceToUpdate;

    public AppBean(String versionCode, String versionName, String downloadURL, boolean shouldForceToUpdate,
                   String releaseNote) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadURL = downloadURL;
        this.shouldForceToUpdate = shouldForceToUpdate;
        this.releaseNote = releaseNote;
    }

    public String getVersionCode() { return versionCode; }

    public String getVersionName() { return versionName; }

    public String getDownloadURL() { return downloadURL; }

    public boolean isShouldForceToUpdate() { return shouldForceToUpdate; }

    public String getReleaseNote() { return releaseNote; }
}

// Stand-in for the Baidu auto-update SDK's update description.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final int appVersionCode;
    private final String appVersionName, appUrl, appChangeLog;

    AppUpdateInfo(int appVersionCode, String appVersionName, String appUrl, String appChangeLog) {
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appUrl = appUrl;
        this.appChangeLog = appChangeLog;
    }

    public int getAppVersionCode() { return appVersionCode; }

    public String getAppVersionName() { return appVersionName; }

    public String getAppUrl() { return appUrl; }

    public String getAppChangeLog() { return appChangeLog; }
}

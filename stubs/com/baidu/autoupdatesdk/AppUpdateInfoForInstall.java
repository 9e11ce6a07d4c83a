// Stand-in for the Baidu auto-update SDK's "already downloaded" package info (never produced here).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}

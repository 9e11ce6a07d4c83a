// Stand-in for the Baidu location SDK's request options (only the repeat interval matters here,
// as fixes come from a setting, see LocationClient).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    /** Repeat interval in ms; below 1000 means one fix per start(). */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean needAddress) {}

    public void setOpenGps(boolean openGps) {}
}

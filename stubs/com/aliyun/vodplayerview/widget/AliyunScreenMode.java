// Stand-in for the Aliyun player demo module's screen mode.
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode { Small, Full }

// Stand-in for the SenseTime liveness SDK's frame pixel format type.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum PixelFormat { NV21 }

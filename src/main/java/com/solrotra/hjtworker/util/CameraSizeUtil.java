/*
 * Chooses a camera preview size from a supported list. getCloselyPreSize first looks for an exact
 * width and height match, then falls back to the closest aspect ratio. getOptimalSize prefers the
 * height nearest the target among sizes within 0.1 of the target ratio, and ignores the ratio only
 * if none qualify. Both return null for an empty list.
 */
package com.solrotra.hjtworker.util;

import android.hardware.Camera;

import java.util.List;

/**
 * @desc 摄像头相关工具类
 */

public class CameraSizeUtil {
    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth,
                                                int surfaceHeight, List<Camera.Size> supportedPreviewSizes) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        ReqTmpWidth = surfaceWidth;
        ReqTmpHeight = surfaceHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
        if (isPortrait) {
            int tmp = ReqTmpWidth;
            ReqTmpWidth = ReqTmpHeight;
            ReqTmpHeight = tmp;
        }
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for (Camera.Size size : supportedPreviewSizes) {
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }

        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize =  null;
        for (Camera.Size size : supportedPreviewSizes) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            // The strict less-than keeps the earliest size on ties; for a 1920x1080 request,
            // 1280x720 (ratio difference 0) beats 640x480 (difference about 0.44).
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    // 返回宽高比在允许误差内且高度最接近目标高度的尺寸
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_RATIO_TOLERANCE = 0.1;
        double targetRatio = (double)width / height;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        // 首先，尝试找到一个尺寸为宽高比在允许误差内的，且高度最接近目标高度的尺寸
        for(Camera.Size size : sizes){
            double ratio = (double)size.width / size.height;
            // For a 1920x1080 target (ratio 1.778), 640x480 (1.333) is skipped, while 1280x720 and
            // 1920x1080 remain and 1920x1080 wins with a height difference of 0.
            if (Math.abs(ratio - targetRatio) > ASPECT_RATIO_TOLERANCE) continue;
            if(Math.abs(size.height - targetHeight) < minDiff){
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // 如果没有找到，忽略宽高比约束，只要高度差最小即可
        if(optimalSize == null){
            minDiff = Double.MAX_VALUE;
            for(Camera.Size size : sizes){
                if(Math.abs(size.height - targetHeight) < minDiff){
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }
}

// Stand-in for the SenseTime liveness demo module's listener (interface; see SilentLivenessUtil).
package com.sensetime.liveness.silent.util;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public interface OnLivenessListenerPage {
    void onInitialized();

    /** faceState: 0 face in the mask, 1 no face in the mask; faceDistance: -1 too near, 0 fine, 1 too far. */
    void onStatusUpdate(int faceState, FaceOcclusion faceOcclusion, int faceDistance);

    void onError(ResultCode resultCode);

    void onDetectOver(ResultCode resultCode, byte[] result, List<byte[]> imageData, Rect faceRect);
}

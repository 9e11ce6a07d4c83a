// Stand-in for the SenseTime liveness SDK's face occlusion report (0 = part not covered).
package com.sensetime.senseid.sdk.liveness.silent.type;

public final class FaceOcclusion {
    private final int brow, eye, nose, mouth;

    public FaceOcclusion(int brow, int eye, int nose, int mouth) {
        this.brow = brow;
        this.eye = eye;
        this.nose = nose;
        this.mouth = mouth;
    }

    @Override
    public String toString() { return "FaceOcclusion{" + brow + "," + eye + "," + nose + "," + mouth + "}"; }
}

// Stand-in for the THFace SDK's face-position record (a JNA structure there); callers only make
// arrays of it for FaceUtil.checkFace, which the stand-in engine does not fill.
package com.welrivik.faceCheck;

public class THFI_FacePos {
    /** An array of size fresh records, typed THFI_FacePos[] as the callers cast it. */
    public THFI_FacePos[] toArray(int size) {
        THFI_FacePos[] array = new THFI_FacePos[size];
        for (int i = 0; i < size; i++) array[i] = i == 0 ? this : new THFI_FacePos();
        return array;
    }
}

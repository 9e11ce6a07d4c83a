// Stand-in for a YUV helper: rotates an NV21 frame by 270 degrees clockwise.

public final class YUVImageUtil {
    private YUVImageUtil() {}

    /** NV21 w x h in, NV21 h x w out (same length w*h*3/2), turned 270 degrees clockwise. */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        int w = imageWidth, h = imageHeight, frame = w * h;
        byte[] out = new byte[frame * 3 / 2];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < h; x++) {
                out[y * h + x] = data[x * w + (w - 1 - y)];
            }
        }
        int cw = w / 2, ch = h / 2;
        for (int y = 0; y < cw; y++) {
            for (int x = 0; x < ch; x++) {
                int src = frame + (x * cw + (cw - 1 - y)) * 2;
                int dst = frame + (y * ch + x) * 2;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }
}

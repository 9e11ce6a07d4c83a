package com.solrotra.hjtworker.util;

public class ColorUtils {
    /**
     * Each channel should be 0..255 and becomes two upper-case hex digits, high then low: (200,
     * 15, 0) gives "#C80F00". Outside that range a channel no longer maps to exactly two hex
     * digits.
     */
    public static String convertRGBToHex(int r, int g, int b) {
        String rr, rl, gr, gl, br, bl, R, G, B;
        // dddd is the low nibble and red the high nibble: 200 gives red 12 ("C") and dddd 8 ("8").
        int dddd = r % 16;
        int red = r / 16;
        if (red == 10) {
            rr = "A";
        } else if (red == 11) {
            rr = "B";
        } else if (red == 12) {
            rr = "C";
        } else if (red == 13) {
            rr = "D";
        } else if (red == 14) {
            rr = "E";
        } else if (red == 15) {
            rr = "F";
        } else {
            rr = red + "";
        }


        if (dddd == 10) {
            rl = "A";
        } else if (dddd == 11) {
            rl = "B";
        } else if (dddd == 12) {
            rl = "C";
        } else if (dddd == 13) {
            rl = "D";
        } else if (dddd == 14) {
            rl = "E";
        } else if (dddd == 15) {
            rl = "F";
        } else {
            rl = dddd + "";
        }
        R = rr + rl;
        ;
        // Green and blue repeat the same high/low split as red: 15 gives 0 and 15, written "0F".
        int g_ = g;
        int _gggg = g_ % 16;
        int green = g_ / 16;


        if (green == 10) {
            gr = "A";
        } else if (green == 11) {
            gr = "B";
        } else if (green == 12) {
            gr = "C";
        } else if (green == 13) {
            gr = "D";
        } else if (green == 14) {
            gr = "E";
        } else if (green == 15) {
            gr = "F";
        } else {
            gr = green + "";
        }

        if (_gggg == 10) {
            gl = "A";
        } else if (_gggg == 11) {
            gl = "B";
        } else if (_gggg == 12) {
            gl = "C";
        } else if (_gggg == 13) {
            gl = "D";
        } else if (_gggg == 14) {
            gl = "E";
        } else if (_gggg == 15) {
            gl = "F";
        } else {
            gl = _gggg + "";
        }

        G =gr + gl;
        ;
        int b_ = b;
        int g_b_ = b_ % 16;
        int blu_ = b_ / 16;
        if (blu_ == 10) {
            br = "A";
        } else if (blu_ == 11) {
            br = "B";
        } else if (blu_ == 12) {
            br = "C";
        } else if (blu_ == 13) {
            br = "D";
        } else if (blu_ == 14) {
            br = "E";
        } else if (blu_ == 15) {
            br = "F";
        } else {
            br = blu_ + "";
        }
        if (g_b_ == 10) {
            bl = "A";
        } else if (g_b_ == 11) {
            bl = "B";
        } else if (g_b_ == 12) {
            bl = "C";
        } else if (g_b_ == 13) {
            bl = "D";
        } else if (g_b_ == 14) {
            bl = "E";
        } else if (g_b_ == 15) {
            bl = "F";
        } else {
            bl = g_b_ + "";
        }
        B = br + bl;
        String rgb = "#" + R + G + B;
        return rgb;
    }
}

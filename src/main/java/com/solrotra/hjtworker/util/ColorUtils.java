/*
 * Builds a "#RRGGBB" string by splitting each channel into a high digit (value / 16) and a low
 * digit (value % 16), writing 10–15 as A–F and smaller digits as decimal. For example (255, 128,
 * 0) gives "#FF8000". Each channel yields exactly two characters only when it lies between 0 and
 * 255.
 */
package com.solrotra.hjtworker.util;

public class ColorUtils {
    public static String convertRGBToHex(int r, int g, int b) {
        String rr, rl, gr, gl, br, bl, R, G, B;
        // redLow is the low nibble and red the high nibble: 200 gives red 12 ("C") and redLow 8 ("8").
        int redLow = r % 16;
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


        if (redLow == 10) {
            rl = "A";
        } else if (redLow == 11) {
            rl = "B";
        } else if (redLow == 12) {
            rl = "C";
        } else if (redLow == 13) {
            rl = "D";
        } else if (redLow == 14) {
            rl = "E";
        } else if (redLow == 15) {
            rl = "F";
        } else {
            rl = redLow + "";
        }
        R = rr + rl;
        ;
        // Green uses the same split, for example 128 → 8 and 0 → "80".
        int greenLow = g % 16;
        int green = g / 16;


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

        if (greenLow == 10) {
            gl = "A";
        } else if (greenLow == 11) {
            gl = "B";
        } else if (greenLow == 12) {
            gl = "C";
        } else if (greenLow == 13) {
            gl = "D";
        } else if (greenLow == 14) {
            gl = "E";
        } else if (greenLow == 15) {
            gl = "F";
        } else {
            gl = greenLow + "";
        }

        G =gr + gl;
        ;
        // Blue uses the same split, for example 0 → "00".
        int blueLow = b % 16;
        int blue = b / 16;
        if (blue == 10) {
            br = "A";
        } else if (blue == 11) {
            br = "B";
        } else if (blue == 12) {
            br = "C";
        } else if (blue == 13) {
            br = "D";
        } else if (blue == 14) {
            br = "E";
        } else if (blue == 15) {
            br = "F";
        } else {
            br = blue + "";
        }
        if (blueLow == 10) {
            bl = "A";
        } else if (blueLow == 11) {
            bl = "B";
        } else if (blueLow == 12) {
            bl = "C";
        } else if (blueLow == 13) {
            bl = "D";
        } else if (blueLow == 14) {
            bl = "E";
        } else if (blueLow == 15) {
            bl = "F";
        } else {
            bl = blueLow + "";
        }
        B = br + bl;
        // Red, green and blue are joined in that order after "#".
        return "#" + R + G + B;
    }
}

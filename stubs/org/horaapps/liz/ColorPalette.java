package org.horaapps.liz;

/**
 * Stand-in for the colour library org.horaapps.liz, which no registry here serves: only the one
 * call the app makes.
 */
public class ColorPalette {

    /** The colour with its alpha replaced by the given one (0 to 255). */
    public static int a(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}

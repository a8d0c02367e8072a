/*
 * Holds stroke widths for pen and eraser at three sizes; pen widths grow by 5 per step, and the
 * largest eraser doubles the middle one.
 */
package com.Bralatro.iMeter.sketch.util;

public class CommonDef {
    public final static int SMALL_PEN_WIDTH =5;
    public final static int MIDDLE_PEN_WIDTH = 10;
    public final static int LARGE_PEN_WIDTH = 15;

    public final static int SMALL_ERASER_WIDTH = 5;
    public final static int MIDDLE_ERASER_WIDTH = 10;
    public final static int LARGE_ERASER_WIDTH = 20;
}

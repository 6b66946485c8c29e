/*
 * Reads the screen size and density from the display metrics and converts sizes between units,
 * rounding to the nearest whole pixel.
 */
package com.brimevo.ui;

import android.content.Context;

/**
 * Screen size and unit conversions from the display metrics.
 */
public class ScreenUtil {

    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPix(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int px2sp(float px, Context context) {
        // scaledDensity includes the user's font scale, and adding 0.5 before the cast rounds
        // rather than truncates positive values.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int dp2px(float dp, Context context) {
        // For example, 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, so the result is 5 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }
}

package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Small stand-in for the chart library, written for this app: converts the dp sizes that chart
 * setters take into pixels with the display metrics kept by init.
 */
public final class Utils {

    private static DisplayMetrics mMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /** Before init there are no metrics, and the value stays as given. */
    public static float convertDpToPixel(float dp) {
        return mMetrics == null ? dp : dp * mMetrics.density;
    }
}

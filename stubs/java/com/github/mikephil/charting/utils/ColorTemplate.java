package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Small stand-in for the chart library, written for this app: colour helpers.
 */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** "#rrggbb" to an opaque colour int. */
    public static int rgb(String hex) {
        // Color.parseColor needs the leading # and keeps an alpha byte, while MPAndroidChart
        // strips the # and always returns an opaque colour.
        return Color.parseColor(hex);
    }
}

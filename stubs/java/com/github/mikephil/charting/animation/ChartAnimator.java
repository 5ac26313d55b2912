package com.github.mikephil.charting.animation;

/**
 * Small stand-in for the chart library, written for this app: the type a chart hands its renderer
 * for animation. The app starts no chart animation, so it holds nothing and every chart is drawn
 * in full.
 */
public class ChartAnimator {
}

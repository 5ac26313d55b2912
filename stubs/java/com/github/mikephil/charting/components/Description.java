package com.github.mikephil.charting.components;

/**
 * Small stand-in for the chart library, written for this app: the chart's description. The app
 * gives it no text, so there is nothing to draw beyond the switch it turns off.
 */
public class Description extends ComponentBase {
}

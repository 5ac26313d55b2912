/*
 * Uses elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock changes; each
 * reading resets the start, so readings 1500 ms apart give 1.5.
 */
package app.support;

import android.os.SystemClock;

/**
 * Seconds since the last reading (the first since the timer was made): the time each step of a loop took.
 */
public class ElapsedTimer {
    private long start = SystemClock.elapsedRealtime();

    public double elapsedSeconds() {
        long now = SystemClock.elapsedRealtime();
        double seconds = (now - start) / 1000.0;
        start = now;
        return seconds;
    }
}

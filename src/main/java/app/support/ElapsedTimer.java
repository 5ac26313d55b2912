package app.support;

import android.os.SystemClock;

/**
 * Seconds since the timer was made.
 */
public class ElapsedTimer {
    private final long start = SystemClock.elapsedRealtime();

    public double elapsedSeconds() {
        return (SystemClock.elapsedRealtime() - start) / 1000.0;
    }
}

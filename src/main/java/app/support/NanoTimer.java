/*
 * Accumulating stopwatch: a startedAt of -1 marks it idle, and any other value is the start of the
 * running span.
 */
package app.support;

/**
 * Stopwatch over System.nanoTime for the CPU workloads: start and stop may repeat, and elapsed adds up every
 * started-and-stopped span since the last reset (a running span counts up to now).
 */
public class NanoTimer {
    private long total;
    private long startedAt = -1L;

    public void reset() {
        total = 0L;
        startedAt = -1L;
    }

    public void start() {
        // Calling start while running begins the span again from now. For example, start, 5 ms,
        // stop, start, 3 ms gives elapsed of 8 ms.
        startedAt = System.nanoTime();
    }

    public void stop() {
        // Calling stop when idle changes nothing.
        if (startedAt >= 0L) {
            total += System.nanoTime() - startedAt;
            startedAt = -1L;
        }
    }

    public long elapsed() {
        return startedAt >= 0L ? total + System.nanoTime() - startedAt : total;
    }
}

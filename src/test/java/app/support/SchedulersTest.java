/*
 * Checks the two Schedulers pools with latches. io() must let a blocked task see a later task run,
 * and single() must start a later task only after an earlier one ends. Every wait has a timeout,
 * so a pool that behaves otherwise fails the test instead of hanging it.
 */
package app.support;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class SchedulersTest {
    /** io() runs blocking tasks side by side; single() runs its tasks one after another. */
    @Test
    public void ioRunsTasksTogetherAndSingleOneAfterAnother() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch firstSawSecond = new CountDownLatch(1);
        // Blocks for up to five seconds on the second latch, and can only count down if io() runs
        // the next task on another thread meanwhile.
        Schedulers.io().scheduleDirect(() -> {
            try {
                if (second.await(5, SECONDS)) firstSawSecond.countDown();
            } catch (InterruptedException ignored) {
            }
        });
        Schedulers.io().scheduleDirect(second::countDown);
        // Ten seconds outlasts the first task's five-second wait, so false here means the two
        // tasks never ran side by side.
        assertTrue(firstSawSecond.await(10, SECONDS));

        AtomicBoolean firstDone = new AtomicBoolean();
        AtomicBoolean secondAfterFirst = new AtomicBoolean();
        CountDownLatch both = new CountDownLatch(1);
        // The 200 ms sleep gives a concurrent thread time to overtake, which would leave firstDone
        // false when the next task reads it.
        Schedulers.single().scheduleDirect(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            firstDone.set(true);
        });
        Schedulers.single().scheduleDirect(() -> {
            // Records whether the first task had finished at the moment this one started.
            secondAfterFirst.set(firstDone.get());
            both.countDown();
        });
        assertTrue(both.await(10, SECONDS));
        assertTrue(secondAfterFirst.get());
    }
}

/*
 * Base for subscribers that either hand an item straight downstream or park it in a queue for a
 * drain loop. A work-in-progress counter ensures only one thread emits at a time. A caller that
 * moves the counter from zero emits directly and spends one unit of the requested count. A caller
 * that finds work in progress queues the item and increments the counter, and whoever raises it
 * from zero runs QueueDrainHelper.drainLoop. The cancelled, done and error fields are the state
 * that loop reads back through the QueueDrainSink methods.
 */
package app.support;

import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public abstract class QueueDrainSubscriber2<T, U, V> extends QueueDrainBase implements Subscriber<T>, QueueDrainSink<U, V> {
    public final StreamSubscriber<? super V> downstream;
    public final SimpleQueue<U> queue;
    /**
     * Read by the drain loop; tryEmitOrQueue sets it when it fails for lack of requests.
     */
    public volatile boolean cancelled;
    public volatile boolean done;
    public Throwable error;

    public QueueDrainSubscriber2(StreamSubscriber<? super V> downstream, SimpleQueue<U> queue) {
        this.downstream = downstream;
        this.queue = queue;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public final boolean isDone() {
        return this.done;
    }

    @Override
    public final int leave(int i) {
        // emitOrQueue passes -1 to release its own claim. A non-zero result means other callers
        // queued items meanwhile, so the caller must keep draining.
        return this.wip.addAndGet(i);
    }

    @Override
    public final boolean tryEnter() {
        // Claims the drain only if the counter was zero before the increment. Otherwise the
        // increment itself tells the current drainer there is more work.
        return this.wip.getAndIncrement() == 0;
    }

    @Override
    public boolean accept(StreamSubscriber<? super V> subscriber, U u) {
        // Returning false here means the fast path never decrements the requested count.
        return false;
    }

    @Override
    public final Throwable error() {
        return this.error;
    }

    @Override
    public final long requested() {
        return this.requestedCount.get();
    }

    @Override
    public final long produced(long j) {
        // Subtracts j delivered items from the outstanding request count and returns what remains.
        return this.requestedCount.addAndGet(-j);
    }

    public final boolean enter() {
        // The plain read skips a compare-and-set when work is already in progress; only one caller
        // can move the counter from 0 to 1.
        return this.wip.get() == 0 && this.wip.compareAndSet(0, 1);
    }

    public final void addRequested(long n) {
        // Non-positive amounts are reported by SubscriptionHelper.validate and ignored.
        if (SubscriptionHelper.validate(n)) {
            BackpressureUtils.add(this.requestedCount, n);
        }
    }

    public final void emitOrQueue(U u, boolean delayErrors, Disposable2 disposable) {
        StreamSubscriber<? super V> subscriber = this.downstream;
        SimpleQueue<U> simpleQueue = this.queue;
        if (enter()) {
            long requested = requested();
            // With no outstanding requests the item cannot be delivered, so the resource is
            // disposed and the subscriber receives a MissingBackpressureException instead.
            if (requested == 0) {
                disposable.dispose();
                subscriber.onError(new MissingBackpressureException("Could not emit buffer due to lack of requests"));
                return;
            }
            // An unbounded request of Long.MAX_VALUE is never decremented.
            if (accept(subscriber, u) && requested != Long.MAX_VALUE) {
                produced(1);
            }
            // If items were queued while this thread emitted, the counter stays above zero and
            // execution falls through to drain them.
            if (leave(-1) == 0) {
                return;
            }
        } else {
            // Another thread holds the drain. Queuing before incrementing guarantees either that
            // holder or this thread will see the item.
            simpleQueue.offer(u);
            if (!tryEnter()) {
                return;
            }
        }
        QueueDrainHelper.drainLoop(simpleQueue, subscriber, delayErrors, disposable, this);
    }

    public final void tryEmitOrQueue(U u, boolean delayErrors, Disposable2 disposable) {
        StreamSubscriber<? super V> subscriber = this.downstream;
        SimpleQueue<U> simpleQueue = this.queue;
        if (enter()) {
            long requested = requested();
            if (requested == 0) {
                // Unlike emitOrQueue, this path also marks the subscriber cancelled, so the drain
                // loop stops.
                this.cancelled = true;
                disposable.dispose();
                subscriber.onError(new MissingBackpressureException("Could not emit buffer due to lack of requests"));
                return;
            }
            // Earlier items still queued go first: the new item is appended behind them to keep
            // order, and the drain loop below delivers all of them.
            if (simpleQueue.isEmpty()) {
                if (accept(subscriber, u) && requested != Long.MAX_VALUE) {
                    produced(1);
                }
                if (leave(-1) == 0) {
                    return;
                }
            } else {
                simpleQueue.offer(u);
            }
        } else {
            simpleQueue.offer(u);
            if (!tryEnter()) {
                return;
            }
        }
        QueueDrainHelper.drainLoop(simpleQueue, subscriber, delayErrors, disposable, this);
    }
}

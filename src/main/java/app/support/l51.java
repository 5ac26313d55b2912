/*
 * Subscribes to each source an iterable yields and reports to observer once iteration and the
 * subscribed sources are accounted for. observer receives composite first, and disposal checks
 * around each step stop iteration with no further signal from here. wip and error are shared with
 * each per-source k51.a.
 */
package app.support;

import io.reactivex.internal.util.AtomicThrowable;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Merges the sources from an iterable into a single sequence complete event, work in parallel.
 */
public final class l51 extends i01 {

    public final Iterable<? extends o01> sources;

    public l51(Iterable<? extends o01> sources) {
        this.sources = sources;
    }

    @Override
    public void I0(final l01 observer) {
        final k21 composite = new k21();
        observer.onSubscribe(composite);

        Iterator<? extends o01> it;

        try {
            it = m31.g(sources.iterator(), "The source iterator returned is null");
        } catch (Throwable ex) {
            o21.b(ex);
            observer.onError(ex);
            return;
        }

        // wip starts at 1 for the loop itself, so the count cannot reach zero while sources are
        // still being subscribed; each subscribed source adds one.
        final AtomicInteger wip = new AtomicInteger(1);
        final AtomicThrowable error = new AtomicThrowable();

        for (;;) {
            if (composite.isDisposed()) {
                return;
            }
            boolean b;

            // A throwing hasNext or next is recorded in error and ends iteration instead of
            // signalling at once.
            try {
                b = it.hasNext();
            } catch (Throwable ex) {
                o21.b(ex);
                error.addThrowable(ex);
                break;
            }

            if (b) {
                if (composite.isDisposed()) {
                    return;
                }

                o01 c;

                try {
                    c = m31.g(it.next(), "The iterator returned a null CompletableSource");
                } catch (Throwable ex) {
                    o21.b(ex);
                    error.addThrowable(ex);
                    break;
                }

                if (composite.isDisposed()) {
                    return;
                }

                wip.getAndIncrement();

                c.b(new k51.a(observer, composite, error, wip));
            } else {
                break;
            }
        }

        // Releases the loop's own unit; only if wip then reaches zero does this method deliver
        // onError with the collected error or onComplete.
        if (wip.decrementAndGet() == 0) {
            Throwable ex = error.terminate();
            if (ex == null) {
                observer.onComplete();
            } else {
                observer.onError(ex);
            }
        }
    }
}

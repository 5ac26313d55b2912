/*
 * Emits the single value of a Future to each subscriber, blocking the subscribing thread in get().
 * The value goes out through DeferredScalarDisposable as onNext then onComplete. A null result, a
 * timeout or any other get() failure becomes onError.
 */
package app.support;

import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;

public final class FutureObservable<T> extends Observable<T> {
    public final Future<? extends T> future;
    public final long timeout;
    public final TimeUnit unit;

    public FutureObservable(Future<? extends T> future, long timeout, TimeUnit unit) {
        this.future = future;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        DeferredScalarDisposable<T> deferredScalarDisposable = new DeferredScalarDisposable<T>(s);
        // Downstream gets the disposable first; if it disposes right away, the Future is never
        // waited on.
        s.onSubscribe(deferredScalarDisposable);
        if (deferredScalarDisposable.isDisposed()) {
            return;
        }

        T v;

        try {
            // With a null unit the wait has no limit.
            v = unit != null ? future.get(timeout, unit) : future.get();
            v = ObjectHelper.requireNonNull(v, "Future returned null");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // A failure that arrives after disposal is dropped.
            if (!deferredScalarDisposable.isDisposed()) {
                s.onError(ex);
            }
            return;
        }

        deferredScalarDisposable.complete(v);
    }
}

/*
 * An Observable that calls the callable once per subscription, on the subscribing thread, and
 * emits its result followed by completion, or an error. A null result becomes a
 * NullPointerException error. Because it implements Callable, code that holds this source can read
 * the value directly through call() without subscribing.
 */
package app.support;

import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class ObservableFromCallable<T> extends Observable<T> implements Callable<T> {
    public final Callable<? extends T> callable;

    public ObservableFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        DeferredScalarDisposable<T> d = new DeferredScalarDisposable(observer);
        // onSubscribe comes before the call so the observer can dispose first; a subscription
        // disposed by then never runs the callable.
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            T value;
            try {
                value = ObjectHelper.requireNonNull(this.callable.call(), "Callable returned null");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // A disposed observer must get no more signals, so a late error goes to the global
                // reporter instead.
                if (d.isDisposed()) {
                    RxJavaPlugins.onError(ex);
                } else {
                    observer.onError(ex);
                }
                return;
            }
            // Emits the value and then onComplete, unless the observer disposed during the call,
            // in which case the value is dropped.
            d.complete(value);
        }
    }

    @Override
    public T call() throws Exception {
        // Runs the callable again on every call; a null result throws a NullPointerException.
        return ObjectHelper.requireNonNull(this.callable.call(), "The callable returned a null value");
    }
}

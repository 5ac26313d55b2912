/*
 * Observable that calls the supplier again for each subscriber and subscribes that subscriber to
 * the source it returns.
 */
package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;

public final class ObservableDefer<T> extends Observable<T> {

    public final Callable<? extends ObservableSource<? extends T>> supplier;

    public ObservableDefer(Callable<? extends ObservableSource<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        ObservableSource<? extends T> o;
        try {
            // A null result becomes an exception here. It, and any non-fatal throw from the
            // supplier, reach the observer as onError through an empty disposable, and no
            // subscription is made.
            o = ObjectHelper.requireNonNull(supplier.call(), "null ObservableSource supplied");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }

        o.subscribe(observer);
    }
}

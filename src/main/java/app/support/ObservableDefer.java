package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

/**
 * Calls supplier once per subscription, so each observer gets its own source.
 */
public final class ObservableDefer<T> extends RxObservable<T> {

    public final Callable<? extends ObservableSourceBase<? extends T>> supplier;

    public ObservableDefer(Callable<? extends ObservableSourceBase<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(RxObserver<? super T> observer) {
        ObservableSourceBase<? extends T> o;
        try {
            // A null result or a thrown error reaches the observer as onError. Fatal errors are
            // rethrown.
            o = RxObjectHelper.requireNonNull(supplier.call(), "null ObservableSource supplied");
        } catch (Throwable e) {
            RxExceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }

        o.subscribe(observer);
    }
}

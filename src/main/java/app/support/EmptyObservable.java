package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;

/**
 * Completes each subscriber at once without emitting anything; call() always returns null.
 */
public final class EmptyObservable extends Observable<Object> implements Callable<Object> {

    public static final EmptyObservable INSTANCE = new EmptyObservable();

    @Override
    public void subscribeActual(SingleObserver<? super Object> observer) {
        EmptyDisposable.complete(observer);
    }

    @Override
    public Object call() {
        return null;
    }
}

package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AtomicDisposableObserver2<T> implements Observer<T>,Disposable2 {
    public final AtomicReference<Disposable2> subscription = new AtomicReference<>();

    public void onStart(){}

    @Override
    public final void dispose() {
        DisposableHelper.dispose(subscription);
    }

    @Override
    public final boolean isDisposed() {
        // Reports disposed only once the reference holds the DISPOSED marker.
        return subscription.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onSubscribe(@RxNonNull Disposable2 s) {
        // onStart runs only when setOnce accepts this Disposable.
        if(SetOnceHelper.setOnce(this.subscription,s,getClass())) {
            onStart();
        }
    }
}

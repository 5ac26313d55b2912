/*
 * Base observer that keeps its upstream Disposable in an atomic reference, so disposal can come
 * from any thread and a repeated onSubscribe is rejected by EndConsumerHelper.setOnce. onStart
 * runs only after the first subscription is stored; subclasses supply onNext, onError and
 * onComplete.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class AtomicDisposableObserver2<T> implements Observer<T>,Disposable {
    public final AtomicReference<Disposable> subscription = new AtomicReference<>();

    public void onStart(){}

    @Override
    public final void dispose() {
        DisposableHelper.dispose(subscription);
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onSubscribe(@NonNull Disposable s) {
        if(EndConsumerHelper.setOnce(this.subscription,s,getClass())) {
            onStart();
        }
    }
}

/*
 * Base SingleObserver that keeps its upstream Disposable in an atomic reference, so any thread can
 * cancel the subscription. onSubscribe stores the upstream at most once and only then runs the
 * onStart hook. dispose swaps in the shared DISPOSED marker, which is what isDisposed compares
 * against.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class AtomicDisposableObserver<T> implements SingleObserver<T>, Disposable {
    public final AtomicReference<Disposable> upstream = new AtomicReference<>();

    public void onStart() {
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.upstream);
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onSubscribe(@NonNull Disposable disposable) {
        if (EndConsumerHelper.setOnce(this.upstream, disposable, AtomicDisposableObserver.class)) {
            onStart();
        }
    }
}

package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the upstream disposable in a single atomic slot. dispose may run before onSubscribe, and
 * isDisposed then reports true.
 */
public abstract class AtomicDisposableObserver<T> implements SingleObserver<T>, Disposable2 {
    public final AtomicReference<Disposable2> upstream = new AtomicReference<>();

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
    public final void onSubscribe(@NonNull Disposable2 disposable) {
        // onStart runs only when setOnce accepts this disposable.
        if (SetOnceHelper.setOnce(this.upstream, disposable, AtomicDisposableObserver.class)) {
            onStart();
        }
    }
}

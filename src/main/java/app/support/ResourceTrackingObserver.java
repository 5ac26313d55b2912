package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceTrackingObserver implements UpstreamObserver, Disposable2 {
    public final AtomicReference<Disposable2> upstream = new AtomicReference<>();
    public final DisposableList resources = new DisposableList();

    public ResourceTrackingObserver() {
    }

    public final void add(@NonNullArg Disposable2 resource) {
        NullChecks.requireNonNull(resource, "resource is null");
        this.resources.add(resource);
    }

    @Override
    public final void dispose() {
        // Resources are released only by the call that actually disposes upstream, so repeated
        // dispose() calls release them once.
        if (DisposableHelper.dispose(this.upstream)) {
            this.resources.dispose();
        }

    }

    @Override
    public final boolean isDisposed() {
        // The disposed state is taken from upstream alone; the resources list does not affect it.
        return DisposableHelper.isDisposed(this.upstream.get());
    }

    @Override
    public final void onSubscribe(@NonNullArg Disposable2 d) {
        // onStart runs only when setOnce accepts this Disposable.
        if (SetOnceHelper.setOnce(this.upstream, d, ResourceTrackingObserver.class)) {
            this.onStart();
        }

    }

    public void onStart() {
    }
}

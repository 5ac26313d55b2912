/*
 * Base for CompletableObserver implementations holding one upstream Disposable plus a list of
 * extra resources, torn down together. onSubscribe stores the upstream once and then calls
 * onStart; dispose cancels the upstream and, only if that call did the disposing, disposes every
 * added resource.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.CompletableObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class ResourceTrackingObserver implements CompletableObserver, Disposable {
    public final AtomicReference<Disposable> upstream = new AtomicReference<>();
    public final ListCompositeDisposable resources = new ListCompositeDisposable();

    public ResourceTrackingObserver() {
    }

    public final void add(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        this.resources.add(resource);
    }

    @Override
    public final void dispose() {
        // Only the call that actually disposes the upstream reaches resources.dispose, so repeated
        // dispose calls do nothing more.
        if (DisposableHelper.dispose(this.upstream)) {
            this.resources.dispose();
        }

    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed(this.upstream.get());
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // setOnce disposes a second Disposable and reports a double subscription instead of
        // storing it, so onStart runs at most once.
        if (EndConsumerHelper.setOnce(this.upstream, d, ResourceTrackingObserver.class)) {
            this.onStart();
        }

    }

    public void onStart() {
    }
}

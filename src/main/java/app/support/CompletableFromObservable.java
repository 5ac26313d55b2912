/*
 * Turns an ObservableSource into a Completable that drops every item and passes on only completion
 * or error. subscribeActual wraps the downstream observer in CompletableSubscriber, which also
 * serves as the downstream's Disposable by delegating to the upstream one.
 */
package app.support;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.plugins.RxJavaPlugins;

public final class CompletableFromObservable<T> extends Completable implements FuseToObservable<T> {

    public final ObservableSource<T> source;

    public CompletableFromObservable(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        source.subscribe(new CompletableSubscriber<T>(observer));
    }

    @Override
    public Observable<T> fuseToObservable() {
        // Fusion path: operators can replace this Completable with an Observable over the same
        // source, with assembly hooks applied.
        return RxJavaPlugins.onAssembly(new ObservableIgnoreElements<T>(source));
    }

    public static final class CompletableSubscriber<T> implements Observer<T>, Disposable {
        public final CompletableObserver downstream;

        public Disposable upstream;

        public CompletableSubscriber(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // upstream is stored before this object is handed downstream, because a downstream
            // that disposes inside onSubscribe calls dispose(), which reads upstream.
            upstream = disposable;
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T value) { }

        @Override
        public void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}

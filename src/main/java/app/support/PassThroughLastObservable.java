/*
 * Passes on only the last item of its upstream: each onNext overwrites a held item, and completion
 * emits that item, if any, followed by onComplete. Errors clear the held item and go straight
 * downstream, and disposal clears it and disposes the upstream.
 */
package app.support;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class PassThroughLastObservable<T> extends AbstractObservableWithUpstream<T, T> {

    public PassThroughLastObservable(ObservableSource<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new LastItemObserver<T>(observer));
    }

    public static final class LastItemObserver<T> implements Observer<T>, Disposable {

        public final Observer<? super T> downstream;

        public Disposable upstream;

        public T lastItem;

        public LastItemObserver(Observer<? super T> actual) {
            this.downstream = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first subscription is kept; DisposableHelper.validate refuses a second one.
            if(DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T item) {
            lastItem = item;
        }

        @Override
        public void onError(Throwable throwable) {
            lastItem = null;
            downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            emitLast();
        }

        public void emitLast() {
            T item = lastItem;
            // An upstream of 1, 2, 3 yields 3 and then completion; an empty upstream yields only
            // completion.
            if(item != null) {
                lastItem = null;
                downstream.onNext(item);
            }
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            lastItem = null;
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}

/*
 * Each subscription subscribes a new PassThroughObserver to the source. The observer passes itself
 * downstream as the Disposable and keeps the source's Disposable in upstream, so downstream
 * disposal and isDisposed go straight to the source.
 */
package app.support;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
/**
 * Discards every item and forwards only onError or onComplete, so downstream sees just the
 * terminal signal.
 */
public final class ObservableIgnoreElements<T> extends AbstractObservableWithUpstream<T, T> {

    public ObservableIgnoreElements(ObservableSource<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new PassThroughObserver<T>(observer));
    }

    public static final class PassThroughObserver<T> implements Observer<T>, Disposable {

        public final Observer<? super T> downstream;

        /**
         * Set once in onSubscribe and null before that.
         */
        public Disposable upstream;

        public PassThroughObserver(Observer<? super T> actual) {
            this.downstream = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            // Passes itself rather than the upstream, so disposal from downstream goes through
            // dispose() below.
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T item) {
            // doNothing
        }

        @Override
        public void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            // Valid only after onSubscribe, since upstream is null until then.
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            // Like dispose, this needs the upstream handed over in onSubscribe.
            return upstream.isDisposed();
        }
    }
}

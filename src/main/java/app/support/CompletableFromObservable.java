package app.support;

/**
 * Completable that ignores every item of the source and forwards only its completion or error.
 */
public final class CompletableFromObservable<T> extends RxCompletable implements CompletableSource2<T> {

    public final ObservableSourceBase<T> source;

    public CompletableFromObservable(ObservableSourceBase<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(RxCompletableObserver observer) {
        source.subscribe(new CompletableSubscriber<T>(observer));
    }

    @Override
    public RxObservable<T> fuseToObservable() {
        return RxHooks.onAssembly(new PassThroughObservable2<T>(source));
    }

    public static final class CompletableSubscriber<T> implements RxObserver<T>, Disposable2 {
        public final RxCompletableObserver downstream;

        public Disposable2 upstream;

        public CompletableSubscriber(RxCompletableObserver downstream) {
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
        public void onSubscribe(Disposable2 disposable) {
            // There is no duplicate check: a second onSubscribe replaces upstream and is passed on
            // again.
            upstream = disposable;
            downstream.onSubscribe(this);
        }

        /**
         * Items are dropped, so a source that never terminates never signals downstream.
         */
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

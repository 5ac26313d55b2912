package app.support;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Maybe operator. An upstream error for which the predicate returns true becomes a completion; any
 * other error passes through unchanged.
 */
public final class ObservableOnErrorPredicate<T> extends RxMaybeWithUpstream<T, T> {

    public final RxPredicate<? super Throwable> predicate;

    public ObservableOnErrorPredicate(RxMaybeSource<T> source, RxPredicate<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(RxMaybeObserver<? super T> observer) {
        source.subscribe(new OnErrorPredicateObserver<T>(observer, predicate));
    }

    public static final class OnErrorPredicateObserver<T>
            implements RxMaybeObserver<T>, Disposable2 {

        public final RxMaybeObserver<? super T> downstream;
        public final RxPredicate<? super Throwable> predicate;

        public Disposable2 upstream;

        public OnErrorPredicateObserver(RxMaybeObserver<? super T> downstream, RxPredicate<? super Throwable> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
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
            // validate rejects a second onSubscribe, so upstream is set only once. dispose and
            // isDisposed assume it has already been set.
            if (DisposableHelper.validate(upstream, disposable)) {
                upstream = disposable;

                // Downstream receives this wrapper, so its dispose call reaches upstream.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable throwable) {
            boolean b;
            try {
                b = predicate.test(throwable);
            } catch (Throwable e) {
                // Fatal errors are rethrown. Otherwise downstream gets both the original error and
                // the predicate's own failure.
                RxExceptions.throwIfFatal(e);
                downstream.onError(new CompositeException(throwable, e));
                return;
            }

            if (b) {
                downstream.onComplete();
            } else {
                downstream.onError(throwable);
            }
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}

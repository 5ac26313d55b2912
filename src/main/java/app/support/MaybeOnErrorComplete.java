/*
 * Wraps each subscriber in an observer that also serves as its Disposable, passes success and
 * completion straight through, and on an error runs the predicate to choose between completing and
 * erroring. The upstream Disposable is stored in onSubscribe and used by dispose and isDisposed.
 * The predicate runs on whatever thread delivers the error.
 */
package app.support;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Maybe operator. An upstream error for which the predicate returns true becomes a completion; any
 * other error passes through unchanged.
 */
public final class MaybeOnErrorComplete<T> extends AbstractMaybeWithUpstream<T, T> {

    /**
     * Shared by every subscription; each OnErrorPredicateObserver gets the same predicate.
     */
    public final Predicate<? super Throwable> predicate;

    public MaybeOnErrorComplete(MaybeSource<T> source, Predicate<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new OnErrorPredicateObserver<T>(observer, predicate));
    }

    public static final class OnErrorPredicateObserver<T>
            implements MaybeObserver<T>, Disposable {

        public final MaybeObserver<? super T> downstream;
        public final Predicate<? super Throwable> predicate;

        public Disposable upstream;

        public OnErrorPredicateObserver(MaybeObserver<? super T> downstream, Predicate<? super Throwable> predicate) {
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
        public void onSubscribe(Disposable disposable) {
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
            // Values are never filtered; the predicate looks only at errors.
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
                Exceptions.throwIfFatal(e);
                downstream.onError(new CompositeException(throwable, e));
                return;
            }

            // With a predicate such as e -> e instanceof IOException, an IOException ends the
            // Maybe empty, while an IllegalStateException reaches downstream as it is.
            if (b) {
                downstream.onComplete();
            } else {
                downstream.onError(throwable);
            }
        }

        @Override
        public void onComplete() {
            // Completion passes through unchanged, so downstream cannot tell a real empty result
            // from an error the predicate turned into completion.
            downstream.onComplete();
        }
    }
}

/*
 * RxJava Single operator. Each subscription subscribes to the source; when the source succeeds,
 * its value is tested against the fixed value with the predicate and the answer goes downstream as
 * a Boolean. Source errors pass through unchanged.
 */
package app.support;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;

/**
 * Emits whether the predicate holds for the source's value and the fixed value. It always yields
 * true or false and never completes empty.
 */
public final class SingleContains<T> extends Single<Boolean> {
    public final BiPredicate<Object, Object> predicate;
    public final SingleSource<T> source;
    public final Object value;

    public SingleContains(SingleSource<T> source, Object value, BiPredicate<Object, Object> predicate) {
        this.source = source;
        this.value = value;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> observer) {
        // Every subscriber gets its own PredicateObserver and its own subscription to the source.
        this.source.subscribe(new PredicateObserver(observer));
    }

    /**
     * An inner, non-static class, so it reads predicate and value from the enclosing operator.
     */
    public final class PredicateObserver implements SingleObserver<T> {
        public final SingleObserver<? super Boolean> downstream;

        public PredicateObserver(SingleObserver<? super Boolean> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream disposable is passed on unchanged, so disposing downstream disposes the
            // source.
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            boolean v;
            try {
                // The source's value is the first argument and the fixed value the second, so a
                // predicate that is not symmetric must expect that order.
                v = SingleContains.this.predicate.test(value, SingleContains.this.value);
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other predicate failure becomes onError.
                Exceptions.throwIfFatal(ex);
                this.downstream.onError(ex);
                return;
            }
            this.downstream.onSuccess(Boolean.valueOf(v));
        }

        @Override
        public void onError(Throwable e) {
            // Source errors are forwarded as they are.
            this.downstream.onError(e);
        }
    }
}

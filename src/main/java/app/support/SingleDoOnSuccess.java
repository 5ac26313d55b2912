/*
 * Wraps a SingleSource so that a BiConsumer sees every terminal event, the value on success or the
 * error on failure, before the downstream observer does. onSubscribe passes the Disposable
 * straight through, so disposal reaches the source unchanged.
 */
package app.support;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiConsumer;

public final class SingleDoOnSuccess<T> extends Single<T> {

    public final SingleSource<T> source;

    public final BiConsumer<? super T, ? super Throwable> onSuccessConsumer;

    public SingleDoOnSuccess(SingleSource<T> source, BiConsumer<? super T, ? super Throwable> onSuccessConsumer) {
        this.source = source;
        this.onSuccessConsumer = onSuccessConsumer;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> downstream) {
        source.subscribe(new DoOnSuccessObserver(downstream));
    }

    public final class DoOnSuccessObserver implements SingleObserver<T> {

        public final SingleObserver<? super T> downstream;

        public DoOnSuccessObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                // If the consumer throws on success, downstream receives that exception through
                // onError instead of the value. throwIfFatal rethrows fatal errors rather than
                // delivering them.
                onSuccessConsumer.accept(value, null);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                // The consumer receives a null value together with the error. If it throws, the
                // original error and the consumer's exception are combined into a
                // CompositeException.
                onSuccessConsumer.accept(null, e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);
        }

    }

}

package app.support;

import io.reactivex.exceptions.CompositeException;

public final class SingleDoOnSuccess<T> extends MaybeBase<T> {

    public final SingleValueSource<T> source;

    public final BiConsumer2<? super T, ? super Throwable> onSuccessConsumer;

    public SingleDoOnSuccess(SingleValueSource<T> source, BiConsumer2<? super T, ? super Throwable> onSuccessConsumer) {
        this.source = source;
        this.onSuccessConsumer = onSuccessConsumer;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> downstream) {
        source.subscribe(new DoOnSuccessObserver(downstream));
    }

    public final class DoOnSuccessObserver implements SingleObserver2<T> {

        public final SingleObserver2<? super T> downstream;

        public DoOnSuccessObserver(SingleObserver2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable2 d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                onSuccessConsumer.accept(value, null);
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                onSuccessConsumer.accept(null, e);
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);
        }

    }

}

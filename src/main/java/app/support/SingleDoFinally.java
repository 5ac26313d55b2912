package app.support;

import io.reactivex.exceptions.CompositeException;

/**
 * Runs onFinally once, on a terminal event, before that event reaches downstream.
 */
public final class SingleDoFinally<T> extends SingleBase<T> {
    public final Publisher<T> source;
    public final Action onFinally;

    public SingleDoFinally(Publisher<T> source, Action runnable) {
        this.source = source;
        this.onFinally = runnable;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> t) {
        source.subscribe(new DoFinallyObserver(t));
    }

    public final class DoFinallyObserver implements SingleObserver<T> {
        public final SingleObserver<? super T> downstream;

        public DoFinallyObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable2 d) {
            // The upstream Disposable is passed straight through, so disposing does not run
            // onFinally.
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // If the action fails, the success turns into an error and the value is dropped.
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Both failures are kept, with the original error first.
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // If the action fails, the completion turns into an error.
                downstream.onError(ex);
                return;
            }

            downstream.onComplete();
        }
    }
}

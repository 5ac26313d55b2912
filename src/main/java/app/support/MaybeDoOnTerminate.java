/*
 * Maybe operator that wraps each subscriber so the onFinally action runs first on success, error
 * or completion, and the event is delivered after it. Each subscription gets its own
 * DoFinallyObserver, so the action runs once per subscription. A failing action turns a success or
 * a completion into an error, and when the event was already an error its failure is added to it.
 */
package app.support;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;

/**
 * Runs onFinally once, on a terminal event, before that event reaches downstream.
 */
public final class MaybeDoOnTerminate<T> extends Maybe<T> {
    public final MaybeSource<T> source;
    public final Action onFinally;

    public MaybeDoOnTerminate(MaybeSource<T> source, Action runnable) {
        this.source = source;
        this.onFinally = runnable;
    }

    @Override
    public void subscribeActual(final MaybeObserver<? super T> t) {
        // Subscribing to this Maybe subscribes to the source again with a fresh wrapper.
        source.subscribe(new DoFinallyObserver(t));
    }

    /**
     * An inner class, so each observer reads the outer onFinally.
     */
    public final class DoFinallyObserver implements MaybeObserver<T> {
        public final MaybeObserver<? super T> downstream;

        public DoFinallyObserver(MaybeObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream Disposable is passed straight through, so disposing does not run
            // onFinally.
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                // throwIfFatal rethrows fatal errors such as VirtualMachineError instead of
                // delivering them; every other Throwable goes downstream.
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

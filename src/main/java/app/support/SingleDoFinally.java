/*
 * Wraps a SingleSource so that an Action runs after the upstream's success or error has been
 * handed downstream. subscribeActual places a DoFinallyObserver between the source and each
 * subscriber; the observer forwards the terminal signal, then runs the action, and passes disposal
 * straight to upstream.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Runs a {@link FinallyAction} after the upstream success or error
 * has been passed downstream.
 * @param <T> the element type of the flow
 */
public final class SingleDoFinally<T> extends Single<T> {

    public final SingleSource<T> source;

    public final Action finallyAction;

    public SingleDoFinally(SingleSource<T> source, Action finallyAction) {
        this.source = source;
        this.finallyAction = finallyAction;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> downstream) {
        source.subscribe(new DoFinallyObserver<T>(downstream, finallyAction));
    }

    public static final class DoFinallyObserver<T> implements SingleObserver<T>, Disposable {
        public final SingleObserver<? super T> downstream;

        public final Action onFinally;

        public Disposable upstream;

        public DoFinallyObserver(SingleObserver<? super T> downstream, Action onFinally) {
            this.downstream = downstream;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            // Accepts only the first Disposable; DisposableHelper.validate rejects a second one,
            // so upstream is set once.
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;

                // Gives downstream this observer, so calling its dispose reaches upstream.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
            // Runs after the signal, so downstream has already received the value when the action
            // executes.
            runFinally();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
            runFinally();
        }

        @Override
        public void dispose() {
            // Only disposes upstream; the action runs from onSuccess and onError alone, not on
            // disposal.
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        private void runFinally() {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other error goes to RxJavaPlugins.onError because
                // downstream has already received its terminal signal.
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

    }
}

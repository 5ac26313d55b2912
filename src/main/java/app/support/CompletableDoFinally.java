package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Runs a {@link FinallyAction} after the upstream success or error
 * has been passed downstream.
 * @param <T> the element type of the flow
 */
public final class CompletableDoFinally<T> extends MaybeBase<T> {

    public final SingleSource<T> source;

    public final FinallyAction finallyAction;

    public CompletableDoFinally(SingleSource<T> source, FinallyAction finallyAction) {
        this.source = source;
        this.finallyAction = finallyAction;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> downstream) {
        source.subscribe(new DoFinallyObserver<T>(downstream, finallyAction));
    }

    public static final class DoFinallyObserver<T> implements SingleObserver2<T>, Disposable2 {
        public final SingleObserver2<? super T> downstream;

        public final FinallyAction onFinally;

        public Disposable2 upstream;

        public DoFinallyObserver(SingleObserver2<? super T> downstream, FinallyAction onFinally) {
            this.downstream = downstream;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable2 upstream) {
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // Downstream is notified first, then the action runs; each terminal signal runs it
            // once.
            downstream.onSuccess(value);
            runFinally();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
            runFinally();
        }

        /**
         * Disposing only forwards to upstream and does not run the action.
         */
        @Override
        public void dispose() {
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
                // Exceptions.throwIfFatal may rethrow; any other error goes to ErrorReporter
                // because downstream has already terminated.
                Exceptions.throwIfFatal(ex);
                ErrorReporter.reportError(ex);
            }
        }

    }
}

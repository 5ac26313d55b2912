package app.support;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * Folds every upstream item into the seed and emits the final value once when upstream completes.
 */
public final class SingleScanWithSeed<T,R> extends MaybeBase<R> {
    public final InnerPublisher<T> source;
    public final R seed;
    public final BiFunction<R, ? super T, R> reducer;

    public SingleScanWithSeed(InnerPublisher<T> source, R seed, BiFunction<R, ? super T, R> reducer) {
        this.source = source;
        this.seed = seed;
        this.reducer = reducer;
    }

    @Override
    public void subscribeActual(final SingleObserver2<? super R> t) {
        source.subscribe(new ScanSeedObserver<>(t, reducer, seed));
    }

    public static final class ScanSeedObserver<T, R> implements Subscriber<T>, Disposable2 {
        public final SingleObserver2<? super R> downstream;
        public final BiFunction<R, ? super T, R> reducer;

        /**
         * A null accumulator marks the observer as terminated. The seed therefore must be
         * non-null, or no result is ever signalled.
         */
        public R accumulator;
        public Subscription upstream;

        public ScanSeedObserver(SingleObserver2<? super R> actual, BiFunction<R, ? super T, R> reducer, R accumulator) {
            this.downstream = actual;
            this.accumulator = accumulator;
            this.reducer = reducer;
        }


        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onComplete() {
            R a = accumulator;
            if (a != null) {
                // The accumulator is cleared before signalling downstream, so any later or
                // reentrant event is ignored.
                accumulator = null;
                upstream = SubscriptionHelper.CANCELLED;
                downstream.onSuccess(a);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (accumulator != null) {
                accumulator = null;
                upstream = SubscriptionHelper.CANCELLED;
                downstream.onError(t);
            } else {
                // The observer has already terminated, so the error goes to the global reporter
                // instead of downstream.
                ErrorReporter.onError(t);
            }
        }

        @Override
        public void onNext(T t) {
            R a = accumulator;
            if (a != null) {
                try {
                    a = ObjectHelper.requireNonNull(reducer.apply(a, t), "The reducer returned a null value");
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    // Upstream is cancelled before onError so it stops sending items into a failed
                    // reduction.
                    upstream.cancel();
                    onError(e);
                    return;
                }

                accumulator = a;
            }
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                // upstream is set before downstream.onSubscribe, so a dispose() call from inside
                // that callback can reach it.
                upstream = s;

                downstream.onSubscribe(this);

                // A reduction has to see every item, so demand is unbounded.
                s.request(Long.MAX_VALUE);
            }
        }
    }
}

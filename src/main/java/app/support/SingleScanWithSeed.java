/*
 * Folds every item of a Publisher into one value, starting from the seed, and emits the final
 * value as the Single's success when the Publisher completes. ScanSeedObserver keeps the running
 * value in accumulator and treats null there as its terminated mark, so the seed and every reducer
 * result must be non-null. For example, seed 0 with an adding reducer over items 1, 2, 3 gives 1,
 * then 3, then 6, and emits 6; an empty Publisher emits the seed unchanged.
 */
package app.support;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public final class SingleScanWithSeed<T,R> extends Single<R> {
    public final Publisher<T> source;
    public final R seed;
    public final BiFunction<R, ? super T, R> reducer;

    public SingleScanWithSeed(Publisher<T> source, R seed, BiFunction<R, ? super T, R> reducer) {
        this.source = source;
        this.seed = seed;
        this.reducer = reducer;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super R> t) {
        // Every subscription starts from this same seed object.
        source.subscribe(new ScanSeedObserver<>(t, reducer, seed));
    }

    public static final class ScanSeedObserver<T, R> implements FlowableSubscriber<T>, Disposable {
        public final SingleObserver<? super R> downstream;
        public final BiFunction<R, ? super T, R> reducer;

        public R accumulator;
        public Subscription upstream;

        public ScanSeedObserver(SingleObserver<? super R> actual, BiFunction<R, ? super T, R> reducer, R accumulator) {
            this.downstream = actual;
            this.accumulator = accumulator;
            this.reducer = reducer;
        }


        @Override
        public void dispose() {
            upstream.cancel();
            // Setting CANCELLED makes isDisposed report true; completion and error set the same
            // mark.
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onComplete() {
            R a = accumulator;
            // A null accumulator means a terminal signal or a reducer failure has already
            // happened, so a later completion is ignored.
            if (a != null) {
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
                // After termination the error can no longer go downstream, so it is reported
                // globally instead.
                RxJavaPlugins.onError(t);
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
                    // Cancels first so no further items arrive, then onError clears the
                    // accumulator and passes the failure downstream; later items are ignored.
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
                upstream = s;

                downstream.onSubscribe(this);

                // Requests without bound because every item must be folded in; downstream already
                // holds its Disposable before any item can arrive.
                s.request(Long.MAX_VALUE);
            }
        }
    }
}

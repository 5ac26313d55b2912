/*
 * Limits a source to count items. TakeObserver keeps the number of items left in remaining and a
 * done flag. The item that drops remaining to zero is forwarded and then followed at once by
 * completion, which disposes the upstream. After done, further items are ignored, a late
 * onComplete does nothing and a late error goes to RxJavaPlugins.
 */
package app.support;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

/**
 * Emits at most the given number of items from the source, then completes.
 * @param <T> the value type
 */
public final class TakeObservable<T> extends AbstractObservableWithUpstream<T, T> {
    public final long count;

    public TakeObservable(ObservableSource<T> source, long count) {
        super(source);
        this.count = count;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new TakeObserver<T>(observer, count));
    }

    public static final class TakeObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> downstream;

        public long remaining;

        public Disposable upstream;

        public boolean done;

        public TakeObserver(Observer<? super T> downstream, long count) {
            this.downstream = downstream;
            this.remaining = count;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;
                // With a count of 0, this observer is never handed to the downstream: the upstream
                // is disposed and the downstream gets an empty Disposable and onComplete straight
                // away.
                if (remaining != 0L) {
                    downstream.onSubscribe(this);
                } else {
                    done = true;
                    upstream.dispose();
                    EmptyDisposable.complete(downstream);
                }
            }
        }

        @Override
        public void onNext(T t) {
            if (!done) {
                // Post-decrement makes r the count before this item. With count 2, the first item
                // gives r 2 and remaining 1, the second r 1 and remaining 0, so stop is true and
                // completion follows it. With a negative count r is never positive, so no item is
                // forwarded.
                long r = remaining--;
                if (r > 0) {
                    // Decided before forwarding so that the last item reaches the downstream
                    // before onComplete.
                    boolean stop = remaining == 0L;

                    downstream.onNext(t);

                    if (stop) {
                        onComplete();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // Downstream has already been terminated, so a late error goes to RxJavaPlugins
            // instead.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            upstream.dispose();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                upstream.dispose();
                downstream.onComplete();
            }
        }

        /**
         * Disposal goes only to the upstream; done is not set here.
         */
        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

    }
}

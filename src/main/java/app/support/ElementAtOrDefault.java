/*
 * An RxJava Single that emits the element at a zero-based index of an ObservableSource, or a
 * default if the source completes first. subscribeActual wraps the downstream in
 * ElementAtObserver, which counts elements, disposes upstream and succeeds on the target index,
 * and uses a done flag to drop later signals. fuseToObservable returns an ObservableElementAt over
 * the same source, index and default.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.observable.ObservableElementAt;
import io.reactivex.plugins.RxJavaPlugins;

public final class ElementAtOrDefault<T> extends Single<T> implements FuseToObservable<T> {
    public final T defaultValue;
    public final long index;
    public final ObservableSource<T> source;

    public ElementAtOrDefault(ObservableSource<T> source, long index, T defaultValue) {
        this.source = source;
        this.index = index;
        this.defaultValue = defaultValue;
    }

    @Override
    public Observable<T> fuseToObservable() {
        return RxJavaPlugins.onAssembly(new ObservableElementAt<>(this.source, this.index, this.defaultValue, true));
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        this.source.subscribe(new ElementAtObserver<>(observer, this.index, this.defaultValue));
    }

    public static final class ElementAtObserver<T> implements Observer<T>, Disposable {
        public final T defaultValue;
        public final SingleObserver<? super T> downstream;
        /**
         * Elements seen so far; it is compared before incrementing, so target 0 matches the first
         * element.
         */
        public long index;
        public final long targetIndex;
        public Disposable upstream;
        public boolean done;

        public ElementAtObserver(SingleObserver<? super T> observer, long targetIndex, T defaultValue) {
            this.downstream = observer;
            this.targetIndex = targetIndex;
            this.defaultValue = defaultValue;
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second subscription and keeps the first upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // Once a result is sent, further elements are ignored.
            if (!this.done) {
                long i = this.index;
                if (i == this.targetIndex) {
                    this.done = true;
                    this.upstream.dispose();
                    this.downstream.onSuccess(t);
                    return;
                }
                this.index = i + 1;
            }
        }

        @Override
        public void onError(Throwable t) {
            // An error after a result goes to the global RxJavaPlugins handler, since the
            // downstream has already finished.
            if (this.done) {
                RxJavaPlugins.onError(t);
                return;
            }
            this.done = true;
            this.downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (!this.done) {
                this.done = true;
                T v = this.defaultValue;
                // With a null default, finishing short of the index fails with
                // NoSuchElementException. Example: target 3 on a two-element source completes at
                // count 2 and takes this branch.
                if (v != null) {
                    this.downstream.onSuccess(v);
                } else {
                    this.downstream.onError(new NoSuchElementException());
                }
            }
        }
    }
}

package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;

/**
 * Emits the element at a zero-based index, or the default if the source completes first. With a
 * null default, early completion signals NoSuchElementException instead.
 */
public final class ElementAtOrDefault<T> extends MaybeBase<T> implements CompletableSource2<T> {
    public final T defaultValue;
    public final long index;
    public final ObservableSourceBase<T> source;

    public ElementAtOrDefault(ObservableSourceBase<T> source, long index, T defaultValue) {
        this.source = source;
        this.index = index;
        this.defaultValue = defaultValue;
    }

    @Override
    public Observable<T> toMaybe() {
        return ErrorReporter.onAssembly(new ElementAtObservable<>(this.source, this.index, this.defaultValue, true));
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        this.source.subscribe(new ElementAtObserver<>(observer, this.index, this.defaultValue));
    }

    public static final class ElementAtObserver<T> implements Observer<T>, Disposable2 {
        public final T defaultValue;
        public final SingleObserver2<? super T> downstream;
        public long index;
        public final long targetIndex;
        public Disposable2 upstream;
        public boolean done;

        public ElementAtObserver(SingleObserver2<? super T> observer, long targetIndex, T defaultValue) {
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
        public void onSubscribe(Disposable2 d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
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
            if (this.done) {
                ErrorReporter.onUndeliverable(t);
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
                if (v != null) {
                    this.downstream.onSuccess(v);
                } else {
                    this.downstream.onError(new NoSuchElementException());
                }
            }
        }
    }
}

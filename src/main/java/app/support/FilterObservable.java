package app.support;

import io.reactivex.internal.disposables.DisposableHelper;

public final class FilterObservable<T> extends AbstractFlowableOperator<T, T> {
    public final ValuePredicate<? super T> predicate;
    public FilterObservable(ObservableProducer<T> source, ValuePredicate<? super T> predicate){ super(source); this.predicate = predicate; }
    @Override public void subscribeActual(ValueObserver<? super T> t){ source.subscribe(new FilterSubscriber<>(t, predicate)); }

    // Forwards every value and completes after the first value that matches the predicate.
    public static final class FilterSubscriber<T> implements ValueObserver<T>, Disposable2 {
        public Disposable2 upstream;
        public boolean done;
        public final ValueObserver<? super T> downstream;
        public final ValuePredicate<? super T> predicate;
        public FilterSubscriber(ValueObserver<? super T> actual, ValuePredicate<? super T> p){ this.downstream=actual; this.predicate=p; }
        @Override public void dispose(){ upstream.dispose(); }
        @Override public boolean isDisposed(){ return upstream.isDisposed(); }
        @Override public void onSubscribe(Disposable2 s){ if (DisposableHelper.validate(this.upstream, s)){ this.upstream=s; downstream.onSubscribe(this);} }
        @Override public void onNext(T t){ if (done) return; downstream.onNext(t);
            boolean matched; try { matched = predicate.test(t); } catch (Throwable ex){ FatalErrors.throwIfFatal(ex); upstream.dispose(); onError(ex); return; }
            if (matched){ done=true; upstream.dispose(); downstream.onComplete(); }
        }
        @Override public void onError(Throwable t){ if (!done) { done=true; downstream.onError(t); } else ErrorReporter.report(t); }
        @Override public void onComplete(){ if (!done) { done=true; downstream.onComplete(); } }
    }
}

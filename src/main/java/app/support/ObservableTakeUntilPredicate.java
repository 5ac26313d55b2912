/*
 * Relays the source's items and ends the stream right after the first item for which the predicate
 * holds, disposing the source at that point. Each subscription gets its own FilterSubscriber,
 * whose done flag stops all signals after the end.
 */
package app.support;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.Predicate;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ObservableTakeUntilPredicate<T> extends AbstractObservableWithUpstream<T, T> {
    public final Predicate<? super T> predicate;
    public ObservableTakeUntilPredicate(ObservableSource<T> source, Predicate<? super T> predicate){ super(source); this.predicate = predicate; }
    @Override public void subscribeActual(Observer<? super T> t){ source.subscribe(new FilterSubscriber<>(t, predicate)); }

    // Forwards every value and completes after the first value that matches the predicate.
    public static final class FilterSubscriber<T> implements Observer<T>, Disposable {
        public Disposable upstream;
        /**
         * Set on a match, an error or completion; after that, further items are ignored.
         */
        public boolean done;
        public final Observer<? super T> downstream;
        public final Predicate<? super T> predicate;
        public FilterSubscriber(Observer<? super T> actual, Predicate<? super T> p){ this.downstream=actual; this.predicate=p; }
        @Override public void dispose(){ upstream.dispose(); }
        @Override public boolean isDisposed(){ return upstream.isDisposed(); }
        /**
         * validate refuses a second onSubscribe while upstream is already set, disposing the new
         * Disposable and reporting the violation.
         */
        @Override public void onSubscribe(Disposable s){ if (DisposableHelper.validate(this.upstream, s)){ this.upstream=s; downstream.onSubscribe(this);} }
        /**
         * The item is passed on before it is tested, so the matching item is included: with x > 2
         * over 1, 2, 3, 4, downstream sees 1, 2, 3 and then completes.
         */
        @Override public void onNext(T t){ if (done) return; downstream.onNext(t);
            // A throwing predicate disposes the source and becomes onError, after the item has
            // already been delivered.
            boolean matched; try { matched = predicate.test(t); } catch (Throwable ex){ Exceptions.throwIfFatal(ex); upstream.dispose(); onError(ex); return; }
            if (matched){ done=true; upstream.dispose(); downstream.onComplete(); }
        }
        /**
         * After done, a late error cannot go downstream and goes to RxJavaPlugins; a late
         * onComplete is ignored.
         */
        @Override public void onError(Throwable t){ if (!done) { done=true; downstream.onError(t); } else RxJavaPlugins.onError(t); }
        @Override public void onComplete(){ if (!done) { done=true; downstream.onComplete(); } }
    }
}

package app.support;

/**
 * Emits whether the predicate holds for the source's value and the fixed value. It always yields
 * true or false and never completes empty.
 */
public final class PredicateSingleToMaybe<T> extends MaybeBase<Boolean> {
    public final BiPredicate<Object, Object> predicate;
    public final SingleSource<T> source;
    public final Object value;

    public PredicateSingleToMaybe(SingleSource<T> source, Object value, BiPredicate<Object, Object> predicate) {
        this.source = source;
        this.value = value;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super Boolean> observer) {
        this.source.subscribe(new PredicateObserver(observer));
    }

    public final class PredicateObserver implements SingleObserver2<T> {
        public final SingleObserver2<? super Boolean> downstream;

        public PredicateObserver(SingleObserver2<? super Boolean> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable2 d) {
            // The upstream disposable is passed on unchanged, so disposing downstream disposes the
            // source.
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            boolean v;
            try {
                v = PredicateSingleToMaybe.this.predicate.test(value, PredicateSingleToMaybe.this.value);
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other predicate failure becomes onError.
                Exceptions.throwIfFatal(ex);
                this.downstream.onError(ex);
                return;
            }
            this.downstream.onSuccess(Boolean.valueOf(v));
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }
    }
}

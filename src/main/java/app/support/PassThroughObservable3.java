package app.support;

public final class PassThroughObservable3<T> extends ObservableSource<T, T> {
    public PassThroughObservable3(Publisher<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        // Hands the observer straight to the source, with no operator in between.
        source.subscribe(observer);
    }
}

package app.support;

public interface FusedSourceBridge<T, R> {
    void subscribeActual(ValueObserver<? super R> observer, T args);
    int requestFusion(int requestedMode);
    Throwable getError();
    boolean isDone();
    boolean isCancelled();
    boolean isEmpty();
}

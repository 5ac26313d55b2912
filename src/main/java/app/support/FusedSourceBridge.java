/*
 * Declares the hooks a fusable source exposes: subscribing with arguments, negotiating a fusion
 * mode, and reporting error, done, cancelled and empty state.
 */
package app.support;

import io.reactivex.Observer;

public interface FusedSourceBridge<T, R> {
    void subscribeActual(Observer<? super R> observer, T args);
    int requestFusion(int requestedMode);
    Throwable getError();
    boolean isDone();
    boolean isCancelled();
    boolean isEmpty();
}

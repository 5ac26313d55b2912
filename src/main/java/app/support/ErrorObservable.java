package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

import app.support.m31;
import app.support.o21;
import app.support.q11;
import app.support.t11;

public final class ErrorObservable<T> extends q11<T> {
    public final Callable<? extends Throwable> callable;

    public ErrorObservable(Callable<? extends Throwable> callable) {
        this.callable = callable;
    }

    @Override
    public void b1(t11<? super T> observer) {
        Throwable error;
        try {
            // The Callable runs once per subscriber, so each gets its own Throwable. If call()
            // throws, that throwable is delivered instead.
            error = m31.g(callable.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable ex) {
            error = ex;
            o21.b(ex);
        }

        // The observer receives no items, only the error.
        EmptyDisposable.error(error, observer);
    }
}

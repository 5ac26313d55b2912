/*
 * A Single that never emits a value. On each subscription it asks the Callable for a Throwable and
 * signals it to the observer as the only event.
 */
package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

public final class SingleError<T> extends Single<T> {
    public final Callable<? extends Throwable> callable;

    public SingleError(Callable<? extends Throwable> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        Throwable error;
        try {
            // The Callable runs once per subscriber, so each gets its own Throwable. If call()
            // throws, that throwable is delivered instead.
            error = ObjectHelper.requireNonNull(callable.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable ex) {
            // A null result also ends here, as the NullPointerException from requireNonNull
            // carrying the message above.
            error = ex;
            // throwIfFatal rethrows fatal errors such as VirtualMachineError, so those never reach
            // the observer.
            Exceptions.throwIfFatal(ex);
        }

        // The observer receives no items, only the error.
        EmptyDisposable.error(error, observer);
    }
}

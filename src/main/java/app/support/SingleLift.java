/*
 * A Single that applies a SingleOperator at subscribe time. Each subscriber is passed to the
 * operator, which returns the observer that is actually subscribed to the upstream source. If the
 * operator throws or returns null, the subscriber gets an empty disposable and then onError, and
 * the source is not subscribed.
 */
package app.support;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOperator;
import io.reactivex.SingleSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;

public final class SingleLift<T, R> extends Single<R> {

    public final SingleSource<T> source;

    public final SingleOperator<? extends R, ? super T> operator;

    public SingleLift(SingleSource< T> source, SingleOperator<? extends R, ? super T> lift) {
        this.source = source;
        this.operator = lift;
    }

    @Override
    public void subscribeActual(SingleObserver<? super R> observer) {
        SingleObserver liftedObserver;
        try {
            liftedObserver = ObjectHelper.requireNonNull(this.operator.apply(observer), "The onLift returned a null SingleObserver");
        } catch (Throwable th) {
            // Fatal errors are rethrown here instead of being delivered to the observer.
            Exceptions.throwIfFatal(th);
            EmptyDisposable.error(th, observer);
            return;
        }
        this.source.subscribe(liftedObserver);
    }
}

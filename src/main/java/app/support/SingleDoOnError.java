/*
 * Passes a Single's subscription and success through unchanged and, on error, first gives the
 * error to a consumer and then forwards it downstream. If the consumer throws a non-fatal
 * exception, downstream receives a CompositeException holding the original error and the
 * consumer's. Exceptions.throwIfFatal rethrows fatal ones, and in that case this call sends no
 * onError downstream.
 */
package app.support;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

public final class SingleDoOnError<T> extends Single<T> {

	public final SingleSource<T> source;
	public final Consumer<? super Throwable> onErrorConsumer;

	public SingleDoOnError(SingleSource<T> source,
						   Consumer<? super Throwable> onErrorConsumer) {
		this.source = source;
		this.onErrorConsumer = onErrorConsumer;
	}

	@Override
	public void subscribeActual(SingleObserver<? super T> observer) {
		// Each subscriber gets its own OnErrorObserver wrapping it, so the consumer runs once per
		// subscription that fails.
		source.subscribe(new OnErrorObserver(observer));
	}

	public final class OnErrorObserver implements SingleObserver<T> {

		public final SingleObserver<? super T> downstream;

		public OnErrorObserver(SingleObserver<? super T> downstream) {
			this.downstream = downstream;
		}

		@Override
		public void onSubscribe(Disposable disposable) {
			downstream.onSubscribe(disposable);
		}

		@Override
		public void onSuccess(T value) {
			downstream.onSuccess(value);
		}

		@Override
		public void onError(Throwable error) {
			Throwable cause = error;
			try {
				onErrorConsumer.accept(error);
			} catch (Throwable ex) {
				Exceptions.throwIfFatal(ex);
				// The original error comes first in the composite and the consumer's failure
				// second, so downstream still sees the source error.
				cause = new CompositeException(error, ex);
			}
			downstream.onError(cause);
		}
	}
}

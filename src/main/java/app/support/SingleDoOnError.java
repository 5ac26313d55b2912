package app.support;

import io.reactivex.exceptions.CompositeException;

public final class SingleDoOnError<T> extends MaybeBase<T> {

	public final SingleSource<T> source;
	public final Consumer<? super Throwable> onErrorConsumer;

	public SingleDoOnError(SingleSource<T> source,
						   Consumer<? super Throwable> onErrorConsumer) {
		this.source = source;
		this.onErrorConsumer = onErrorConsumer;
	}

	@Override
	public void subscribeActual(SingleObserver2<? super T> observer) {
		source.b(new OnErrorObserver(observer));
	}

	public final class OnErrorObserver implements SingleObserver2<T> {

		public final SingleObserver2<? super T> downstream;

		public OnErrorObserver(SingleObserver2<? super T> downstream) {
			this.downstream = downstream;
		}

		@Override
		public void onSubscribe(Disposable2 disposable) {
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
				Exceptions.b(ex);
				cause = new CompositeException(error, ex);
			}
			downstream.onError(cause);
		}
	}
}

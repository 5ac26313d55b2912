/*
 * Serializes onNext and terminal signals from concurrent producers onto one Observer or Subscriber
 * through a shared work counter and AtomicThrowable. A call that moves the counter off zero owns
 * delivery. A terminal call made during onNext bumps the counter, so the emitting thread finishes
 * the stream. Each Observer method has an identical Subscriber twin.
 */
package app.support;

import io.reactivex.internal.util.AtomicThrowable;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;

/** 接线员与多个生产者共用发出终止或错误事件。  */
public final class ConcurrentErrorHelper {

	public ConcurrentErrorHelper() {
		throw new IllegalStateException("No instances!");
	}

	public static void terminateObserver(Observer<?> s, AtomicInteger wip,
			AtomicThrowable error) {
		// Only the call that finds the counter at zero delivers; a null from terminate() means no
		// error was added, so onComplete is sent.
		if (wip.getAndIncrement() == 0) {
			Throwable ex = error.terminate();
			if (ex != null) {
				s.onError(ex);
			} else {
				s.onComplete();
			}
		}
	}

	public static void terminateSubscriber(Subscriber<?> s, AtomicInteger wip,
											 AtomicThrowable error) {
		if (wip.getAndIncrement() == 0) {
			Throwable ex = error.terminate();
			if (ex != null) {
				s.onError(ex);
			} else {
				s.onComplete();
			}
		}
	}
	/**
	 * 向观察事件添加错误，
	 */
	public static void addErrorObserver(Observer<?> s, Throwable e, AtomicInteger wip,
			AtomicThrowable error) {
		// addThrowable fails after termination, so a late error goes to RxJavaPlugins instead.
		if (error.addThrowable(e)) {
			if (wip.getAndIncrement() == 0) {
				s.onError(error.terminate());
			}
		} else {
			RxJavaPlugins.onError(e);
		}
	}

	public static void addErrorSubscriber(Subscriber<?> s, Throwable e, AtomicInteger wip,
								  AtomicThrowable error) {
		if (error.addThrowable(e)) {
			if (wip.getAndIncrement() == 0) {
				s.onError(error.terminate());
			}
		} else {
			RxJavaPlugins.onError(e);
		}
	}

	public static <T> void emitObserver(Observer<? super T> s, T value, AtomicInteger wip,
			AtomicThrowable error) {
		// The value is dropped when another signal already holds the counter.
		if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
			s.onNext(value);
			// Nonzero means a terminal call arrived during onNext and left delivery to this
			// thread.
			if (wip.decrementAndGet() != 0) {
				Throwable ex = error.terminate();
				if (ex != null) {
					s.onError(ex);
				} else {
					s.onComplete();
				}
			}
		}
	}

	public static <T> void emitSubscriber(Subscriber<? super T> s, T value, AtomicInteger wip,
											  AtomicThrowable error) {
		if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
			s.onNext(value);
			if (wip.decrementAndGet() != 0) {
				Throwable ex = error.terminate();
				if (ex != null) {
					s.onError(ex);
				} else {
					s.onComplete();
				}
			}
		}
	}
}

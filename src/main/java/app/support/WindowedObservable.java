/*
 * Splits an upstream stream into windows that open and close on other sources. Each item of
 * boundary opens a new UnicastSubject window that is sent downstream, and boundaryFactory turns
 * that item into a source whose first item or completion closes the window. Upstream items, open
 * requests and close requests all pass through one queue and are handled by drainLoop in
 * WindowMainObserver, which owns the list of open windows. windowCount counts the main
 * subscription plus each open window, and resources are released when it reaches zero.
 * WindowEndObserver and WindowBoundaryObserver only forward their signals to the main observer.
 */
package app.support;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.queue.MpscLinkedQueue;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.subjects.UnicastSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.QueueDrainObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.SerializedObserver;
import io.reactivex.plugins.RxJavaPlugins;

public final class WindowedObservable<T, B, V> extends AbstractObservableWithUpstream<T, Observable<T>> {
    public final ObservableSource<B> boundary;
    public final Function<? super B, ? extends ObservableSource<V>> boundaryFactory;
    public final int bufferSize;

    public WindowedObservable(ObservableSource<T> source,
                              ObservableSource<B> boundary,
                              Function<? super B, ? extends ObservableSource<V>> boundaryFactory, int bufferSize) {
        super(source);
        this.boundary = boundary;
        this.boundaryFactory = boundaryFactory;
        this.bufferSize = bufferSize;
    }

    @Override
    public void subscribeActual(Observer<? super Observable<T>> t) {
        // Wrapping t in SerializedObserver makes windows emitted from drainLoop and terminal
        // signals from onError or onComplete, which may run on different threads, reach t one at a
        // time.
        source.subscribe(new WindowMainObserver<T, B, V>(new SerializedObserver<Observable<T>>(t), boundary, boundaryFactory, bufferSize));
    }

    public static final class WindowMainObserver<T, B, V> extends QueueDrainObserver<T, Object, Observable<T>>
            implements Disposable {

        public final ObservableSource<B> boundarySource;

        public final Function<? super B, ? extends ObservableSource<V>> boundaryMapper;

        /**
         * Passed to UnicastSubject.create as the buffer size hint for each new window.
         */
        public final int capacityHint;

        /**
         * Holds the end observer of every counted open window; disposing it stops all closing
         * sources at once and makes later add calls return false.
         */
        public final CompositeDisposable boundaryDisposables;

        public Disposable upstream;

        /**
         * Holds the single boundary observer; once DisposableHelper.dispose puts its disposed
         * marker here, no later subscription can claim the slot.
         */
        public final AtomicReference<Disposable> boundaryRef = new AtomicReference<Disposable>();

        /**
         * Touched only by the thread that holds the queue-drain entry, through fastEnter or
         * drainLoop, so the list itself is not synchronized.
         */
        public final List<UnicastSubject<T>> windows;

        /**
         * Starts at 1 for the main subscription and gains one for each subscribed window end
         * observer; the decrement that reaches zero releases resources. Example: two open windows
         * give 3, dispose drops it to 2, and the two closes bring it to 0.
         */
        public final AtomicLong windowCount = new AtomicLong();

        /**
         * Set by dispose or by a mapper failure; it stops new windows from opening but not items
         * from reaching open ones.
         */
        public final AtomicBoolean cancelled = new AtomicBoolean();

        public WindowMainObserver(Observer<? super Observable<T>> actual,
                                  ObservableSource<B> boundarySource,
                                  Function<? super B, ? extends ObservableSource<V>> boundaryMapper, int capacityHint) {
            // Multi-producer queue: upstream, the boundary observer and the end observers may
            // offer from different threads, while only drainLoop polls.
            super(actual, new MpscLinkedQueue<Object>());
            this.boundarySource = boundarySource;
            this.boundaryMapper = boundaryMapper;
            this.capacityHint = capacityHint;
            this.boundaryDisposables = new CompositeDisposable();
            this.windows = new ArrayList<UnicastSubject<T>>();
            windowCount.lazySet(1);
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                // Downstream gets this as its Disposable before the boundary is subscribed, so it
                // may dispose synchronously, and the cancelled check then skips the subscription.
                downstream.onSubscribe(this);

                if (cancelled.get()) {
                    return;
                }

                WindowBoundaryObserver<T, B> boundaryObserver = new WindowBoundaryObserver<T, B>(this);
                // The compare-and-set fails if dispose already stored its marker in boundaryRef,
                // so the boundary is never subscribed after disposal or twice.
                if (boundaryRef.compareAndSet(null, boundaryObserver)) {
                    boundarySource.subscribe(boundaryObserver);
                }
            }
        }

        @Override
        public void onNext(T t) {
            // When fastEnter() is true the item goes straight to every open window. Otherwise it is queued
            // for drainLoop.
            if (fastEnter()) {
                // Fast path: this thread owns the drain, so it emits straight to the open windows;
                // a nonzero result from leave(-1) means other signals were queued meanwhile and
                // must be drained.
                for (UnicastSubject<T> w : windows) {
                    w.onNext(t);
                }

                if (leave(-1) == 0) {
                    return;
                }
            } else {
                // Items are wrapped with NotificationLite so drainLoop can tell them apart from
                // WindowOpenSignal objects in the same queue.
                queue.offer(NotificationLite.next(t));
                if (!enter()) {
                    return;
                }
            }
            drainLoop();
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal signal goes to RxJavaPlugins.onError instead of downstream. error is set
            // before done, and drainLoop reads done before error.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            error = t;
            done = true;
            if (enter()) {
                drainLoop();
            }
            // Drops the main subscription's share of windowCount; the closing sources are disposed
            // here only if no window is still open.
            if (windowCount.decrementAndGet() == 0) {
                boundaryDisposables.dispose();
            }
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            if (enter()) {
                drainLoop();
            }
            if (windowCount.decrementAndGet() == 0) {
                boundaryDisposables.dispose();
            }
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            // Runs once: it stops the boundary source so no new windows open, and it disposes
            // upstream only if no counted window remains, so open windows keep receiving items.
            if (cancelled.compareAndSet(false, true)) {

                DisposableHelper.dispose(boundaryRef);

                if (windowCount.decrementAndGet() == 0) {
                    upstream.dispose();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled.get();
        }

        public void boundaryNext(B open) {
            // A null window marks an open request that carries the boundary value.
            queue.offer(new WindowOpenSignal<T, B>(null, open));
            if (enter()) {
                drainLoop();
            }
        }

        public void boundaryError(Throwable e) {
            // Stops upstream and every closing source before routing the error through onError, so
            // the open windows and downstream receive it.
            upstream.dispose();
            boundaryDisposables.dispose();
            onError(e);
        }

        public void disposeBoundary() {
            boundaryDisposables.dispose();
            DisposableHelper.dispose(boundaryRef);
        }

        public void drainLoop() {
            MpscLinkedQueue<Object> q = (MpscLinkedQueue<Object>) queue;
            Observer<? super Observable<T>> a = downstream;
            List<UnicastSubject<T>> ws = windows;

            int missed = 1;
            for (; ; ) {

                for (; ; ) {
                    // done is read before polling: if it was true and the queue is still empty, no
                    // upstream item can follow.
                    boolean d = done;
                    Object o = q.poll();
                    boolean empty = o == null;

                    // Terminal state: the open windows get the same error or completion as the
                    // main stream, and then the list is cleared.
                    if (d && empty) {
                        disposeBoundary();
                        Throwable e = error;
                        if (e != null) {
                            for (UnicastSubject<T> w : ws) {
                                w.onError(e);
                            }
                        } else {
                            for (UnicastSubject<T> w : ws) {
                                w.onComplete();
                            }
                        }
                        ws.clear();
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    if (o instanceof WindowOpenSignal) {
                        @SuppressWarnings("unchecked")
                        WindowOpenSignal<T, B> windowOpening = (WindowOpenSignal<T, B>) o;

                        // A non-null window is a close request from windowClosed; remove returning
                        // false means the window is already gone, so each window is completed only
                        // once.
                        if (windowOpening.window != null) {
                            // window closed by its end observer
                            if (ws.remove(windowOpening.window)) {
                                windowOpening.window.onComplete();

                                // Zero means this was the last window and the main side had
                                // already ended or been disposed.
                                if (windowCount.decrementAndGet() == 0) {
                                    disposeBoundary();
                                    return;
                                }
                            }
                            continue;
                        }
                        // if cancelled, ignore further open signals
                        if (cancelled.get()) {
                            continue;
                        }

                        // The window is added to the list before it is emitted and before its
                        // closing source is subscribed, so upstream items drained after this point
                        // reach it.
                        UnicastSubject<T> w = UnicastSubject.create(capacityHint);

                        ws.add(w);
                        a.onNext(w);

                        ObservableSource<V> p;
                        try {
                            // A mapper that throws or returns null sets cancelled and errors
                            // downstream; the new window stays in the list without a closing
                            // source.
                            p = ObjectHelper.requireNonNull(boundaryMapper.apply(windowOpening.value), "The ObservableSource supplied is null");
                        } catch (Throwable e) {
                            Exceptions.throwIfFatal(e);
                            cancelled.set(true);
                            a.onError(e);
                            continue;
                        }

                        WindowEndObserver<T, V> endObserver = new WindowEndObserver<T, V>(this, w);

                        // windowCount grows only for an end observer that boundaryDisposables.add
                        // accepted. A refused one is never counted or subscribed.
                        if (boundaryDisposables.add(endObserver)) {
                            windowCount.getAndIncrement();

                            p.subscribe(endObserver);
                        }
                    } else {
                        // A plain item is unwrapped and sent to every open window in the order
                        // they opened.
                        for (UnicastSubject<T> w : ws) {
                            w.onNext(NotificationLite.getValue(o));
                        }
                    }
                }

                // Repeats while leave(-missed) reports work that arrived during this pass.
                missed = leave(-missed);
                if (missed == 0) {
                    return;
                }
            }

        }

        public void windowClosed(WindowEndObserver<T, V> what) {
            // delete removes the end observer from the composite without disposing it, because it
            // has already terminated.
            boundaryDisposables.delete(what);
            queue.offer(new WindowOpenSignal<T, B>(what.window, null));
            if (enter()) {
                drainLoop();
            }
        }

        @Override
        public void accept(Observer<? super Observable<T>> a, Object v) {

        }
    }

    /**
     * Watches one window's closing source: its first item or its completion closes that window,
     * and its error fails the whole operator.
     */
    public static final class WindowEndObserver<T, V> extends DisposableObserver<V> {
        public final WindowMainObserver<T, ?, V> parent;
        public final UnicastSubject<T> window;

        /**
         * Guards against a second terminal signal; a duplicate error goes to
         * RxJavaPlugins.onError.
         */
        public boolean done;

        public WindowEndObserver(WindowMainObserver<T, ?, V> parent, UnicastSubject<T> window) {
            this.parent = parent;
            this.window = window;
        }

        @Override
        public void onNext(V t) {
            // The first item is enough: the closing subscription is disposed so no more items
            // arrive, and then the window is closed through onComplete.
            dispose();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            parent.boundaryError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            parent.windowClosed(this);
        }
    }

    /**
     * Forwards the boundary source's signals: items request new windows, an error fails
     * everything, and completion ends the main stream as upstream completion would.
     */
    public static final class WindowBoundaryObserver<T, B> extends DisposableObserver<B> {
        public final WindowMainObserver<T, B, ?> parent;

        public WindowBoundaryObserver(WindowMainObserver<T, B, ?> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            parent.boundaryNext(t);
        }

        @Override
        public void onError(Throwable t) {
            parent.boundaryError(t);
        }

        @Override
        public void onComplete() {
            parent.onComplete();
        }
    }

    /**
     * A queued control signal: a null window with a value set asks for a window to open, and a set
     * window asks for that window to close.
     */
    public static final class WindowOpenSignal<T, B> {

        public final UnicastSubject<T> window;
        public final B value;

        public WindowOpenSignal(UnicastSubject<T> w, B value) {
            this.window = w;
            this.value = value;
        }
    }

}

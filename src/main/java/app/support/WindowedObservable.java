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

import app.support.eg1;
import app.support.f31;
import app.support.h11;
import app.support.ig1;
import app.support.k21;
import app.support.l21;
import app.support.m11;
import app.support.m31;
import app.support.m41;
import app.support.o11;
import app.support.o21;
import app.support.s91;
import app.support.wf1;

/**
 * Splits the source into windows. Each boundary item opens a new UnicastSubject, the source that
 * boundaryFactory builds from that item closes it, and every source item goes to all windows open
 * at that moment.
 */
public final class WindowedObservable<T, B, V> extends s91<T, h11<T>> {
    public final m11<B> boundary;
    public final f31<? super B, ? extends m11<V>> boundaryFactory;
    public final int bufferSize;

    public WindowedObservable(m11<T> source,
                              m11<B> boundary,
                              f31<? super B, ? extends m11<V>> boundaryFactory, int bufferSize) {
        super(source);
        this.boundary = boundary;
        this.boundaryFactory = boundaryFactory;
        this.bufferSize = bufferSize;
    }

    @Override
    public void G5(o11<? super h11<T>> t) {
        q.subscribe(new WindowMainObserver<T, B, V>(new eg1<h11<T>>(t), boundary, boundaryFactory, bufferSize));
    }

    public static final class WindowMainObserver<T, B, V> extends m41<T, Object, h11<T>>
            implements l21 {

        public final m11<B> boundarySource;

        public final f31<? super B, ? extends m11<V>> boundaryMapper;

        public final int capacityHint;

        public final k21 boundaryDisposables;

        public l21 upstream;

        public final AtomicReference<l21> boundaryRef = new AtomicReference<l21>();

        public final List<UnicastSubject<T>> windows;

        public final AtomicLong windowCount = new AtomicLong();

        public final AtomicBoolean cancelled = new AtomicBoolean();

        public WindowMainObserver(o11<? super h11<T>> actual,
                                  m11<B> boundarySource,
                                  f31<? super B, ? extends m11<V>> boundaryMapper, int capacityHint) {
            super(actual, new MpscLinkedQueue<Object>());
            this.boundarySource = boundarySource;
            this.boundaryMapper = boundaryMapper;
            this.capacityHint = capacityHint;
            this.boundaryDisposables = new k21();
            this.windows = new ArrayList<UnicastSubject<T>>();
            // The 1 stands for the main source itself, and each open window adds one. Boundary
            // subscriptions are disposed only at 0. For example, main completes (1 to 0) with no
            // window open.
            windowCount.lazySet(1);
        }

        @Override
        public void onSubscribe(l21 d) {
            // DisposableHelper.validate rejects a second onSubscribe.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                // Downstream gets its Disposable before the boundary is subscribed, so a dispose
                // from inside that call is seen just below.
                V.onSubscribe(this);

                if (cancelled.get()) {
                    return;
                }

                WindowBoundaryObserver<T, B> boundaryObserver = new WindowBoundaryObserver<T, B>(this);
                // compareAndSet ensures the boundary source is subscribed at most once.
                if (boundaryRef.compareAndSet(null, boundaryObserver)) {
                    boundarySource.subscribe(boundaryObserver);
                }
            }
        }

        @Override
        public void onNext(T t) {
            // When g() is true the item goes straight to every open window. Otherwise it is queued
            // for drainLoop.
            if (g()) {
                for (UnicastSubject<T> w : windows) {
                    w.onNext(t);
                }

                if (a(-1) == 0) {
                    return;
                }
            } else {
                W.offer(NotificationLite.next(t));
                if (!b()) {
                    return;
                }
            }
            drainLoop();
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal signal goes to ig1.Y instead of downstream. Z is set before Y, and
            // drainLoop reads Y before Z.
            if (Y) {
                ig1.Y(t);
                return;
            }
            Z = t;
            Y = true;
            if (b()) {
                drainLoop();
            }
            if (windowCount.decrementAndGet() == 0) {
                boundaryDisposables.dispose();
            }
            V.onError(t);
        }

        @Override
        public void onComplete() {
            if (Y) {
                return;
            }
            Y = true;
            if (b()) {
                drainLoop();
            }
            if (windowCount.decrementAndGet() == 0) {
                boundaryDisposables.dispose();
            }
            V.onComplete();
        }

        @Override
        public void dispose() {
            // compareAndSet makes dispose run once. Upstream is disposed only when no window is
            // still open, so open windows keep receiving items.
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
            // A null window marks this queued signal as a request to open a window for the value
            // open.
            W.offer(new WindowOpenSignal<T, B>(null, open));
            if (b()) {
                drainLoop();
            }
        }

        public void boundaryError(Throwable e) {
            // A boundary failure stops upstream and every end observer before the error is
            // signalled.
            upstream.dispose();
            boundaryDisposables.dispose();
            onError(e);
        }

        public void disposeBoundary() {
            boundaryDisposables.dispose();
            DisposableHelper.dispose(boundaryRef);
        }

        public void drainLoop() {
            MpscLinkedQueue<Object> q = (MpscLinkedQueue<Object>) W;
            o11<? super h11<T>> a = V;
            List<UnicastSubject<T>> ws = windows;

            int missed = 1;
            for (; ; ) {

                for (; ; ) {
                    boolean d = Y;
                    Object o = q.poll();
                    boolean empty = o == null;

                    // Termination waits until the queue is empty, so queued items and signals are
                    // delivered first. Every open window then gets the same error or completion.
                    if (d && empty) {
                        disposeBoundary();
                        Throwable e = Z;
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

                        // A non-null window is a close signal queued by windowClosed.
                        if (windowOpening.window != null) {
                            // window closed by its end observer
                            if (ws.remove(windowOpening.window)) {
                                windowOpening.window.onComplete();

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

                        // The window is emitted downstream before its end source is subscribed, so
                        // downstream holds it before it can close.
                        UnicastSubject<T> w = UnicastSubject.create(capacityHint);

                        ws.add(w);
                        a.onNext(w);

                        m11<V> p;
                        try {
                            p = m31.g(boundaryMapper.apply(windowOpening.value), "The ObservableSource supplied is null");
                        } catch (Throwable e) {
                            o21.b(e);
                            cancelled.set(true);
                            a.onError(e);
                            continue;
                        }

                        WindowEndObserver<T, V> endObserver = new WindowEndObserver<T, V>(this, w);

                        // windowCount grows only for an end observer that boundaryDisposables.c
                        // accepted. A refused one is never counted or subscribed.
                        if (boundaryDisposables.c(endObserver)) {
                            windowCount.getAndIncrement();

                            p.subscribe(endObserver);
                        }
                    } else {
                        for (UnicastSubject<T> w : ws) {
                            w.onNext(NotificationLite.getValue(o));
                        }
                    }
                }

                // Repeats while a(-missed) reports work that arrived during this pass.
                missed = a(-missed);
                if (missed == 0) {
                    return;
                }
            }

        }

        public void windowClosed(WindowEndObserver<T, V> what) {
            // The window completes later in drainLoop, so it is serialized with the items still
            // queued for it.
            boundaryDisposables.a(what);
            W.offer(new WindowOpenSignal<T, B>(what.window, null));
            if (b()) {
                drainLoop();
            }
        }

        @Override
        public void f(o11<? super h11<T>> a, Object v) {

        }
    }

    /**
     * The first item or completion from the end source closes this window. An error fails the
     * whole operator, and done ignores repeated signals.
     */
    public static final class WindowEndObserver<T, V> extends wf1<V> {
        public final WindowMainObserver<T, ?, V> parent;
        public final UnicastSubject<T> window;

        public boolean done;

        public WindowEndObserver(WindowMainObserver<T, ?, V> parent, UnicastSubject<T> window) {
            this.parent = parent;
            this.window = window;
        }

        @Override
        public void onNext(V t) {
            // Disposes first so the end source stops emitting, then closes the window.
            dispose();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                ig1.Y(t);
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

    public static final class WindowBoundaryObserver<T, B> extends wf1<B> {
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
            // Completion of the boundary source completes the whole operator.
            parent.onComplete();
        }
    }

    /**
     * Serves as both an open signal (window null, value set) and a close signal (window set, value
     * null).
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

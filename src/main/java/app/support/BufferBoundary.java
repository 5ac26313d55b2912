/*
 * Groups items from a source into collections and emits each collection when a second, boundary
 * source signals. The main subscriber keeps the open collection under its own lock. Upstream items
 * are added to it. Each boundary item swaps in a fresh collection from the supplier and emits the
 * old one. The first completion from either source emits the last collection and completes. An
 * error from either side, or a supplier failure, disposes both subscriptions and forwards the
 * error. For example, items 1, 2, a boundary tick, 3 and then completion yield [1, 2], then [3],
 * then completion.
 */
package app.support;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.QueueDrainObserver;
import io.reactivex.internal.util.QueueDrainHelper;
import io.reactivex.observers.SerializedObserver;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.queue.MpscLinkedQueue;

import java.util.Collection;
import java.util.concurrent.Callable;

public final class BufferBoundary<T, U extends Collection<? super T>, B> extends AbstractObservableWithUpstream<T, U> {
    public final ObservableSource<B> boundary;
    public final Callable<U> bufferSupplier;

    public BufferBoundary(ObservableSource<T> source,
                                    ObservableSource<B> boundary, Callable<U> bufferSupplier) {
        super(source);
        this.boundary = boundary;
        this.bufferSupplier = bufferSupplier;
    }

    @Override
    public void subscribeActual(Observer<? super U> t) {
        // Downstream is wrapped in a SerializedObserver because upstream and the boundary source
        // may signal on different threads, and both paths reach downstream.
        source.subscribe(
                new BufferBoundaryMainSubscriber<T, U, B>(
                        new SerializedObserver<U>(t),
                        bufferSupplier, boundary));
    }

    public static final class BufferBoundaryMainSubscriber<T, U extends Collection<? super T>, B>
            extends QueueDrainObserver<T, U, U> implements Observer<T>, Disposable {

        public final Callable<U> bufferSupplier;
        public final ObservableSource<B> boundary;
        public Disposable upstream;
        public Disposable boundarySubscriber;

        /**
         * The open collection, or null once onComplete has taken it. onNext, onComplete and
         * flushBuffer read and swap it only inside synchronized (this).
         */
        public U buffer;

        public BufferBoundaryMainSubscriber(Observer<? super U> actual,
                                            Callable<U> bufferSupplier, ObservableSource<B> boundary) {
            super(actual, new MpscLinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.boundary = boundary;
        }

        @Override
        public void dispose() {
            // The cancelled check turns a second dispose into a no-op. If enter() wins the work
            // counter, no drain is running, so queued collections are cleared here; otherwise they
            // are left to the running drain.
            if (!cancelled) {
                cancelled = true;
                boundarySubscriber.dispose();
                upstream.dispose();

                if (enter()) {
                    queue.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void accept(Observer<? super U> actual, U value) {
            downstream.onNext(value);
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                U b;

                try {
                    b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The buffer supplied is null");
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);

                    // cancelled is set before returning, so a later dispose() skips
                    // boundarySubscriber, which is still null on this path. The boundary is never
                    // subscribed.
                    cancelled = true;
                    d.dispose();
                    EmptyDisposable.error(ex, downstream);
                    return;
                }

                buffer = b;

                BoundarySubscriber<T, U, B> bs = new BoundarySubscriber<T, U, B>(this);
                boundarySubscriber = bs;

                // bs is stored before downstream gets this Disposable, so a dispose from inside
                // downstream.onSubscribe can reach it. The cancelled check then keeps the boundary
                // from being subscribed at all.
                downstream.onSubscribe(this);

                if (!cancelled) {
                    boundary.subscribe(bs);
                }
            }
        }

        @Override
        public void onNext(T t) {
            synchronized (this) {
                U b = buffer;
                // A null buffer means a completion already emitted the last collection, so late
                // items are dropped.
                if (b == null) {
                    return;
                }

                b.add(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            dispose();
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            U b;
            // Taking the buffer and nulling it under the lock lets only the first completion, from
            // either source, emit; the second finds null and returns.
            synchronized (this) {
                b = buffer;
                if (b == null) {
                    return;
                }
                buffer = null;
            }
            // The last collection is queued and done is set before draining, so drainLoop emits it
            // and then completes downstream.
            queue.offer(b);
            done = true;
            if (enter()) {
                QueueDrainHelper.drainLoop(queue, downstream, false, this, this);
            }
        }

        public void flushBuffer() {
            U next;

            // The replacement is created outside the lock. If the supplier fails, both
            // subscriptions are disposed and the error is forwarded, and the current collection is
            // not emitted.
            try {
                next = ObjectHelper.requireNonNull(bufferSupplier.call(), "The buffer supplied is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                dispose();
                downstream.onError(e);
                return;
            }

            U b;
            synchronized (this) {
                b = buffer;
                // If a completion already took the buffer, the freshly made collection is
                // discarded.
                if (b == null) {
                    return;
                }
                buffer = next;
            }

            // Emits straight to downstream when no drain is running, otherwise queues it, so
            // collections keep their order.
            fastPathOrderedEmit(b, false, this);
        }
    }

    /**
     * Sends every boundary item to flushBuffer, and the boundary's error or completion to the
     * parent's matching handler.
     */
    public static final class BoundarySubscriber<T, U extends Collection<? super T>, B>
            extends AtomicDisposableObserver2<B> {

        public final BufferBoundaryMainSubscriber<T, U, B> parent;

        public BoundarySubscriber(BufferBoundaryMainSubscriber<T, U, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            parent.flushBuffer();
        }

        @Override
        public void onError(Throwable t) {
            parent.onError(t);
        }

        @Override
        public void onComplete() {
            parent.onComplete();
        }
    }
}

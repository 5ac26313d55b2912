package app.support;

import app.support.c41;
import app.support.f31;
import app.support.i21;
import app.support.m11;
import app.support.m31;
import app.support.o11;
import app.support.s91;

/**
 * Applies mapper to each source item and passes the result on, using one MapObserver per
 * subscriber.
 */
public final class ObservableMap<T, U> extends s91<T, U> {
    public final f31<? super T, ? extends U> mapper;

    public ObservableMap(m11<T> source, f31<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void G5(o11<? super U> observer) {
        q.subscribe(new MapObserver<T, U>(observer, mapper));
    }

    public static final class MapObserver<T, U> extends c41<T, U> {
        public final f31<? super T, ? extends U> mapper;

        public MapObserver(o11<? super U> actual, f31<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            // Once this.t is set, further items are dropped.
            if (this.t) {
                return;
            }

            // When u is nonzero, null is passed on and the mapping happens in poll instead.
            if (u != 0) {
                q.onNext(null);
                return;
            }

            U v;

            try {
                // If the mapper throws, the throwable goes to c and this item is not forwarded.
                v = m31.g(mapper.apply(t), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                c(ex);
                return;
            }
            q.onNext(v);
        }

        @Override
        public int requestFusion(int mode) {
            return d(mode);
        }

        @Override
        @i21
        public U poll() throws Exception {
            T t = s.poll();
            // A null from s.poll means no item, so mapper runs only on real items.
            return t != null ? m31.g(mapper.apply(t), "The mapper function returned a null value.") : null;
        }
    }
}

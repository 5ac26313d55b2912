/*
 * Holds the one upstream ObservableSource for an operator that turns T items into U. Each subclass
 * implements subscribeActual and subscribes its own observer to source.
 */
package app.support;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Base of the tree's Observable operators that wrap one upstream source (RxJava's own base for this is
 * package-private).
 */
public abstract class AbstractObservableWithUpstream<T, U> extends Observable<U> {
    protected final ObservableSource<T> source;

    public AbstractObservableWithUpstream(ObservableSource<T> source) {
        this.source = source;
    }
}

/*
 * Keeps the single upstream MaybeSource that a wrapping operator reads from; each subclass
 * implements subscribeActual and subscribes to source there.
 */
package app.support;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

/**
 * Base of the tree's Maybe operators that wrap one upstream source (RxJava's own base for this is
 * package-private).
 */
public abstract class AbstractMaybeWithUpstream<T, R> extends Maybe<R> {
    protected final MaybeSource<T> source;

    public AbstractMaybeWithUpstream(MaybeSource<T> source) {
        this.source = source;
    }
}

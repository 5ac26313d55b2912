/*
 * Presents a MaybeSource as a Maybe with nothing added, so each subscriber talks to the source
 * directly.
 */
package app.support;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;

public final class MaybeUnsafeCreate<T> extends AbstractMaybeWithUpstream<T, T> {
    public MaybeUnsafeCreate(MaybeSource<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        // Hands the observer straight to the source, with no operator in between.
        source.subscribe(observer);
    }
}

/*
 * Runs a flat-map on each rail of a parallel source separately. subscribe wraps every downstream
 * rail subscriber in an RxJava FlowableFlatMap subscriber, built from the stored mapper and
 * settings. It then passes the whole array of wrappers to the upstream in one call, so the rail
 * count is unchanged.
 */
package app.support;

import io.reactivex.internal.operators.flowable.FlowableFlatMap;
import io.reactivex.functions.Function;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class FlatMapFlowable<T, R> extends ParallelFlowable<R> {

    public final ParallelFlowable<T> upstream;

    public final Function<? super T, ? extends Publisher<? extends R>> mapper;

    public final boolean delayErrors;

    public final int maxConcurrency;

    public final int prefetch;

    public FlatMapFlowable(
            ParallelFlowable<T> upstream,
            Function<? super T, ? extends Publisher<? extends R>> mapper,
            boolean delayErrors, int maxConcurrency, int prefetch) {
        this.upstream = upstream;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.prefetch = prefetch;
    }

    @Override
    public int parallelism() {
        // The rail count is taken from the upstream because subscribe pairs exactly one flat-map
        // wrapper with each upstream rail.
        return upstream.parallelism();
    }

    @Override
    public void subscribe(Subscriber<? super R>[] subscribers) {
        // ParallelFlowable.validate checks the array length against parallelism(). On a mismatch
        // it signals an error to every subscriber and returns false, and nothing is subscribed
        // upstream.
        if (validate(subscribers)) {
            int n = subscribers.length;
            @SuppressWarnings("unchecked")
            Subscriber<T>[] parents = new Subscriber[n];

            for (int i = 0; i < n; i++) {
                // Wrapper i takes rail i's items, maps each one to an inner Publisher, and merges
                // up to maxConcurrency of those at a time into subscribers[i], prefetching
                // prefetch items per inner source.
                parents[i] = FlowableFlatMap.subscribe(subscribers[i], mapper, delayErrors, maxConcurrency, prefetch);
            }

            // The upstream is subscribed only after every wrapper has been built, so no rail
            // receives a null subscriber.
            upstream.subscribe(parents);
        }
    }
}

/*
 * An abstract RxFlowable that is also a Processor of the same T, with queries for its terminal
 * state; toSerialized wraps it once in SerializedProcessor and returns an existing wrapper
 * unchanged.
 */
package app.support;

public abstract class FlowableProcessor<T> extends RxFlowable<T> implements Processor<T, T>, w01<T> {
    @NullableResult
    public abstract Throwable getThrowable();
    public abstract boolean hasThrowable();

    public abstract boolean hasSubscribers();

    public abstract boolean hasComplete();

    @f21
    @h21
    public final FlowableProcessor<T> toSerialized() {
        if (this instanceof SerializedProcessor) {
            return this;
        }
        return new SerializedProcessor<T>(this);
    }
}

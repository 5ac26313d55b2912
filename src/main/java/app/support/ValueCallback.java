package app.support;

/**
 * Callback that accepts a value.
 * @param <T> the value type accepted
 */
public interface ValueCallback<T> {
    /**
     * Called with the value.
     * @param value the value
     */
    void accept(T value);
}

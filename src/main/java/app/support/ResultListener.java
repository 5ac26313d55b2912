/*
 * Generic callback with one method for each way a load can end.
 */
package app.support;

/**
 * The outcome of a load: its result, an error (which may be null), or a cancel.
 */
public interface ResultListener<T> {
    void onSuccess(T result);

    void onError(Throwable error);

    void onCancel();
}

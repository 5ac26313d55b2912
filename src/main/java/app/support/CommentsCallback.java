/*
 * Callback pair for an asynchronous request: onSuccess receives the parsed result and onFailure a
 * message string.
 */
package app.support;

/**
 * The result of a server request: the parsed data, or a failure message (which may be empty).
 */
public interface CommentsCallback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}

/*
 * Implemented by callers of HttpRequest; each execute run delivers exactly one call.
 */
package app.support;

/**
 * The answer to an HttpRequest, on the main thread: the HTTP status and body, or -1 and null when no answer came.
 */
public interface HttpCallback {
    void onResponse(int responseCode, String cryptoResponse);
}

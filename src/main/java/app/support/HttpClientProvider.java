/*
 * Derives OkHttpClient builders from one shared client, so every client built from them shares its
 * connection pool and dispatcher while setting its own timeouts.
 */
package app.support;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients that share one connection pool, each with its own timeout.
 */
public class HttpClientProvider {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient.Builder newBuilder() {
        // The no-argument form uses thirty seconds for connect, read and write.
        return newBuilder(30L);
    }

    public static OkHttpClient.Builder newBuilder(long timeoutSeconds) {
        return CLIENT.newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }
}

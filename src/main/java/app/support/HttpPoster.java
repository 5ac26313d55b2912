/*
 * Sends a form post synchronously and returns the body text, with the host rewritten by
 * HostSetting and a client from HttpClientProvider using its default timeout.
 */
package app.support;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking form posts; call off the main thread.
 */
public class HttpPoster {
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Posts data (an encoded form, "k=v&...") to url and returns the answer's body; throws when no answer comes.
     */
    public static String post(String url, String data) throws Exception {
        Request request = new Request.Builder().url(HostSetting.url(url)).post(RequestBody.create(FORM, data)).build();
        // Any status, error ones included, returns its body; the response is closed once the body
        // has been read into a string.
        try (Response response = HttpClientProvider.newBuilder().build().newCall(request).execute()) {
            return response.body().string();
        }
    }
}

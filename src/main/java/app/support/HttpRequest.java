/*
 * Builds a URL-encoded form from a map, posts it on a new thread each time execute runs, and hands
 * the status and body to the callback through a Handler on the main looper. Params, the encrypted
 * flag and the callback are fields set before execute; the worker reads params and the flag when
 * it builds the form, and the posted runnable reads the callback field only when it runs. Any
 * exception is logged and turned into the -1/null answer.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.example.utils.jni;

/**
 * A form post on a thread of its own whose answer reaches an HttpCallback on the main thread. Encrypted, the form
 * goes as the single field gpv, the request cipher of "k=v&...".
 */
public class HttpRequest {
    private Map<String, Object> params;
    private final String url;
    private HttpCallback callback;
    private boolean encrypted;

    public HttpRequest(Map<String, Object> params, String url, HttpCallback callback) {
        this.params = params;
        this.url = url;
        this.callback = callback;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Replaces the constructor's callback for this run and for later ones.
     */
    public void execute(HttpCallback callback) {
        this.callback = callback;
        execute();
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // These start as the no-answer values; if reading the body fails after the status
                // arrived, the callback gets that status with a null body.
                int code = -1;
                String body = null;
                try {
                    Request request = new Request.Builder().url(HostSetting.url(url))
                            .post(RequestBody.create(HttpPoster.FORM, form())).build();
                    try (Response response = HttpClientProvider.newBuilder().build().newCall(request).execute()) {
                        code = response.code();
                        body = response.body().string();
                    }
                } catch (Exception e) {
                    Logger.error("HttpRequest", url, e);
                }
                // Final copies are needed because the anonymous Runnable can capture only
                // effectively final locals.
                final int responseCode = code;
                final String responseBody = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(responseCode, responseBody);
                    }
                });
            }
        }.start();
    }

    private String form() throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs follow the map's iteration order and are UTF-8 URL-encoded, so a space becomes a
        // plus and a null value the text null: a=1 and b="x y" give a=1&b=x+y. An empty map gives
        // an empty form.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return encrypted ? "gpv=" + jni.a(form.toString(), "") : form.toString();
    }
}

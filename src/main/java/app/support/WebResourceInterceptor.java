/*
 * Decides, for each URL a WebView asks for, whether to fetch it from the host HostSetting maps it
 * to. It fetches with OkHttp and wraps the reply as a WebResourceResponse; returning null leaves
 * the WebView to load the URL itself.
 */
package app.support;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests of the app's own web pages (sign-in, account, comments, messages). While HostSetting names another host
 * for the backend, each request is fetched from that host and handed to the WebView; otherwise (null) the WebView
 * loads the URL itself.
 */
public final class WebResourceInterceptor {
    private WebResourceInterceptor() {
    }

    public static WebResourceResponse intercept(WebView view, String url) {
        // When HostSetting.url returns null or the URL unchanged, no other host applies. Non-http
        // schemes, such as data:, always stay with the WebView.
        String target = url == null ? null : HostSetting.url(url);
        if (target == null || target.equals(url) || !url.startsWith("http")) {
            return null;
        }
        try {
            // A new client is built from HttpClientProvider's builder for each request, and
            // execute blocks the calling thread until the reply headers arrive.
            Response response = HttpClientProvider.newBuilder().build()
                    .newCall(new Request.Builder().url(target).build()).execute();
            ResponseBody body = response.body();
            MediaType type = body == null ? null : body.contentType();
            // Without a Content-Type, the reply is treated as text/html in UTF-8.
            String mime = type == null ? "text/html" : type.type() + "/" + type.subtype();
            String charset = type == null || type.charset() == null ? "UTF-8" : type.charset().name();
            // WebResourceResponse rejects an empty reason phrase, which is why "OK" stands in for
            // one. The body stream stays open for the WebView to read and close.
            return new WebResourceResponse(mime, charset, response.code(),
                    response.message().isEmpty() ? "OK" : response.message(), null,
                    body == null ? null : body.byteStream());
        } catch (Exception e) {
            // Any failure, whether I/O or a constructor rejection, returns null so the WebView
            // falls back to loading the original URL.
            Logger.error("WebResourceInterceptor", "intercept " + url, e);
            return null;
        }
    }
}

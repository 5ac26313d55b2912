/*
 * Rewrites backend URLs when the app.backend system property is set, keeping each URL's path and
 * query; HttpPoster and HttpRequest pass every URL through it.
 */
package app.support;

/**
 * Where the app's backend hosts are. The system property {@value #PROPERTY} (e.g. http://127.0.0.1:8080) takes the
 * place of the scheme, host and port of each backend URL, so that a stand-in on this machine answers; unset, the
 * code's own URLs stand.
 */
public final class HostSetting {
    public static final String PROPERTY = "app.backend";

    public static String url(String url) {
        String backend = System.getProperty(PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return backend + (path < 0 ? "/" : url.substring(path));
    }
}

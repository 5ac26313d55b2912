/*
 * Stores one context in a static field for code that has no context of its own; getContext returns
 * null until attach has run.
 */
package app.support;

import android.content.Context;

/**
 * Holds the application context from attachBaseContext on, for helpers whose callers pass none
 * (AppVersionUtil).
 */
public final class BaseContextHelper {
    /**
     * Volatile so that a context set on the main thread is seen by other threads.
     */
    private static volatile Context appContext;

    private BaseContextHelper() {
    }

    public static void attach(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getContext() {
        return appContext;
    }
}

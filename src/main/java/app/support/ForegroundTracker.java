/*
 * Counts started activities across the whole application: when the count rises from 0 to 1, every
 * listener is told of the foreground, and when it falls back to 0, of the background. One tracker
 * is kept per Application. getInstance builds and registers a new one when the application
 * changes, and release unregisters it, drops its listeners and clears the singleton if it is still
 * current. Listeners sit in a copy-on-write list, so one added or cleared during a notification
 * does not disturb the loop.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app's first activity starts (foreground) and its last one stops
 * (background), from the application's activity callbacks.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundTracker instance;

    private final Application application;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started;

    private ForegroundTracker(Application application) {
        this.application = application;
    }

    /** The first call for an application registers the tracker with it. */
    public static synchronized ForegroundTracker getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (instance == null || instance.application != app) {
            instance = new ForegroundTracker(app);
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void release(Context context) {
        synchronized (ForegroundTracker.class) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            listeners.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1 and no
        // background event fires in between.
        if (++started == 1) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when an activity that started before
        // registration stops; the count then stays 0 and nothing fires.
        if (started > 0 && --started == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Declares only the AppStateListener callbacks, for a URL to open, a cancel, and a load's error or
 * progress text; the private constructor blocks instances.
 */
package app.support;

/**
 * Holds the listener through which the main screen hears of a page it should open and of the state of a load.
 */
public final class AppStateMonitor {

    private AppStateMonitor() {
    }

    public interface AppStateListener {
        void onOpenUrl(String url);

        void onCancel();

        void onLoadError(String message);

        void onLoadMessage(String message);
    }
}

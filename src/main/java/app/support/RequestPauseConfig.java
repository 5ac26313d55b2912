/*
 * A fixed switch whose method always returns true.
 */
package app.support;

/** Whether screens pause their image requests when they end; on in this build. */
public class RequestPauseConfig {

    public static boolean isEnabled() {
        return true;
    }
}

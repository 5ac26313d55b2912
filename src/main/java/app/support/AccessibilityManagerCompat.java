/*
 * Adapts app-level accessibility and touch-exploration listener interfaces to the platform
 * AccessibilityManager. Registration wraps each listener in a platform-facing wrapper whose equals
 * and hashCode defer to the wrapped listener. Because of that, removal can build a fresh wrapper
 * and still match the one added earlier. Touch-exploration calls return false below API 19 or for
 * a null listener, without touching the manager. The deprecated query methods pass straight
 * through to the manager.
 */
package app.support;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.List;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Holds static helpers and nested listener types. Every helper that gets past its early returns
 * dereferences accessibilityManager, so callers must pass a non-null manager.
 */
public final class AccessibilityManagerCompat {

    @Deprecated
    public static boolean addAccessibilityStateChangeListener(
            AccessibilityManager accessibilityManager,
            AccessibilityStateListener listener) {
        // A null listener returns false before the manager is touched, so no wrapper holding null
        // is ever built; the wrapper's equals and hashCode would throw on one.
        if (listener == null) {
            return false;
        }
        // The platform holds the wrapper, not the caller's listener, and each state change reaches
        // the caller through the wrapper's forwarding method.
        return accessibilityManager.addAccessibilityStateChangeListener(
                new AccessibilityStateListenerWrapper(listener));
    }

    public static boolean addTouchExplorationStateChangeListener(
            AccessibilityManager accessibilityManager,
            TouchExplorationListener listener) {
        // The platform touch-exploration listener type exists only from API 19, the same level as
        // the @RequiresApi on TouchExplorationListenerWrapper; older devices get false, meaning
        // nothing was registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        return accessibilityManager.addTouchExplorationStateChangeListener(
                new TouchExplorationListenerWrapper(listener));
    }

    @Deprecated
    public static List<AccessibilityServiceInfo> getEnabledAccessibilityServiceList(
            AccessibilityManager accessibilityManager, int feedbackType) {
        return accessibilityManager.getEnabledAccessibilityServiceList(feedbackType);
    }

    @Deprecated
    public static List<AccessibilityServiceInfo> getInstalledAccessibilityServiceList(
            AccessibilityManager accessibilityManager) {
        return accessibilityManager.getInstalledAccessibilityServiceList();
    }

    @Deprecated
    public static boolean isTouchExplorationEnabled(
            AccessibilityManager accessibilityManager) {
        return accessibilityManager.isTouchExplorationEnabled();
    }

    @Deprecated
    public static boolean removeAccessibilityStateChangeListener(
            AccessibilityManager accessibilityManager,
            AccessibilityStateListener listener) {
        if (listener == null) {
            return false;
        }
        // Removal passes a new wrapper, which matches the registered one because wrapper equality
        // compares the wrapped listeners, so the same listener object added earlier is found.
        return accessibilityManager.removeAccessibilityStateChangeListener(
                new AccessibilityStateListenerWrapper(listener));
    }

    public static boolean removeTouchExplorationStateChangeListener(
            AccessibilityManager accessibilityManager,
            TouchExplorationListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        return accessibilityManager.removeTouchExplorationStateChangeListener(
                new TouchExplorationListenerWrapper(listener));
    }

    /**
     * Listener for the system accessibility state. To listen for changes to the
     * accessibility state on the device, implement this interface and register
     * it with the system by calling
     * {@link AccessibilityManagerCompat#addAccessibilityStateChangeListener}.
     */

    @Deprecated
    public interface AccessibilityStateListener {

        @Deprecated
        void onAccessibilityStateChanged(boolean enabled);

    }

    /**
     * Declares no members, so subclasses still implement onAccessibilityStateChanged themselves.
     */
    @Deprecated
    public abstract static class AccessibilityStateListenerAdapter
            implements AccessibilityStateListener {

    }

    /**
     * Listener for the system touch exploration state. To listen for changes to
     * the touch exploration state on the device, implement this interface and
     * register it with the system by calling
     * {@link AccessibilityManagerCompat#addTouchExplorationStateChangeListener}.
     */
    public interface TouchExplorationListener {

        public void onTouchExplorationStateChanged(boolean enabled);
    }

    public static class AccessibilityStateListenerWrapper
            implements AccessibilityManager.AccessibilityStateChangeListener {
        public AccessibilityStateListener listener;

        public AccessibilityStateListenerWrapper(@NonNull AccessibilityStateListener listener) {
            this.listener = listener;
        }

        /**
         * Two wrappers are equal exactly when their wrapped listeners are equal by the listener's
         * own equals, which is what lets removal with a fresh wrapper find the registered one.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof AccessibilityStateListenerWrapper)) return false;
            AccessibilityStateListenerWrapper wrapper = (AccessibilityStateListenerWrapper) other;
            return listener.equals(wrapper.listener);
        }

        /**
         * Hashes as the wrapped listener does, so wrappers that are equal also hash alike.
         */
        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            listener.onAccessibilityStateChanged(enabled);
        }
    }

    /**
     * Annotated for API 19 because the platform interface it implements is absent below that
     * level; the add and remove helpers check the same level first.
     */
    @RequiresApi(19)
    public static final class TouchExplorationListenerWrapper
            implements AccessibilityManager.TouchExplorationStateChangeListener {
        public final TouchExplorationListener listener;

        public TouchExplorationListenerWrapper(@NonNull TouchExplorationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTouchExplorationStateChanged(boolean enabled) {
            listener.onTouchExplorationStateChanged(enabled);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof TouchExplorationListenerWrapper)) return false;

            final TouchExplorationListenerWrapper wrapper =
                    (TouchExplorationListenerWrapper) other;
            return listener.equals(wrapper.listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}

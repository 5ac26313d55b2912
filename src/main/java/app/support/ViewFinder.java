/*
 * Wraps findViewById so the found view comes back already typed for the caller's variable.
 */
package app.support;

import android.app.Activity;
import android.view.View;

/**
 * findViewById with the result cast to the type the caller assigns it to.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The cast is unchecked. A wrong target type fails with ClassCastException at the caller's
     * assignment, and an id that isn't found gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}

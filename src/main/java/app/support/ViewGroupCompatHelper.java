/*
 * Provides static helpers that call ViewGroup methods directly on newer API levels and fall back
 * on older ones: layout mode below API 18, and nested scroll axes and transition-group state below
 * API 21. Getters with no fallback return a fixed default. setTransitionGroup and
 * isTransitionGroup share a view tag, so a value set before API 21 is read back by the getter.
 */
package app.support;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.R;
import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

public final class ViewGroupCompatHelper {

    /** Use clip boundaries when performing layout bounds calculations */
    public static final int LAYOUT_MODE_CLIP_BOUNDS = 0;
    /** Use view bounds in the optical alignment mode when performing layout bounds calculations */
    public static final int LAYOUT_MODE_OPTICAL_BOUNDS = 1;

    /**
     * Returns the current mode of layout bounds calculation used by this ViewGroup. Its layout math
     * is affected by clipping and optical bounds parameters.
     */
    public static int getLayoutMode(@NonNull ViewGroup group) {
        // Below API 18 this always reports clip bounds, which matches setLayoutMode doing nothing
        // there.
        if (Build.VERSION.SDK_INT >= 18) {
            return group.getLayoutMode();
        }
        return LAYOUT_MODE_CLIP_BOUNDS;
    }

    public static int getNestedScrollAxes2(@NonNull ViewGroup group) {
        // Before API 21, only groups that implement NestedScrollingParent can report their axes.
        // Every other group gets 0, meaning no axes.
        if (Build.VERSION.SDK_INT >= 21) {
            return group.getNestedScrollAxes();
        } else if (group instanceof NestedScrollingParent) {
            return ((NestedScrollingParent) group).getNestedScrollAxes();
        }
        return 0;
    }

    /**
     * Returns whether this ViewGroup is considered a unit for framework transitions. If
     * false, the framework will traverse into its children to resolve what to
     * transition on.
     */
    public static boolean isTransitionGroup(@NonNull ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 21) {
            return viewGroup.isTransitionGroup();
        } else {
            // Before API 21, a tag of true makes the group a transition group, and so does a
            // background or a background tint list. A tag of false does not override those: for
            // example, a group with tag false and a background still returns true.
            final Boolean value = (Boolean) viewGroup.getTag(R.id.tag_transition_group);
            return ((value != null && value) || viewGroup.getBackground() != null
                    || ViewCompat.getBackgroundTintList(viewGroup) != null);
        }
    }

    /**
     * Forwards a child's request to send an accessibility event to
     * {@link ViewGroup#onRequestSendAccessibilityEvent(View, AccessibilityEvent)}.
     */
    @Deprecated
    public static boolean onRequestSendAccessibilityEvent(ViewGroup group, View child,
            AccessibilityEvent event) {
        return group.onRequestSendAccessibilityEvent(child, event);
    }

    /**
     * Sets the mode used by this ViewGroup to calculate its layout bounds math.
     *
     * @param layoutMode This can be either the default {@link #LAYOUT_MODE_CLIP_BOUNDS}, or
     *                   {@link #LAYOUT_MODE_OPTICAL_BOUNDS}.
     */
    public static void setLayoutMode(@NonNull ViewGroup group, int layoutMode) {
        // Below API 18 the requested mode is ignored without any signal to the caller.
        if (Build.VERSION.SDK_INT >= 18) {
            group.setLayoutMode(layoutMode);
        }
    }

    @Deprecated
    public static void setMotionEventSplittingEnabled(ViewGroup group, boolean split) {
        group.setMotionEventSplittingEnabled(split);
    }

    /**
     * Provide a signal to the framework that this ViewGroup will or will not
     * behave like a unit for transitions. If <code>isTransitionGroup</code> is false,
     * the framework will traverse into the ViewGroup to figure out which
     * elements to transition. If <code>isTransitionGroup</code> is true,
     * the framework will assume that the ViewGroup has elements to transition, but
     * does not need to traverse into the ViewGroup to figure out which elements to
     * transition.
     *
     * <p>Before API 21 the value is stored as a boolean tag under
     * {@code R.id.tag_transition_group}.
     * </p>
     */
    public static void setTransitionGroup(@NonNull ViewGroup viewGroup, boolean isTransitionGroup) {
        if (Build.VERSION.SDK_INT >= 21) {
            viewGroup.setTransitionGroup(isTransitionGroup);
        } else {
            // The boolean is boxed and stored under the tag that isTransitionGroup reads back.
            viewGroup.setTag(R.id.tag_transition_group, isTransitionGroup);
        }
    }
}

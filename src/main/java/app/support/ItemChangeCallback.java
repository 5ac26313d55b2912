/*
 * Declares a callback that reports a changed position to a nested listener, which then receives
 * that position along with a Scheduler.Worker.
 */
package app.support;

import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;

public interface ItemChangeCallback {
    public interface ItemChangeListener {
        public void onItemChanged(int position, @NonNull Scheduler.Worker item);
    }

    public abstract void onItemChanged(int position, @NonNull ItemChangeListener listener);
}

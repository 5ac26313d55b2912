package app.support;

public interface ItemChangeCallback {
    public interface ItemChangeListener {
        public void onItemChanged(int position, @NonNullParam TaskScheduler.TaskWorker item);
    }

    public abstract void onItemChanged(int position, @NonNullParam ItemChangeListener listener);
}

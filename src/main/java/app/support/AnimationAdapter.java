/*
 * Wraps another RecyclerView adapter, forwarding view creation, binding, view types, ids, item
 * count and recycling to it, and plays the animators a subclass returns from getAnimators on each
 * newly bound item view. The highest animated position is kept in lastPosition. With firstOnly
 * set, rows bound again at or below that position are reset through ViewHelper.clear instead of
 * animating.
 */
package app.support;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import jp.wasabeef.recyclerview.internal.ViewHelper;

public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int duration = 300;
    public Interpolator interpolator = new LinearInterpolator();
    /**
     * Starts at -1 so position 0 animates on its first bind, and each animated bind raises it to
     * that position.
     */
    public int lastPosition = -1;
    public boolean firstOnly = true;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

    public AnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        this.wrappedAdapter = wrapped;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.wrappedAdapter.onBindViewHolder(holder, position);
        // The position used comes from the holder after the wrapped adapter has bound it. Example
        // with firstOnly: binding 0, 1 and 2 animates each and leaves lastPosition at 2; scrolling
        // back binds 1, and 1 > 2 fails, so the view is cleared.
        position = holder.getAdapterPosition();
        if (!this.firstOnly || position > this.lastPosition) {
            for (Animator anim : getAnimators(holder.itemView)) {
                anim.setDuration(this.duration).start();
                anim.setInterpolator(this.interpolator);
            }
            this.lastPosition = position;
            return;
        }
        ViewHelper.clear(holder.itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.wrappedAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering the observer on the wrapped adapter too means notify calls made on that
        // adapter reach the RecyclerView without this adapter relaying them.
        this.wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        this.wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemViewType(int position) {
        return this.wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return this.wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return this.wrappedAdapter.getItemCount();
    }

    public abstract Animator[] getAnimators(View view);

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getWrappedAdapter() {
        return this.wrappedAdapter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Lowering it, for example back to -1, lets positions above the new value animate again when
     * firstOnly is set.
     */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}

/*
 * Wraps a NewsAdapter and appends one footer row: counts, view types, holders and binding for
 * positions below the inner count go to the inner adapter, and the last position gets a TextView
 * footer whose text comes from the inner adapter's footerText. The wrapper listens to the inner
 * adapter and re-announces its changes so the RecyclerView sees them.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;

/**
 * Shows a NewsAdapter's rows and, after them, a footer that tells how loading more went. Changes of
 * the inner adapter pass through unchanged: its position getItemCount() is the footer.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from every view type the inner adapter returns, or an inner row would get a
     * footer holder.
     */
    private static final int TYPE_FOOTER = -1;

    private final NewsAdapter inner;

    public LoadMoreAdapter(NewsAdapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the inner count: with 3 rows the footer sits at position 3, and with no
        // rows it is the only item, at 0.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_footer, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        // The footer layout's root must be a TextView for this cast. footerText is used as a
        // string resource id, with 0 meaning no text; the view is then made invisible, so it still
        // takes up its space in the list.
        TextView text = (TextView) holder.itemView;
        text.setVisibility(inner.footerText == 0 ? View.INVISIBLE : View.VISIBLE);
        if (inner.footerText != 0) {
            text.setText(inner.footerText);
        }
    }
}

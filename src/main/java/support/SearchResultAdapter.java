/*
 * Binds search results to rows that show the name and the brand with the model, and reports row
 * clicks by adapter position. A scroll listener asks the OnLoadMoreListener for more rows when the
 * last row comes into view. The loading flag keeps that request from repeating until the load
 * callback, refresh or notifyItemsInserted clears it.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.search.model.SearchDetailModel;

import java.util.List;

/**
 * The search results, one row a device. Scrolling to the last row asks the OnLoadMoreListener for
 * more, once until it reports back through the LoadMoreCallback.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {
    private List<SearchDetailModel> items;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load-more request goes out and cleared by the callback, refresh or
     * notifyItemsInserted; while it is set, no further requests are made.
     */
    private boolean loading;

    private final LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {
        @Override
        public void onLoadComplete(Context context) {
            loading = false;
        }
    };

    public SearchResultAdapter(List<SearchDetailModel> items, RecyclerView recyclerView) {
        this.items = items;
        // The RecyclerView must use a LinearLayoutManager, because the listener casts to that
        // type.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                // Only downward scrolls (dy > 0) that show the last row start a load; with 20
                // rows, that means last visible position 19 or higher.
                if (dy > 0 && !loading && onLoadMoreListener != null
                        && manager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    // The flag is set before the call, so further scroll events during the load do
                    // not request again.
                    loading = true;
                    onLoadMoreListener.onLoadMore(loadMoreCallback);
                }
            }
        });
    }

    public void setItems(List<SearchDetailModel> items) {
        // The adapter is not notified here; call refresh or notifyItemsInserted afterwards.
        this.items = items;
    }

    /** Shows the items as they are now; a new list of results also ends a pending load. */
    public void refresh() {
        loading = false;
        notifyDataSetChanged();
    }

    /** Shows count results added after position (the last result there was before). */
    public void notifyItemsInserted(int position, int count) {
        loading = false;
        // With 20 results the position is 19, and count 10 marks rows 20 to 29 as inserted.
        notifyItemRangeInserted(position + 1, count);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        // The item list must not be null.
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        SearchDetailModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.model.setText(item.getBrand() + " " + item.getModel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it takes into account rows inserted
                    // after this row was bound.
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView model;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.search_result_name);
            model = view.findViewById(R.id.search_result_model);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreCallback callback);
    }

    /**
     * The adapter passes its own instance of this callback; calling onLoadComplete clears the
     * loading flag whatever context is given.
     */
    public interface LoadMoreCallback {
        void onLoadComplete(Context context);
    }
}

/*
 * Adapter positions shift by one while banners is non-empty: position 0 is the banner pager and
 * article i sits at i + 1. The loading and noMoreData flags gate the scroll listener, so only one
 * load-more request is pending at a time and none is made after the list is reported complete.
 * loadMoreCallback clears the flags and rewrites footerText. Callers change the lists with
 * setNews, appendNews and setBanners, which notify nothing, and then call refresh or
 * notifyNewsInserted.
 */
package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.news.model.NewsInfoData;

import java.util.List;

/**
 * The news list: a banner pager (NewsHeaderFragment pages) on top while there are banners, then one
 * row per article. Scrolling to the end asks the LoadMoreListener for the next page; the state of
 * that request shows in the footer that LoadMoreAdapter adds.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_NEWS = 1;

    /** Posts the load-more requests, which may not run inside a scroll callback. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final FragmentActivity activity;
    private final RecyclerView recyclerView;
    private final List<NewsInfoData> news;
    private final List<NewsInfoData> banners;
    private LoadMoreListener loadMoreListener;
    private OnItemClickListener onItemClickListener;
    /**
     * True from the scroll trigger until a loadMoreCallback method runs. While it is set, further
     * scrolling starts no request.
     */
    private boolean loading;
    /**
     * Set by onNoMoreData and cleared only by refresh. While it is set, reaching the end asks for
     * nothing.
     */
    private boolean noMoreData;
    /** What the footer says: 0 for nothing, else a string resource. */
    int footerText;

    /**
     * Every outcome clears loading through finishLoading. Only onNoMoreData also blocks later
     * requests, so after onNetworkError the next downward scroll to the end tries again.
     */
    private final LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {
        @Override
        public void onNoMoreData(Context context) {
            noMoreData = true;
            finishLoading(R.string.have_no_more);
        }

        @Override
        public void onLoadFinished(Context context) {
            finishLoading(0);
        }

        @Override
        public void onNetworkError(Context context) {
            finishLoading(R.string.network_error);
        }
    };

    public NewsAdapter(FragmentActivity activity, RecyclerView recyclerView, List<NewsInfoData> news,
            List<NewsInfoData> banners) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.news = news;
        this.banners = banners;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                // Fires only when all of these hold: the scroll is downward (dy > 0), the last
                // item is visible, no request is pending, more data is possible, a listener is set
                // and at least one article exists. An empty article list therefore never pages.
                if (dy > 0 && !loading && !noMoreData && loadMoreListener != null && !news.isEmpty()
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    // Set before posting, so scroll events that arrive before the posted run sees
                    // loading and do nothing.
                    loading = true;
                    footerText = R.string.now_downloading;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getItemCount counts only the banner row and the articles, so it
                            // equals the footer's position. For example, banners plus 10 articles
                            // put the footer at 11.
                            notifyItemChanged(getItemCount());
                            loadMoreListener.loadMore(loadMoreCallback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends the pending request and redraws the footer with text; 0 leaves the footer blank.
     */
    private void finishLoading(int text) {
        loading = false;
        footerText = text;
        notifyItemChanged(getItemCount());
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made through it appear only after a notify call.
     */
    public List<NewsInfoData> getNewsList() {
        return news;
    }

    /**
     * Refills the shared list in place without notifying, so refresh must follow. A null list just
     * empties it.
     */
    public void setBanners(List<NewsInfoData> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
    }

    /**
     * Same rule as setBanners: refresh must follow, and null leaves no articles.
     */
    public void setNews(List<NewsInfoData> list) {
        news.clear();
        appendNews(list);
    }

    /**
     * Adds at the end without notifying; pair it with notifyNewsInserted. A null list adds
     * nothing.
     */
    public void appendNews(List<NewsInfoData> list) {
        if (list != null) {
            news.addAll(list);
        }
    }

    /** Shows the lists as they are now, from the first page on. */
    public void refresh() {
        // Allows paging again after onNoMoreData. The loading flag is left as it is.
        noMoreData = false;
        footerText = 0;
        notifyDataSetChanged();
    }

    /**
     * Shows count articles added after the article before position (an index into the articles,
     * as NewsFragment counts it).
     */
    public void notifyNewsInserted(int position, int count) {
        // Adds one for the banner row. For example, with banners, position 9 and count 10 notify
        // adapter positions 11 to 20.
        notifyItemRangeInserted(position + 1 + (banners.isEmpty() ? 0 : 1), count);
    }

    @Override
    public int getItemCount() {
        // One row for the whole banner pager plus one per article; the footer is not counted here.
        return news.size() + (banners.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return !banners.isEmpty() && position == 0 ? TYPE_BANNER : TYPE_NEWS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.item_news_banner, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new NewsHolder(inflater.inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to an article index by removing the banner row, so
        // position 1 binds article 0 when banners exist.
        if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(news.get(position - (banners.isEmpty() ? 0 : 1)));
            return;
        }
        // A new pager adapter is built on every bind, so a rebind after refresh shows the current
        // banners.
        ViewPager pager = holder.itemView.findViewById(R.id.news_banner_pager);
        // Copied into an array, so the pager's count and pages stay fixed until the next bind,
        // even if banners changes meanwhile.
        final NewsInfoData[] pages = banners.toArray(new NewsInfoData[0]);
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int index) {
                return NewsHeaderFragment.newInstance(index, pages[index]);
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    /** The manager of the fragment that shows the list, for the banner pages. */
    private FragmentManager fragmentManager() {
        try {
            // findFragment throws IllegalStateException when the RecyclerView is not inside a
            // fragment's view, which leads to the activity's manager.
            return FragmentManager.findFragment(recyclerView).getChildFragmentManager();
        } catch (IllegalStateException e) {
            return activity.getSupportFragmentManager();
        }
    }

    private class NewsHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView summary;
        private final ImageView image;

        NewsHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            summary = view.findViewById(R.id.news_summary);
            image = view.findViewById(R.id.news_image);
        }

        void bind(final NewsInfoData data) {
            title.setText(data.getTitle());
            // With an origin, the summary reads like "Source · text"; an empty or null origin
            // shows the summary alone.
            summary.setText(TextUtils.isEmpty(data.getOrigin()) ? data.getSummary()
                    : data.getOrigin() + " · " + data.getSummary());
            // Prefers the first entry of the image list and falls back to picture only when the
            // list is null or empty.
            String picture = data.getImageList() != null && !data.getImageList().isEmpty()
                    ? data.getImageList().get(0) : data.getPicture();
            // An empty or null picture hides the image entirely instead of leaving an empty slot.
            image.setVisibility(TextUtils.isEmpty(picture) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(picture)) {
                GlideHelper.getRequestManagerForContext(image.getContext()).load(picture)
                        .placeholder(R.drawable.item_news_defualt_img).into(image);
            }
            // The listener reads onItemClickListener at click time, so a listener set after
            // binding still applies.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, data);
                    }
                }
            });
        }
    }

    public interface LoadMoreListener {
        void loadMore(LoadMoreCallback callback);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, NewsInfoData data);
    }

    /** How a load-more request ended. */
    public interface LoadMoreCallback {
        void onNoMoreData(Context context);

        void onLoadFinished(Context context);

        void onNetworkError(Context context);
    }
}

/*
 * Runs a keyword search screen: the user types a query, SearchHelper performs the request, and the
 * results come back as messages to messageHandler. The handler then switches between the loading,
 * failure, empty and result views. Results are kept in the results list that the adapter displays;
 * a refresh replaces its contents and a load-more appends to it. pageIndex and pageCount come from
 * each returned SearchResult and decide in onLoadMore whether another page is requested with the
 * stored keyword. onCreate must build the views and adapter in initViews before bindListeners
 * attaches listeners to them.
 */
package com.example.benchmark.ui.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.search.model.SearchDetailModel;

import java.util.ArrayList;
import java.util.List;

import app.support.AppIdentity;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.KeyboardUtils;
import support.ProductRouter;
import app.support.SearchHelper;
import app.support.SearchResult;
import support.SearchResultAdapter;
import app.support.ToastHelper;
import app.support.ViewFinder;

public class ActivitySearch extends BaseActivity implements View.OnClickListener, SearchResultAdapter.OnItemClickListener, SearchResultAdapter.OnLoadMoreListener {
    public static final String ACTION_SEARCH = "Action.Search.Main";

    /**
     * messageHandler switches on these msg.what values to tell a failure, a first page and an
     * appended page apart.
     */
    public static final int MSG_ERROR = 1;
    public static final int MSG_LOAD_MORE = 2;
    public static final int MSG_REFRESH = 0;
    public static final String TAG = ActivitySearch.class.getSimpleName();

    public LinearLayoutManager layoutManager;
    public LinearLayout loadFailLayout;

    public LinearLayout loadingLayout;

    public TextView noResultView;

    public RecyclerView resultRecycler;
    public EditText searchEditText;

    public ImageView startSearchButton;

    public String keyword;

    public SearchResultAdapter resultAdapter;

    /**
     * The same list instance is handed to the adapter in initViews and again on every result, and
     * it is changed in place rather than replaced.
     */
    public List<SearchDetailModel> results = new ArrayList();

    public Button reloadButton;
    /**
     * Both start at 1, so before any search onLoadMore sees no further page and requests nothing.
     */
    public int pageIndex = 1;

    public int pageCount = 1;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the activity, where the view changes below run.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    resultRecycler.setVisibility(View.VISIBLE);
                    // msg.obj must be a SearchResult for both refresh and load-more messages; any
                    // other type fails the cast.
                    SearchResult result = (SearchResult) msg.obj;
                    pageIndex = result.getPage().getIndex();
                    pageCount = result.getPage().getCount();
                    // Clearing before adding makes a new search replace the previous results
                    // instead of extending them.
                    results.clear();
                    results.addAll(result.getItems());
                    resultAdapter.setItems(results);
                    resultAdapter.refresh();
                    if (result.getItems().size() > 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                    // An empty result hides the list and shows the no-result text.
                    if (result.getItems().size() <= 0) {
                        resultRecycler.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_ERROR:
                    loadingLayout.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    resultRecycler.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_MORE:
                    ToastHelper.show(ActivitySearch.this, R.string.pull_to_load_finished);
                    SearchResult result2 = (SearchResult) msg.obj;
                    pageIndex = result2.getPage().getIndex();
                    pageCount = result2.getPage().getCount();
                    results.addAll(result2.getItems());
                    resultAdapter.setItems(results);
                    // The insert start is derived from the new page number with 20 items per page:
                    // after page 2 arrives the range starts at (2 - 1) * 20 - 1 = 19, with a count
                    // equal to the number of new items.
                    resultAdapter.notifyItemsInserted((pageIndex - 1) * 20 - 1, result2.getItems().size());
                    break;
            }
        }
    };

    public static Intent newIntent(Context context) {
        return newIntentWithAction(context, ACTION_SEARCH);
    }

    /**
     * Sets an action on the explicit intent; newIntent uses ACTION_SEARCH.
     */
    public static Intent newIntentWithAction(Context context, String action) {
        Intent intent = new Intent(context, ActivitySearch.class);
        intent.setAction(action);
        return intent;
    }

    private void initViews() {
        searchEditText = (EditText) ViewFinder.find(this, R.id.search_edit_text);
        searchEditText.requestFocus();
        startSearchButton = (ImageView) ViewFinder.find(this, R.id.start_search_btn);
        noResultView = (TextView) ViewFinder.find(this, R.id.no_result);
        resultRecycler = (RecyclerView) ViewFinder.find(this, R.id.RecyclerViewRank);
        // The failure and loading views come from a different resource package than the rest of
        // the layout.
        loadFailLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail_reload);
        loadingLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_loading);
        loadingLayout.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        resultRecycler.setLayoutManager(layoutManager);
        // The adapter shares the results list, so every later change to that list must be followed
        // by an adapter notification.
        resultAdapter = new SearchResultAdapter(results, resultRecycler);
        resultRecycler.setAdapter(resultAdapter);
    }

    private void bindListeners() {
        startSearchButton.setOnClickListener(this);
        resultAdapter.setOnItemClickListener(this);
        resultAdapter.setOnLoadMoreListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.search);
    }

    @Override
    public void onLoadMore(SearchResultAdapter.LoadMoreCallback callback) {
        // When there is no further page, the callback is told loading finished. The no-more toast
        // appears only while at most 20 results are shown; for example, pageIndex 3 of pageCount 3
        // with 45 results completes without a toast.
        if (pageCount <= pageIndex) {
            if (callback != null) {
                callback.onLoadComplete(this);
            }
            if (results.size() <= 20) {
                ToastHelper.show(this, R.string.have_no_more);
                return;
            }
            return;
        }
        // The current pageIndex is passed on, and the page that comes back through MSG_LOAD_MORE
        // then updates pageIndex and pageCount.
        SearchHelper.searchPage(this, keyword, messageHandler, pageIndex);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes directly into results, so it must match the adapter's ordering of the
        // same list.
        SearchDetailModel model = results.get(position);
        String url = model.getWapUrl();
        String productId = model.getProductid();
        // The product page opens only when AppIdentity.matches passes; otherwise the click does
        // nothing.
        if (AppIdentity.matches(this)) {
            ProductRouter.openProduct(this, url, productId);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The reload button and the search button run the same steps. Each hides the keyboard,
        // trims the query and stores it in keyword for later load-more calls. On empty input it
        // refocuses the field without searching.
        if (id == com.base.infoc.R.id.data_load_fail_reload) {
            KeyboardUtils.hideKeyboard(searchEditText);
            keyword = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                searchEditText.requestFocus();
                return;
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                SearchHelper.search(this, keyword, messageHandler);
            }
        } else if (id == R.id.start_search_btn) {
            KeyboardUtils.hideKeyboard(searchEditText);
            keyword = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                searchEditText.requestFocus();
                return;
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                SearchHelper.search(this, keyword, messageHandler);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initActionBar();
        initViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open when the screen leaves the foreground.
        KeyboardUtils.hideKeyboard(searchEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Shows a pull-to-refresh news list with banners: the first page comes from NewsRepository when
 * online, and from the NewsStore cache when offline or when the request fails. Later pages are
 * fetched as the adapter asks for more. The fragment keeps the current page and the page total; a
 * fresh load or refresh resets page to 1 and replaces the adapter's data, while loadMore appends
 * and follows the server's paging. Item taps may start an APK download on Wi-Fi and open the
 * article in the in-app browser, and the banner controller follows resume, pause and view
 * teardown.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.infoc.R;
import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.news.model.NewsInfoData;
import com.example.utils.downloader.DownloadInfos;
import com.example.utils.downloader.DownloadsService;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment
	implements View.OnClickListener, PtrHandler,
	NewsAdapter.LoadMoreListener, NewsAdapter.OnItemClickListener,
	BannerController.BannerHost {

	public static final String TAG = NewsFragment.class.getSimpleName();
	public PtrFrameLayout ptrLayout;
	public ArticleListener articleListener;

	public LinearLayout loadingView;
	public LinearLayout failView;
	public Button reloadButton;
	public RecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	public NewsAdapter newsAdapter;

	public NewsStore newsStore;
	public NewsRepository newsRepository;
	public BannerController bannerController;

	public List<NewsInfoData> bannerNews = new ArrayList<>();
	public List<NewsInfoData> listNews = new ArrayList<>();
	/**
	 * Page last loaded, starting at 1; maxPage is the server's page total, and its starting 0
	 * makes loadMore report no more data before any load.
	 */
	public int page = 1;
	public int maxPage = 0;

	public static NewsFragment newInstance() {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getScreenTitle() {
		return NewsFragment.class.getSimpleName();
	}

	/**
	 * Must run after rootView is inflated, since every lookup searches it; listener from the base
	 * class serves as the Context for the header, the helpers and the layout manager.
	 */
	private void bindViews() {
		failView = (LinearLayout) ViewFinder.find(rootView, R.id.data_load_fail);
		reloadButton = (Button) ViewFinder.find(rootView, R.id.data_load_fail_reload);
		recyclerView = (RecyclerView) ViewFinder.find(rootView, club.antutu.benchmark.R.id.rv_news_list);
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(listener);

		ptrLayout = (PtrFrameLayout) ViewFinder.find(rootView, club.antutu.benchmark.R.id.ptr_framelayout);
		// Horizontal drags are not taken as a pull, so sideways gestures in the list do not start
		// a refresh.
		ptrLayout.disableWhenHorizontalMove(true);
		ptrLayout.setHeaderView(header);
		ptrLayout.addPtrUIHandler(header);
		loadingView = (LinearLayout) ViewFinder.find(rootView, R.id.data_loading);

		newsRepository = new NewsRepository(listener);
		bannerController = new BannerController(listener);
		newsStore = new NewsStore(listener);
		layoutManager = new LinearLayoutManager(listener);
		recyclerView.setLayoutManager(layoutManager);

		DefaultItemAnimator animator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(animator);

		newsAdapter = new NewsAdapter(
			listener, recyclerView, listNews, bannerNews);
		// The RecyclerView sees LoadMoreAdapter, which wraps the news adapter.
		recyclerView.setAdapter(new LoadMoreAdapter(newsAdapter));

		reloadButton.setOnClickListener(this);
		ptrLayout.setPtrHandler(this);
		newsAdapter.setLoadMoreListener(this);
		newsAdapter.setOnItemClickListener(this);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Online, it shows the spinner and fetches page 1; offline, it goes straight to the cached
		// copy.
		if (NetInfoUtil.isNetworkConnected(listener)) {
			loadingView.setVisibility(View.VISIBLE);
			loadNews();
		} else {
			loadLocalNews();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement ArticleListener leaves the field null.
		try {
			articleListener = (ArticleListener) context;
		} catch (ClassCastException e) {
			// the host does not listen for article events
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		rootView = inflater.inflate(
			club.antutu.benchmark.R.layout.fragment_news, container, false);
		bindViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		bannerController.destroy();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		articleListener = null;
		// Drops pending messages on the adapter's handler so none run after the fragment is gone.
		newsAdapter.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void loadMore(final NewsAdapter.LoadMoreCallback callback) {
		if (NetInfoUtil.isNetworkConnected(listener)) {

			// After a cache load, page and maxPage are both 1, so paging stays off until a network
			// load succeeds.
			if (page >= maxPage) {
				callback.onNoMoreData(listener);
			} else {

				// page is advanced before the request. On success it is replaced by the server's
				// current page, and stepped back if the request fails.
				newsRepository.loadNews(++ page, 100028,
						new CommentsCallback<NewsResponse.Data>() {
							@Override
							public void onFailure(String msg) {
								page--;
								callback.onLoadFinished(listener);
							}

							@Override
							public void onSuccess(NewsResponse.Data obj) {
								loadingView.setVisibility(View.GONE);
								failView.setVisibility(View.GONE);
								ptrLayout.refreshComplete();
								ptrLayout.setVisibility(View.VISIBLE);

								PageInfo pageInfo = obj.getPageInfo();
								page = pageInfo.getCurrentPage();
								maxPage = pageInfo.getTotalPages();
								newsAdapter.appendNews(obj.getNews());
								// The start position is the new list size minus the added count
								// minus one: with 20 items and 10 appended it is 30 - 10 - 1 = 19.
								newsAdapter.notifyNewsInserted(
										newsAdapter.getNewsList().size()
												- obj.getNews().size()
												- 1,
										obj.getNews().size());
								callback.onLoadFinished(listener);

							}
						});
			}
		} else {
			// Offline paging reports a network error to the adapter and shows a toast, leaving
			// page unchanged.
			callback.onNetworkError(listener);
			ToastHelper.show(getContext(),
				getString(club.antutu.benchmark.R.string.net_work_error_try));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bannerController.resume(this);
	}

	@Override
	public void onItemClick(View view, NewsInfoData data) {

		// APK items start a download only on Wi-Fi and when the item URL is non-empty; the
		// download itself uses the APK URL, and the browser is opened in either case.
		if ("apk".equals(data.getExtendType())) {
			if (NetInfoUtil.isWifiConnected(view.getContext())
				&& data.getUrl() != null && !"".equals(data.getUrl())) {
				DownloadInfos infos = new DownloadInfos();
				infos.setFinished(true);
				infos.setPackageName(".apk");
				infos.setUrl(data.getApkUrl());
				infos.setTitle("");
				DownloadsService.startDownload(view.getContext(), infos);
			}
		}

		// Style 3 items use the first entry of the image list as the picture; any exception here,
		// such as an empty list, is caught and the browser is not opened.
		try {
			trackArticleClick(data.getTitle(),
					data.getUrl());
			if (data.getStyle() == 3) {
				WebBrowserActivity.open(view.getContext(),
						data.getUrl(),
						data.getTitle(),
						(String) data.getImageList().get(0),
						data.getTitle(),
						data.getSummary());
			} else {
				WebBrowserActivity.open(view.getContext(),
					data.getUrl(), data.getTitle(),
					data.getPicture(),
					data.getTitle(),
					data.getSummary());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		bannerController.pause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.data_load_fail_reload) {
			// 重新加载网络数据
			page = 1;
			loadingView.setVisibility(View.VISIBLE);
			loadNews();
		}
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout layout) {
		// Page resets before the connectivity check, so an offline refresh still leaves page at 1
		// while the shown list stays as it was.
		page = 1;
		if (!NetInfoUtil.isNetworkConnected(listener)) {
			ToastHelper.show(getContext(),
					getString(club.antutu.benchmark.R.string.net_work_error_try));
			ptrLayout.refreshComplete();
		} else {
			loadNews();
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
									 View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	private void loadNews() {
		newsRepository.loadNews(page, 100028,
				new CommentsCallback<NewsResponse.Data>() {
					@Override
					public void onFailure(String msg) {
						// Any network failure falls back to the cache, which hides the spinner and
						// shows either the cached items or the failure view.
						loadLocalNews();
					}

					@Override
					public void onSuccess(NewsResponse.Data obj) {

						loadingView.setVisibility(View.GONE);
						failView.setVisibility(View.GONE);
						ptrLayout.refreshComplete();
						ptrLayout.setVisibility(View.VISIBLE);

						PageInfo pageInfo = obj.getPageInfo();
						// Takes the server's page numbers and replaces banners and news instead of
						// appending to them.
						page = pageInfo.getCurrentPage();
						maxPage = pageInfo.getTotalPages();
						newsAdapter.setBanners(obj.getBanners());
						newsAdapter.setNews(obj.getNews());
						newsAdapter.refresh();

					}
				});

	}

	/**
	 * Rows whose extend_type is banner become banners and the rest become articles; with no
	 * articles the list is hidden and the failure view with its reload button is shown.
	 */
	private void loadLocalNews() {
		List<NewsInfoData> banners = newsStore.query(
				"extend_type=?",
				new String[] {"banner"});
		List<NewsInfoData> articles = newsStore.query(
				"extend_type!=?",
				new String[] {"banner"});

		loadingView.setVisibility(View.GONE);
		if(articles == null || articles.size() <=0) {
			ptrLayout.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			// 如果有新闻列表，不显示加载失败页面
			failView.setVisibility(View.GONE);
			ptrLayout.setVisibility(View.VISIBLE);
			ptrLayout.refreshComplete();
			page = 1;
			// Cached content counts as a single page, so loadMore reports no more data.
			maxPage = page;
			newsAdapter.setBanners(banners);
			newsAdapter.setNews(articles);
			newsAdapter.refresh();
		}
	}

	private void trackArticleClick(String articleTitle, String url) {
		HashMap<String, String> params = new HashMap<>();
		params.put(listener.getString(club.antutu.benchmark.R.string.article_title),
				articleTitle);
		params.put(listener.getString(club.antutu.benchmark.R.string.article_url), url);
		params.put(listener.getString(club.antutu.benchmark.R.string.article_from_page),
				listener.getString(club.antutu.benchmark.R.string.info));
	}

	public interface ArticleListener {
		void onArticleSelected(String url);
	}
}

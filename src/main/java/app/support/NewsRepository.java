/*
 * Builds a JSON request body from the device language, app version, page and source, sends it
 * through the encrypted Retrofit client, and parses the body on an io thread. The callback is then
 * called on the main thread: onSuccess for code 1 with data, onFailure otherwise. Only a
 * successful first page is written to the NewsStore.
 */
package app.support;

import android.content.Context;

import com.example.benchmark.api.ApiClientOfOfficial;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Loads pages of news from the news server (the Official host). The first page's banners and news
 * are kept in the NewsStore for when no answer comes.
 */
public class NewsRepository {
    public static final String TAG = NewsRepository.class.getSimpleName();

    private final Context context;
    private final NewsStore store;

    public NewsRepository(Context context) {
        // Keeps the application context, which outlives any screen that starts a load.
        this.context = context.getApplicationContext();
        this.store = new NewsStore(context);
    }

    /**
     * Asks for page (counted from 1) of the news of source; the callback runs on the main thread
     * with the page, or with the server's message (empty when no answer came).
     */
    public void loadNews(final int page, int source, final CommentsCallback<NewsResponse.Data> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("lang", AppIdentity.getLanguage(context));
        params.put("page", page);
        params.put("source", source);
        params.put("version_app", AppVersionUtil.getVersionName());
        ApiClientOfOfficial.getInstance().buildEncryptedRetrofit()
                .create(VersionApi.class)
                .getNews(JsonUtil.toJson(params))
                .subscribeOn(Schedulers.io())
                .map((Response<ResponseBody> response) -> {
                    ResponseBody body = response.body();
                    NewsResponse news = response.isSuccessful() && body != null
                            ? JsonUtil.fromJson(body.string(), NewsResponse.class) : null;
                    // A failed status, a missing body or a null parse yields an answer with code 0
                    // and message "", which the subscriber turns into onFailure("").
                    if (news == null) {
                        news = new NewsResponse();
                        news.message = "";
                    } else if (news.getCode() == 1 && news.getData() != null && page == 1) {
                        store.replace(news.getData().getBanners(), news.getData().getNews());
                    }
                    return news;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(news -> {
                    // Code 1 without data also counts as a failure, and in that case the server's
                    // message is passed on.
                    if (news.getCode() == 1 && news.getData() != null) {
                        callback.onSuccess(news.getData());
                    } else {
                        callback.onFailure(news.getMessage());
                    }
                }, throwable -> {
                    Logger.error(TAG, "loadNews", throwable);
                    callback.onFailure("");
                });
    }
}

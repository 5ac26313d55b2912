/*
 * Runs keyword searches over HTTP and reports the outcome to an optional Handler as Messages. Both
 * methods send the keyword, app language, page, platform and app version. The response body goes
 * through jni.b and is parsed once as BaseResponse to read the status. On status 1 it is parsed
 * again as SearchResponse, whose data becomes the message object. search uses what 0 for results
 * and 1 for failures, while searchPage uses what 2 for results, so a handler can tell a first load
 * from a later page.
 */
package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.base.infoc.R;
import com.example.utils.jni;

import java.util.HashMap;

public class SearchHelper {
    public static final String TAG = "SearchHelper";

    public static void searchPage(final Context context, String str, final Handler handler, int page) {
        SearchRequest request = new SearchRequest();
        //搜索请求参数
        HashMap<String, Object> searchRequestParams = new HashMap();
        searchRequestParams.put("keyword", str);
        searchRequestParams.put("lang", AppIdentity.getLanguage(context));
        // Callers pass a zero-based page and the request carries it one-based, so page 0 asks for
        // page 1, the same page search always asks for.
        searchRequestParams.put("page", Integer.valueOf(page + 1));
        searchRequestParams.put("os", "android");
        searchRequestParams.put("version_app", AppVersionUtil.getVersionName());
        request.setParams(searchRequestParams);
        request.execute(new HttpCallback() {
            @Override
            public void onResponse(int responseCode, String cryptoResponse) {
                // A response code of -1 ends the callback without any message, so the handler
                // hears nothing about that request.
                if (responseCode != -1) {
                    String jsonResponse = jni.b(cryptoResponse, "");
                    BaseResponse baseResponse = JsonUtil.fromJson(jsonResponse, BaseResponse.class);
                    // Unparseable JSON only shows a toast in this method; the handler is not
                    // notified.
                    if (baseResponse == null) {
                        ToastHelper.show(context, R.string.network_error);
                    } else if (baseResponse.getStatus() == 1) {
                        SearchResponse searchResponse = JsonUtil.fromJson(jsonResponse, SearchResponse.class);
                        SearchResult searchResult = searchResponse.getData();
                        Message obtainMessage = Message.obtain();
                        obtainMessage.obj = searchResult;
                        obtainMessage.what = 2;
                        if (handler != null) {
                            handler.sendMessage(obtainMessage);
                        }
                    } else if (handler != null) {
                        // Any status other than 1 sends an empty message with what 1, carrying no
                        // error text.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    public static void search(final Context context, String str, final Handler handler) {
        HashMap<String, Object> params = new HashMap();
        params.put("keyword", str);
        params.put("lang", AppIdentity.getLanguage(context));
        params.put("page", Integer.valueOf(1));
        params.put("os", "android");
        params.put("version_app", AppVersionUtil.getVersionName());
        HttpRequest httpRequest = new HttpRequest(params, "https://search.example/proMoudule/index.php?action=seMobileSearchv6&data=1&act=MobileSearch", new HttpCallback() {
            @Override
            public void onResponse(int responseCode, String cryptoResponse) {
                if (responseCode != -1) {
                    String jsonResponse = jni.b(cryptoResponse, "");
                       Logger.debug(SearchHelper.TAG, jsonResponse);
                    BaseResponse baseResponse = JsonUtil.fromJson(jsonResponse, BaseResponse.class);
                    // Here a parse failure shows the toast and also sends an empty what-1 message,
                    // unlike searchPage.
                    if (baseResponse == null) {
                        ToastHelper.show(context, R.string.network_error);
                        Message.obtain().what = 1;
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (baseResponse.getStatus() == 1) {
                        SearchResponse searchResponse = JsonUtil.fromJson(jsonResponse, SearchResponse.class);
                        SearchResult searchResult = searchResponse.getData();
                        Message obtainMessage = Message.obtain();
                        obtainMessage.obj = searchResult;
                        obtainMessage.what = 0;
                        if (handler != null) {
                            handler.sendMessage(obtainMessage);
                        }
                    } else {
                        // A non-1 status sends what 1 with the server's message text as obj, so
                        // the handler can show it.
                        Message obtainMessage = Message.obtain();
                        obtainMessage.what = 1;
                        obtainMessage.obj = baseResponse.getMessage();
                        if (handler != null) {
                            handler.sendMessage(obtainMessage);
                        }
                    }
                }
            }
        });
        // Configured before execute, which starts the request with the callback given above.
        httpRequest.setEncrypted(true);
        httpRequest.execute();
    }
}

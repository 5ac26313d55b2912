/*
 * Gson fills the fields by their SerializedName keys, and the getters return them unchanged. An
 * absent key leaves code at 0, which NewsRepository treats as failure, and leaves message and data
 * null.
 */
package app.support;

import com.example.benchmark.ui.news.model.NewsInfoData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The news server's answer: code 1 is success, msg tells why not, data holds one page.
 */
public class NewsResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * One page of news with its paging; the banners come with every page.
     */
    public static class Data {
        /**
         * Null when the answer has no paging.
         */
        @SerializedName("pageInfo")
        public PageInfo pageInfo;
        /**
         * Either list is null when its key is absent; NewsStore.replace skips a null list.
         */
        @SerializedName("banners")
        public List<NewsInfoData> banners;
        @SerializedName("news")
        public List<NewsInfoData> news;

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public List<NewsInfoData> getBanners() {
            return banners;
        }

        public List<NewsInfoData> getNews() {
            return news;
        }
    }
}

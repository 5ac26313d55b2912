/*
 * Gson model of one result page: "page" holds its position and "list" its entries.
 */
package app.support;

import com.example.benchmark.ui.search.model.SearchDetailModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results and where it stands among the pages.
 */
public class SearchResult {
    @SerializedName("page")
    public Page page;
    @SerializedName("list")
    public List<SearchDetailModel> items;

    public Page getPage() {
        return page;
    }

    /** The results of the page; none when the answer had no list. */
    public List<SearchDetailModel> getItems() {
        // A missing list gives a new empty list on each call, so callers need no null check. Items
        // added to that list are not kept.
        return items == null ? new ArrayList<SearchDetailModel>() : items;
    }

    /** The page's number (from 1) and the number of pages. */
    public static class Page {
        /**
         * Example: index 2 with count 5 means pages 3, 4 and 5 remain.
         */
        @SerializedName("index")
        public int index;
        @SerializedName("count")
        public int count;

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }
}

/*
 * Gson-mapped paging fields; an answer without them leaves both at 0.
 */
package app.support;

import com.google.gson.annotations.SerializedName;

/**
 * The paging of a news answer: the page it holds (counted from 1) and how many pages there are.
 */
public class PageInfo {
    @SerializedName("currentPage")
    public int currentPage;
    @SerializedName("totalPages")
    public int totalPages;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }
}

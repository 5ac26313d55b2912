/*
 * Gson fills data from the JSON field "data". A reply without that field leaves getData()
 * returning null.
 */
package app.support;

import com.google.gson.annotations.SerializedName;

/**
 * The search host's answer: the envelope with one page of results.
 */
public class SearchResponse extends BaseResponse {
    @SerializedName("data")
    public SearchResult data;

    public SearchResult getData() {
        return data;
    }
}

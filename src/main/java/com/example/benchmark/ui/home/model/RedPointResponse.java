/*
 * A Gson holder whose numbers read 0 when absent; lastTime and lastId are longs, so large
 * timestamps and ids fit. A status other than 1 means no news after the given time and id.
 */
package com.example.benchmark.ui.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * The news red point (getRedPoint): status 1 when there is news after lastTime/lastId, and the
 * interval the splash waits for.
 */
public class RedPointResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("redPoint")
    public RedPoint redPoint;

    public static class RedPoint {
        @SerializedName("status")
        public int status;
        @SerializedName("lastTime")
        public long lastTime;
        @SerializedName("lastId")
        public long lastId;
        @SerializedName("intervalTime")
        public long intervalTime;
    }
}

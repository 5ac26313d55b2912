/*
 * The public fields and their getters return the same values; count is text, so turning it into a
 * number, e.g. "3" into 3, is the caller's job, and a null data leaves no count to read.
 */
package com.example.benchmark.ui.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a new-messages check: code 1 is success, msg tells why not, data.count is the
 * number of unread messages as text.
 */
public class MessageResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("count")
        public String count;

        public String getCount() {
            return count;
        }
    }
}

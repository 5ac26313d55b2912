/*
 * fake.content carries the whole list as one string for the caller to parse; an answer without the
 * fake object leaves fake null.
 */
package com.example.benchmark.ui.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * The list of faked devices (getFakeData): code 1 and the list as fake.content.
 */
public class FakeData {
    @SerializedName("code")
    public int code;
    @SerializedName("fake")
    public Fake fake;

    public static class Fake {
        @SerializedName("content")
        public String content;
    }
}
